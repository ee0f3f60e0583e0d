/*
 * Reads and writes named configuration blocks on a device through FunSDK, and routes the
 * asynchronous replies back to the caller's callback. Each getter or setter first stores its
 * callback under the block's name in getListeners or setListeners, then sends the SDK request. The
 * reply arrives later in OnFunSDKResult. There the message code and ex.str are matched against
 * that same name, and the reply goes to commonResultHandle with the bean class to parse into, or
 * to simpleResultHandle for set replies. Lookup uses the name alone, so the string passed to put,
 * to the SDK call and to the dispatcher must be spelled identically.
 */
package com.sydevia.devset.doorlock.advanced;

import android.os.Message;
import android.util.Log;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AVEncSmartH264;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.CameraFishEyeBean;
import com.lib.sdk.bean.CapturePriorityBean;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkPushMsg;
import com.lib.sdk.bean.NetWorkSetEnableVideo;
import com.lib.sdk.bean.NetworkPmsBean;
import com.lib.sdk.bean.RecordParamBean;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.StorageInfoBean;
import com.lib.sdk.bean.StorageSnapshot;
import com.lib.sdk.bean.WifiWakeupBean;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.widget.FishEyePlatformBean;

import java.util.List;

/**
 * Uses userId, handleConfigData and the two listener tables inherited from BaseRepository. Each
 * request here is tied to its reply only by the config name string.
 */
public class DoorlockAdvancedRepository extends BaseRepository {

    /**
     * Simplify.Encode         视频码流的通道参数
     */
    public <T> void getSimplifyEncode(String dev, IDRCallback<T> callback) {
        // The callback is registered before the request is sent, so it is already in place when
        // the reply is dispatched. Its key must equal the ex.str checked in the get-config branch
        // of OnFunSDKResult.
        getListeners.put("Simplify.Encode", callback);
        FunSDK.DevGetConfigByJson(userId, dev, "Simplify.Encode", 1024, -1, 5000, 0);
    }

    public <T> void setSimplifyEncode(String dev, List<SimplifyEncodeBean> simplifyEncodeBean, IDRCallback<T> callback) {
        setListeners.put("Simplify.Encode", callback);
        // handleConfigData builds the payload from the full name for channel -1 and the bean list.
        // The same -1 is also passed as the channel argument, so the name inside the JSON and the
        // targeted channel agree.
        FunSDK.DevSetConfigByJson(userId, dev, "Simplify.Encode",
                handleConfigData.getSendData(HandleConfigData.getFullName("Simplify.Encode", -1), simplifyEncodeBean), -1, 5000, 0);
    }

    /**
     * EncodeCapability        编码能力集
     */
    public <T> void getEncodeCapability(String dev, IDRCallback<T> callback) {
        // Capabilities are only read: there is no setter, and the set-result branch below does not
        // list this name.
        getListeners.put("EncodeCapability", callback);
        FunSDK.DevGetConfigByJson(userId, dev, "EncodeCapability", 1024, -1, 5000, 0);
    }

    /**
     * Record                  录像参数
     */
    public <T> void getRecord(String dev, IDRCallback<T> callback) {
        getListeners.put("Record", callback);
        FunSDK.DevGetConfigByJson(userId, dev, "Record", 1024, -1, 5000, 0);
    }

    /**
     * The list passed in is serialized as a whole under the Record full name, so the caller sends
     * every entry it wants the device to hold.
     */
    public <T> void setRecord(String dev, List<RecordParamBean> recordParamBean, IDRCallback<T> callback) {
        setListeners.put("Record", callback);
        FunSDK.DevSetConfigByJson(userId, dev, "Record",
                handleConfigData.getSendData(HandleConfigData.getFullName("Record", -1), recordParamBean), -1, 5000, 0);
    }

