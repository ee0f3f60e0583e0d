package com.mobile.main;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.bean.NetWorkWiFiBean;
import com.lib.sdk.bean.PushMsgBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.utils.SPUtil;
import com.sydevia.data.DownloadInfo;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.entity.AlarmInfoMapEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's state shared by all screens: who is logged in and how, the account's device list, the
 * device being worked on, and data handed from one screen to the next.
 */
public class DataCenter {

    private static DataCenter _instance;

    /** Serial number of the device the user works on. */
    public String strOptDevID = "";
    public int nOptChannel = 0;
    public int mDevType = 0;
    /** The device being configured for the network (quick config, AP mode). */
    public SDK_CONFIG_NET_COMMON_V2 common = new SDK_CONFIG_NET_COMMON_V2();
    /** One entry a minute of the day searched in playback: true where a recording exists. */
    public List<Boolean> mFileMap = new ArrayList<Boolean>();
    /** Serial number handed over by another app, to be added once the device list shows. */
    public String mTurnToAddDevSN;
    public PushMsgBean mToBeTreatedPushMsg;
    public List<ScanResult> mWifiList;
    public List<DownloadInfo> mDownloadList = new ArrayList<DownloadInfo>();
    public NetWorkWiFiBean mNetWorkWifiBean;
    public int mPushType;
    /** Default name of the device being added. */
    public String snName;

    private List<SDBDeviceInfo> mDevList = new ArrayList<SDBDeviceInfo>();
    private final SystemInfoBeanMap mSystemInfoBeanMap = new SystemInfoBeanMap();
    private final DeviceInfo mDevInfo = new DeviceInfo();
    private int mLoginSType;
    private String mCurrentLoginUser = "";
    private String mCurrentUserPassword = "";
    private String mTryLinkWifiSSID = "";
    private String mCurDevSSID;
    private List<AlarmInfo> mAlarmInfos;
    private List<AlarmInfoMapEntity> mAlarmInfoMapEntityList;

    public static synchronized DataCenter Instance() {
        if (_instance == null) {
            _instance = new DataCenter();
        }
        return _instance;
    }

    /**
     * 1 account, 2 local (visitor), 3 device hotspot (AP), 5 WeChat. Before a login in this run it
     * is the type of the last successful login.
     */
    public int getLoginSType(Context context) {
        if (mLoginSType == 0) {
            return SPUtil.getInstance(context).getSettingParam("last_login_type", 0);
        }
        return mLoginSType;
    }

    public void setLoginSType(int type) {
        mLoginSType = type;
    }

    public String getCurrentLoginUser() {
        return mCurrentLoginUser;
    }

    public void setCurrentLoginUser(String user) {
        mCurrentLoginUser = user == null ? "" : user;
    }

    public String getCurrentUserPassword() {
        return mCurrentUserPassword;
    }

    public void setCurrentUserPassword(String password) {
        mCurrentUserPassword = password == null ? "" : password;
    }

    /**
     * Takes the device list of a login reply: SDBDeviceInfo structs one after another.
     */
    public void UpdateData(byte[] data) {
        mDevList.clear();
        if (data == null) {
            return;
        }
        int size = G.ObjToBytes(new SDBDeviceInfo()).length;
        for (int offset = 0; offset + size <= data.length; offset += size) {
            byte[] one = new byte[size];
            System.arraycopy(data, offset, one, 0, size);
            SDBDeviceInfo info = new SDBDeviceInfo();
            G.BytesToObj(info, one);
            mDevList.add(info);
        }
    }

    public List<SDBDeviceInfo> GetDevList() {
        return mDevList;
    }

    public void setDevList(List<SDBDeviceInfo> list) {
        mDevList = list;
    }

    /**
     * The device of the list with this serial number, or null.
     */
    public SDBDeviceInfo GetDBDeviceInfo(String devId) {
        for (SDBDeviceInfo info : mDevList) {
            if (G.ToString(info.st_0_Devmac).equals(devId)) {
                return info;
            }
        }
        return null;
    }

    public SDBDeviceInfo GetDBDeviceInfo2(String devId) {
        return GetDBDeviceInfo(devId);
    }

    /**
     * The type of a listed device; the type of the device being worked on for any other.
     */
    public int getDeviceType(String devId) {
        SDBDeviceInfo info = GetDBDeviceInfo(devId);
        return info != null ? info.st_7_nType : mDevType;
    }

    public void setCurrentSDBDeviceInfo(SDBDeviceInfo info) {
        strOptDevID = G.ToString(info.st_0_Devmac);
        mDevType = info.st_7_nType;
    }

    public DeviceInfo GetDevInfo() {
        return mDevInfo;
    }

    /**
     * Keeps what a device said of itself (SystemInfo) and how the phone reaches it.
     */
    public void UpdateDeviceInfo(String devId, SystemInfoBean info, int netConnectType) {
        mSystemInfoBeanMap.put(devId, info);
        mDevInfo.nNetConnnectType = netConnectType;
    }

    public SystemInfoBeanMap getSystemInfoBeanMap() {
        return mSystemInfoBeanMap;
    }

    public void curDevLogout(int userId, int seq) {
        FunSDK.DevLogout(userId, strOptDevID, seq);
    }

    public String getTryLinkWifiSSID() {
        return mTryLinkWifiSSID;
    }

    public void setTryLinkWifiSSID(String ssid) {
        mTryLinkWifiSSID = ssid == null ? "" : ssid;
    }

    /** The hotspot SSID of the device the phone is switched to, null when back on the router. */
    public void setCurDevSSID(String ssid) {
        mCurDevSSID = ssid;
    }

    public List<AlarmInfo> getAlarmInfos() {
        return mAlarmInfos;
    }

    public void setAlarmInfos(List<AlarmInfo> alarmInfos) {
        mAlarmInfos = alarmInfos;
    }

    public List<AlarmInfoMapEntity> getAlarmInfoMapEntityList() {
        return mAlarmInfoMapEntityList;
    }

    public void setAlarmInfoMapEntityList(List<AlarmInfoMapEntity> list) {
        mAlarmInfoMapEntityList = list;
    }

    /**
     * The SystemInfo of each device seen, one entry per serial number.
     */
    public static class SystemInfoBeanMap extends ArrayList<SystemInfoBean> {
        public void put(String devId, SystemInfoBean info) {
            for (int i = 0; i < size(); i++) {
                if (devId.equals(get(i).getSerialNo())) {
                    set(i, info);
                    return;
                }
            }
            add(info);
        }
    }
}