    /**
     * AVEnc.SmartH264     智能编码
     */
    public <T> void getSmartH264(String dev, int chn, IDRCallback<T> callback) {
        // Unlike most getters, this one passes 4096 rather than 1024 as the third argument, and
        // passes the caller's channel instead of -1.
        getListeners.put("AVEnc.SmartH264", callback);
        FunSDK.DevGetConfigByJson(userId, dev, "AVEnc.SmartH264", 4096, chn, 5000, 0);
    }

    public <T> void setSmartH264(String dev, int chn, AVEncSmartH264 smartH264, IDRCallback<T> callback) {
        setListeners.put("AVEnc.SmartH264", callback);
        // The same chn feeds both getFullName and the channel argument. Passing different values
        // would put a name into the payload that does not match the channel being written.
        FunSDK.DevSetConfigByJson(userId, dev, "AVEnc.SmartH264",
                handleConfigData.getSendData(HandleConfigData.getFullName("AVEnc.SmartH264", chn), smartH264), chn, 5000, 0);
    }

    /**
     * FishEyePlatform         判断设备是否支持鱼眼
     */
    public <T> void getFishEyePlatform(String dev, IDRCallback<T> callback) {
        getListeners.put("FishEyePlatform", callback);
        // Issued as a general command (1360) rather than a config read. Its reply therefore comes
        // back under the general-command code and is parsed as FishEyePlatformBean.
        FunSDK.DevCmdGeneral(userId, dev, 1360, "FishEyePlatform", -1, 5000, null, -1, 0);
    }

    /**
     * Camera.FishEye      鱼眼配置
     */
    public <T> void getCameraFishEye(String dev, int chn, IDRCallback<T> callback) {
        getListeners.put("Camera.FishEye", callback);
        // Channel-specific read: the reply is routed by name only, so two pending reads for
        // different channels share one callback slot.
        FunSDK.DevGetConfigByJson(userId, dev, "Camera.FishEye", 1024, chn, 5000, 0);
    }

    public <T> void setCameraFishEye(String dev, int chn, CameraFishEyeBean cameraFishEyeBean, IDRCallback<T> callback) {
        setListeners.put("Camera.FishEye", callback);
        FunSDK.DevSetConfigByJson(userId, dev, "Camera.FishEye",
                handleConfigData.getSendData(HandleConfigData.getFullName("Camera.FishEye", chn), cameraFishEyeBean), chn, 5000, 0);
    }

    /**
     * StorageInfo             设备存储空间
     */
    public void getStorageInfo(String dev, IDRCallback<List<StorageInfoBean>> callback) {
        // The callback is typed to a List of StorageInfoBean, while the dispatcher passes
        // StorageInfoBean.class. commonResultHandle turns the reply into whatever the callback
        // receives.
        getListeners.put("StorageInfo", callback);
        FunSDK.DevGetConfigByJson(userId, dev, "StorageInfo", 1024, -1, 5000, 0);
    }

    /**
     * NetWork.PMS             消息推送的设置
     */
    public <T> void getMessagePush(String dev, IDRCallback<T> callback) {
        getListeners.put("NetWork.PMS", callback);
        FunSDK.DevGetConfigByJson(userId, dev, "NetWork.PMS", 1024, -1, 5000, 0);
    }

    public <T> void setMessagePush(String dev, NetworkPmsBean networkPmsBean, IDRCallback<T> callback) {
        setListeners.put("NetWork.PMS", callback);
        // Written as a single NetworkPmsBean under channel -1, matching the read that returns
        // NetworkPmsBean.
        FunSDK.DevSetConfigByJson(userId, dev, "NetWork.PMS",
                handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.PMS", -1), networkPmsBean), -1, 5000, 0);
    }

    /**
     * WorkMode.CapturePriority
     * 优先捕获
     */
    public <T> void getCapturePriority(String dev, IDRCallback<T> callback) {
        getListeners.put("WorkMode.CapturePriority", callback);
        FunSDK.DevGetConfigByJson(userId, dev, "WorkMode.CapturePriority", 1024, -1, 5000, 0);
    }

    public <T> void setCapturePriority(String dev, CapturePriorityBean capturePriorityBean, IDRCallback<T> callback) {
        setListeners.put("WorkMode.CapturePriority", callback);
        FunSDK.DevSetConfigByJson(userId, dev, "WorkMode.CapturePriority",
                handleConfigData.getSendData(HandleConfigData.getFullName("WorkMode.CapturePriority", -1), capturePriorityBean), -1, 5000, 0);
    }

    /**
     * NetWork.WifiWakeupType
     * WIFI唤醒类型
     */
    public <T> void getWifiWake(String dev, IDRCallback<T> callback) {
        getListeners.put("NetWork.WifiWakeupType", callback);
        FunSDK.DevGetConfigByJson(userId, dev, "NetWork.WifiWakeupType", 1024, -1, 5000, 0);
    }

    public <T> void setWifiWake(String dev, WifiWakeupBean wifiWakeupBean, IDRCallback<T> callback) {
        setListeners.put("NetWork.WifiWakeupType", callback);
        FunSDK.DevSetConfigByJson(userId, dev, "NetWork.WifiWakeupType",
                handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.WifiWakeupType", -1), wifiWakeupBean), -1, 5000, 0);
    }

    /**
     * NetWork.PushMsg
     * 设备推送信息的设置
     */
    public void getLowBatteryPush(String dev, IDRCallback<NetWorkPushMsg> callback) {
        getListeners.put("NetWork.PushMsg", callback);
        // Reads the whole NetWork.PushMsg block, and the callback receives it as a NetWorkPushMsg.
        FunSDK.DevGetConfigByJson(userId, dev, "NetWork.PushMsg", 1024, -1, 5000, 0);
    }

    public <T> void setLowBatteryPush(String dev, NetWorkPushMsg netWorkPushMsg, IDRCallback<T> callback) {
        setListeners.put("NetWork.PushMsg", callback);
        FunSDK.DevSetConfigByJson(userId, dev, "NetWork.PushMsg",
                handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.PushMsg", -1), netWorkPushMsg), -1, 5000, 0);
    }

    /**
     * Alarm.PIR
     * PIR报警设置
     */
    public <T> void getAlarmPIR(String dev, int chn, IDRCallback<T> callback) {
        getListeners.put("Alarm.PIR", callback);
        FunSDK.DevGetConfigByJson(userId, dev, "Alarm.PIR", 1024, chn, 5000, 0);
    }

    public <T> void saveAlarmPIR(String dev, int chn, AlarmInfoBean alarmInfoBean, IDRCallback<T> callback) {
        // Named save rather than set, but it registers in setListeners like the other writers, so
        // its reply is handled in the set-result branch.
        setListeners.put("Alarm.PIR", callback);
        FunSDK.DevSetConfigByJson(userId, dev, "Alarm.PIR",
                handleConfigData.getSendData(HandleConfigData.getFullName("Alarm.PIR", chn), alarmInfoBean), chn,
                5000, 0);
    }

    /**
     * NetWork.SetEnableVideo      开启或关闭视频传输
     */
    public void getSetEnableVideo(String dev, IDRCallback<NetWorkSetEnableVideo> callback) {
        getListeners.put("NetWork.SetEnableVideo", callback);
        FunSDK.DevGetConfigByJson(userId, dev, "NetWork.SetEnableVideo", 1024, -1, 5000, 0);
    }

    public <T> void setSetEnableVideo(String dev, NetWorkSetEnableVideo netWorkSetEnableVideo, IDRCallback<T> callback) {
        setListeners.put("NetWork.SetEnableVideo", callback);
        FunSDK.DevSetConfigByJson(userId, dev, "NetWork.SetEnableVideo",
                handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.SetEnableVideo", -1), netWorkSetEnableVideo), -1, 5000, 0);
    }

    /**
     * Storage.Snapshot    快照设置
     */
    public void getStorageSnapshot(String dev, IDRCallback<List<StorageSnapshot>> callback) {
        // Like StorageInfo, the callback expects a list, while the dispatcher names
        // StorageSnapshot as the element bean.
        getListeners.put("Storage.Snapshot", callback);
        FunSDK.DevGetConfigByJson(userId, dev, "Storage.Snapshot", 1024, -1, 5000, 0);
    }

    public <T> void setStorageSnapshot(String dev, List<StorageSnapshot> storageSnapshot, IDRCallback<T> callback) {
        setListeners.put("Storage.Snapshot", callback);
        FunSDK.DevSetConfigByJson(userId, dev, "Storage.Snapshot",
                handleConfigData.getSendData(HandleConfigData.getFullName("Storage.Snapshot", -1), storageSnapshot), -1, 5000, 0);
    }

    /**
     * Called with SDK replies for requests made here. After any matching callback has run, the
     * message is always passed on to BaseRepository's handler, and that handler's value is
     * returned.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // The payload is converted only when present, so the log line does not depend on pData
        // being non-null.
        Log.d("ccy", "高级管理，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1 + ";ex.pdata = " + (ex.pData == null ? "null" : G.ToString(ex.pData)));
        // Replies are told apart first by message code, then by ex.str, which carries the config
        // or command name used in the request.
        switch (msg.what) {
            // get config result
            case 5128:
                // Each name is tested in its own if rather than an else chain. At most one can
                // match, and a name with no branch here falls through to the base handler
                // untouched.
                if ("Simplify.Encode".equals(ex.str)) {
                    // getListeners.get(ex.str) supplies the callback stored by the matching
                    // getter. The class argument is the bean type the reply is parsed into.
                    commonResultHandle(getListeners.get(ex.str), msg, ex, SimplifyEncodeBean.class);
                }
                if ("EncodeCapability".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, EncodeCapabilityBean.class);
                }
                if ("Record".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, RecordParamBean.class);
                }
                if ("AVEnc.SmartH264".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, AVEncSmartH264.class);
                }
                if ("Camera.FishEye".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, CameraFishEyeBean.class);
                }
                if ("StorageInfo".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, StorageInfoBean.class);
                }
                if ("NetWork.PMS".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, NetworkPmsBean.class);
                }
                if ("WorkMode.CapturePriority".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, CapturePriorityBean.class);
                }
                if ("NetWork.WifiWakeupType".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, WifiWakeupBean.class);
                }
                if ("NetWork.PushMsg".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, NetWorkPushMsg.class);
                }
                if ("NetWork.SetEnableVideo".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, NetWorkSetEnableVideo.class);
                }
                if ("Storage.Snapshot".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, StorageSnapshot.class);
                }
                if ("Alarm.PIR".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, AlarmInfoBean.class);
                }
                break;

            // general command result
            case 5131:
                // FishEyePlatform is the only name issued as a general command in this class, so
                // it is the only one checked in this branch.
                if ("FishEyePlatform".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, FishEyePlatformBean.class);
                }
                break;

            // set config result
            case 5129:
                // Set replies need no bean parsing, so every writable name shares
                // simpleResultHandle. EncodeCapability, StorageInfo and FishEyePlatform are absent
                // because this class has no setter for them.
                switch (ex.str) {
                    case "Simplify.Encode":
                    case "Record":
                    case "AVEnc.SmartH264":
                    case "Camera.FishEye":
                    case "NetWork.PMS":
                    case "NetWork.WifiWakeupType":
                    case "WorkMode.CapturePriority":
                    case "NetWork.PushMsg":
                    case "NetWork.SetEnableVideo":
                    case "Storage.Snapshot":
                    case "Alarm.PIR":
                        // The callback comes from setListeners, separate from getListeners, so a
                        // pending get and a pending set for the same name each keep their own
                        // callback.
                        simpleResultHandle(setListeners.get(ex.str), msg, ex);
                        break;
                }
                break;
        }
        // Reached for every message, including unmatched codes and names, so base-class handling
        // always runs after the branches above.
        return super.OnFunSDKResult(msg, ex);
    }
}
