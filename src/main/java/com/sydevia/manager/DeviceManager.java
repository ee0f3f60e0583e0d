/*
 * Manages the user's device list on an Android screen. It asks FunSDK for each device's online
 * state, then reads the motion-detect (arming) config of online devices, and it also renames and
 * deletes devices, syncs device time and checks door lock support. Requests go out with the user
 * id registered in the constructor, and every reply comes back through OnFunSDKResult, which
 * switches on msg.what and uses ex.seq to match the reply to its request. Shared counters and the
 * canRequestDetectMotion and assigned flags tie each state refresh to the arming replies that
 * follow it. Results reach the UI through OnUpdateUIListener and DeviceRefreshListener, partly via
 * a Handler that batches sort and alarm updates, and onDestroy must be called to unregister.
 */
package com.sydevia.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.TimeZoneBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.base.APP;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;
import com.sydevia.entity.AlarmInfoMapEntity;
import com.sydevia.utils.CacheConfigUtil;
import com.sydevia.utils.CacheUtil;
import com.sydevia.utils.FishEyeParamsCache;
import com.sydevia.xinterface.DeviceRefreshListener;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *
 * FunctionName: 对于设备列表的管理类，包括设备的增删改查，配置请求等
 *
 */
public class DeviceManager implements IFunSDKResult, PwdErrorManager.OnRepeatSendMsgListener {
    private static final String TAG = "zyy-------";
    /**
     * 更新设备列表ID
     */
    public static final int UPDATE_DEV_LIST_ID = 0;
    /**
     * 设备状态ID
     */
    public static final int DEV_STATE_ID = 1;
    /**
     * 设备状态刷新ID
     */
    public static final int REFRESH_ID = 2;
    /**
     * 删除设备
     */
    public static final int DELETE_ID = 3;
    /**
     * Devices read from the temp cache file after a full state refresh and re-added with seq 4096
     * + index; entries are removed once their add reply succeeds.
     */
    private List<SDBDeviceInfo> tempDeviceCache;
    /**
     * Parses JSON config replies; getObj returns the bean only after a successful getDataObj call.
     */
    private HandleConfigData mConfigData = new HandleConfigData<>();
    private OnUpdateUIListener mOnUpdateUIListener;
    /**
     * True while a state refresh is running; it starts true and is cleared only by stopRefresh, so
     * refreshList ignores pull requests until the first round ends.
     */
    public boolean mIsRefresh = true;
    public List<SDBDeviceInfo> mDeviceList = new ArrayList<>();
    /**
     * Position in the DataCenter device list that the pending rename is written to; it is reset to
     * -1 once the reply is applied.
     */
    public int mCurrentEdit;//当前修改的对象
    public SDBDeviceInfo mDevInfo;
    /**
     * Next index into mAlarmInfoMapEntityList and the seq sent with each motion-detect request, so
     * a reply's seq finds its own entity.
     */
    private int SEQUENCE = 0;
    private DeviceRefreshListener mDeviceRefreshListener;
    private List<AlarmInfoMapEntity> mAlarmInfoMapEntityList;
    private final int MESSAGE_SORT_DEVICE_LIST = 256;
    private static final int MESSAGE_REFRESH_DEVICE_LIST = 257;
    /**
     * Minimum gap in ms between two manual refreshes.
     */
    public static final int DEV_LIST_REFRESH_TIME = 2000;
    private long mLastTime = 0;
    /**
     * Counts full-refresh state replies, success or failure, until it reaches the device count.
     */
    private int mDeviceStateCallBackNum = 0;
    /**
     * Online non-IDR devices in the last finished round, which is the number of motion-detect
     * replies expected.
     */
    private int onlineCount = 0;
    /**
     * Motion-detect replies received so far, counted whether they succeeded or failed.
     */
    private int requestCount = 0;
    /**
     * False while arming replies from an earlier round are still pending; new refreshes and new
     * motion-detect requests wait for it.
     */
    private boolean canRequestDetectMotion = true;
    private boolean assigned = false;
    private Activity mActivity;
    private int mUserId;
    /**
     * Per-device SystemFunctionBean cache filled by checkSupportDoorlock, so each device is
     * fetched at most once after a successful fetch.
     */
    private Map<String, SystemFunctionBean> sysFunctionMaps = new HashMap<>();

    public DeviceManager(Activity mActivity) {
        this.mActivity = mActivity;
        // Registers this object as the receiver of FunSDK results; the returned id goes with every
        // request and is released in onDestroy.
        mUserId = FunSDK.RegUser(this);
    }

    /**
     * 初始化设备状态
     */
    public void initDevState() {
        // Resets arming bookkeeping so this round's counters and indices start from zero.
        clearAlarmStateParams();
        if (this.mDeviceList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            // Builds "sn1;sn2;" for one batch request; seq 0 marks a full refresh whose replies
            // are counted in mDeviceStateCallBackNum.
            for (int i = 0; i < mDeviceList.size(); i++)
                sb.append(G.ToString(mDeviceList.get(i).st_0_Devmac) + ";");
            FunSDK.SysGetDevState(mUserId, sb.toString(), 0);
        }
    }

    /**
     * 刷新获取设备状态，在线离线
     */
    public void refreshList() {
        // With an empty list, the refresh is ended at once so the UI leaves its refreshing state.
        if (this.mDeviceList.size() <= 0) {
            stopRefresh();
        } else if (mIsRefresh || !canRequestDetectMotion) {
            mOnUpdateUIListener.onResetRefreshLayout(false);
        } else {
            clearAlarmStateParams();
            long curTime = System.currentTimeMillis();
            // Throttles manual refreshes: with mLastTime 10000 and curTime 11500 the gap is 1500,
            // not above 2000, so no request is sent.
            if (curTime - mLastTime > DEV_LIST_REFRESH_TIME) {
                LoadingDialog.getInstance(mActivity).show(FunSDK.TS("refresh_device_list"));

                mIsRefresh = true;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mDeviceList.size(); i++)
                    sb.append(G.ToString(mDeviceList.get(i).st_0_Devmac) + ";");
                FunSDK.SysGetDevState(mUserId, sb.toString(), 0);
                Log.d(TAG, "刷新设备状态");
                mLastTime = curTime;
            } else {
                stopRefresh();
            }
        }
    }

    /**
     * 刷新某一个设备的状态
     *
     * @param sn 某一个设备的序列号
     */
    public void refreshState(String sn) {
        // Integer.MAX_VALUE marks a single-device refresh; its reply is not counted toward a full
        // round and sorts the list at once.
        if (!TextUtils.isEmpty(sn))
            FunSDK.SysGetDevState(mUserId, sn, Integer.MAX_VALUE);
    }

    /**
     * 清除与布防相关的参数
     */
    private void clearAlarmStateParams() {
        if (mAlarmInfoMapEntityList != null) {
            mAlarmInfoMapEntityList.clear();
        }
        SEQUENCE = 0;
        assigned = false;
        mDeviceStateCallBackNum = 0;
        requestCount = 0;
    }

    /**
     * 请求停止
     */
    public void stopRefresh() {
        // Needs a listener set through setOnUpdateUIListener before any refresh ends.
        mIsRefresh = false;
        mOnUpdateUIListener.onUpdate(REFRESH_ID, 0, 0);
    }

    /**
     * Checks door lock support in three steps: the cached bean, then the SDK ability value
     * (negative means unknown, 1 means supported), then a network fetch that is cached. The
     * callback gets a Pair of (supported, door lock id or null).
     */
    public void checkSupportDoorlock(final String devId, final IDRCallback<Pair<Boolean, String>> callback) {
        if (sysFunctionMaps.get(devId) != null) {
            checkDoorlockAdded(sysFunctionMaps.get(devId).OtherFunction.SupportDoorLock, devId, callback);
        } else {
            if (FunSDK.GetDevAbility(devId, "OtherFunction/SupportDoorLock") >= 0) {
                checkDoorlockAdded(FunSDK.GetDevAbility(devId, "OtherFunction/SupportDoorLock") == 1, devId, callback);
            } else {
                DoorLockRepository.getInstance().getSystemFunction(devId, new IDRCallback<SystemFunctionBean>() {
                    @Override
                    public void onSuccess(@Nullable SystemFunctionBean systemFunctionBean) {
                        sysFunctionMaps.put(devId, systemFunctionBean);
                        checkDoorlockAdded(systemFunctionBean.OtherFunction.SupportDoorLock, devId, callback);
                    }

                    @Override
                    public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                        LoadingDialog.getInstance(mActivity).dismiss();
                        ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                    }
                });
            }
        }
    }

    /**
     * Reports (false, null) when unsupported. Otherwise it asks the lock repository and reports
     * (true, first lock id) when a lock is added with ids, else (true, null).
     */
    private void checkDoorlockAdded(boolean supportDoorlock, String devId, IDRCallback<Pair<Boolean, String>> callback) {
        if (!supportDoorlock) {
            callback.onSuccess(new Pair<Boolean, String>(false, null));
        } else {
            DoorLockRepository.getInstance().isDoorLockAdded(devId, new IDRCallback<DoorLockAdded>() {
                @Override
                public void onSuccess(@Nullable DoorLockAdded doorLockAdded) {
                    if (doorLockAdded.ADD && doorLockAdded.DoorLockID != null) {
                        // Only the first lock id in the list is passed on.
                        callback.onSuccess(new Pair<>(true, doorLockAdded.DoorLockID.get(0)));
                    } else {
                        callback.onSuccess(new Pair<Boolean, String>(true, null));
                    }
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String extraStr) {
                    LoadingDialog.getInstance(mActivity).dismiss();
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                }
            });
        }
    }

    /**
     * Handles every FunSDK reply for this user id by its msg.what and always returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5004: {
                if (msg.arg1 >= 0) {
                    // seq >= 4096 marks devices re-added from the temporary cache
                    if (ex.seq >= 4096) {
                        if (msg.arg1 >= 0 && ex.pData != null) {
                            // Drops each cached device whose serial matches the added device in
                            // pData, then rewrites the file so a later round does not re-add it.
                            if (tempDeviceCache != null && tempDeviceCache.size() > 0) {
                                Iterator<SDBDeviceInfo> iterator = tempDeviceCache.iterator();
                                while (iterator.hasNext()) {
                                    SDBDeviceInfo deviceInfo = iterator.next();
                                    if (deviceInfo != null && G.ToString(deviceInfo.st_0_Devmac).equals(G.ToString(ex.pData))) {
                                        iterator.remove();
                                    }
                                }
                            }
                            CacheUtil.saveObjectToFile(mActivity, (Serializable) tempDeviceCache, CacheConfigUtil.getTempDeviceListCacheName(mActivity));
                        }
                    }
                }
            }
            break;
            case 5005: {
                // A rename reply is applied only on success, so a failed rename leaves
                // mCurrentEdit set.
                if (msg.arg1 >= 0)
                    modifyDevRep(msg, ex);
            }
            break;
            case 5006: {
                LoadingDialog.getInstance(mActivity).dismiss();
                if (msg.arg1 >= 0) {
                    // seq is the list position passed to SysDeleteDev in removeDev. The push cache
                    // for that serial is cleared here before deleteDevRep removes the entry and
                    // shifts later positions.
                    int position = ex.seq;
                    SDBDeviceInfo dInfo = (SDBDeviceInfo) DataCenter.Instance().GetDevList().get(position);
                    String sn = G.ToString(dInfo.st_0_Devmac);
                    SPUtil.getInstance(mActivity).clearGeneralCache("device_push_" + sn);
                    deleteDevRep(msg, ex);
                    //更新UI
                    mOnUpdateUIListener.onUpdate(DELETE_ID, 0, 0);
                } else {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                }

            }
            break;
            case 5009: {
                /*
                 * 设备状态回调
                 * ex.seq == Integer.MAX_VALUE 为单项刷新
                 */
                LoadingDialog.getInstance(mActivity).dismiss();
                // Only full-refresh replies count toward mDeviceStateCallBackNum.
                if (ex.seq != Integer.MAX_VALUE) {
                    mDeviceStateCallBackNum += 1;
                }
                if (msg.arg1 >= 0) {
                    // Replies are matched to devices by serial, which arrives in ex.str.
                    for (SDBDeviceInfo dev : mDeviceList) {
                        if (G.ToString(dev.st_0_Devmac).equals(ex.str)) {
                            boolean isDevOnline = msg.arg1 > 0 ? true : false;
                            if (isDevOnline != dev.isOnline) {
                                dev.isOnline = isDevOnline;
                            }
                            // IDR devices notify the refresh listener on every successful state
                            // reply, whether online or not.
                            if (Define.isIDR(dev.st_7_nType) && mDeviceRefreshListener != null) {
                                mDeviceRefreshListener.idrStateChange(ex.str, 10003);
                            }
                            //单项刷新直接跳出
                            if (ex.seq == Integer.MAX_VALUE) {
                                com.xm.device.idr.define.Log.stateLog(ex.str + "_在线状态_" + dev.isOnline);
                                mHandler.removeMessages(MESSAGE_SORT_DEVICE_LIST);
                                mHandler.sendEmptyMessage(MESSAGE_SORT_DEVICE_LIST);
                                return 0;
                            }
                            // Each reply of a full round restarts a 500 ms delay, so a burst of
                            // replies leads to a single sort.
                            mHandler.removeMessages(MESSAGE_SORT_DEVICE_LIST);
                            mHandler.sendEmptyMessageDelayed(MESSAGE_SORT_DEVICE_LIST, 500);
                            if (isDevOnline) {
                                // Arming is read only for devices online in this round, and only
                                // when no earlier arming round is unfinished.
                                if (canRequestDetectMotion) {
                                    if (mAlarmInfoMapEntityList == null) {
                                        mAlarmInfoMapEntityList = new ArrayList<>(mDeviceList.size());
                                    }
                                    // IDR devices are skipped. For example, two online cameras get
                                    // seq 0 and 1, and their entities sit at indices 0 and 1,
                                    // which the motion-detect reply uses as an index.
                                    if (!Define.isIDR(dev.st_7_nType)) {
                                        FunSDK.DevGetConfigByJson(mUserId, ex.str, "Detect.MotionDetect", 1024,
                                                0, 5000, SEQUENCE);
                                        mAlarmInfoMapEntityList.add(SEQUENCE, new AlarmInfoMapEntity(null,
                                                ex.str));
                                        SEQUENCE++;
                                    }
                                }
                            }
                        }
                    }
                    // Runs once when replies equal the device count. onlineCount then holds the
                    // number of motion-detect replies this round expects.
                    if (mDeviceStateCallBackNum == mDeviceList.size()) {
                        onlineCount = 0;
                        for (SDBDeviceInfo deviceInfo : mDeviceList) {
                            if (deviceInfo.isOnline && !Define.isIDR(deviceInfo.st_7_nType)) {
                                onlineCount++;
                            }
                        }
                        // If arming replies are still due, new requests are blocked until the
                        // motion-detect branch sees the last one. If all arrived during the state
                        // round, requests reopen here and assigned stops that branch from
                        // repeating it.
                        if (requestCount < onlineCount) {
                            if (!assigned) {       //单独处理没收到布防状态回调的设备
                                canRequestDetectMotion = false;
                                Log.d(TAG, "未完成的布防请求 canRequestDetectMotion :  " + canRequestDetectMotion);
                            }
                        } else {
                            canRequestDetectMotion = true;        //当在状态刷新时回调全部完成并且赋值完成时，开始请求状态
                            assigned = true;                      //清除
                            Log.d(TAG, "布防请求在请求状态期间已完成 canRequestDetectMotion :  " + canRequestDetectMotion);
                            requestCount = 0;                     //归零
                        }
                        Log.d(TAG, "onlineCount : " + onlineCount);
                        mDeviceStateCallBackNum = 0;
                        stopRefresh();
                        LoadingDialog.getInstance(mActivity).dismiss();
                        // After the round, each cached device is re-added with seq 4096 + i; for
                        // example, three cached devices use seqs 4096, 4097 and 4098, which the
                        // add-reply branch recognizes.
                        if (CacheUtil.isExistDataCache(mActivity, CacheConfigUtil.getTempDeviceListCacheName(mActivity))) {
                            tempDeviceCache = (List<SDBDeviceInfo>) CacheUtil.getObjectFromFile(mActivity, CacheConfigUtil.getTempDeviceListCacheName(mActivity));
                            if (tempDeviceCache != null && tempDeviceCache.size() > 0) {
                                for (int i = 0; i < tempDeviceCache.size(); i++) {
                                    FunSDK.SysAddDevice(mUserId, G.ObjToBytes(tempDeviceCache.get(i)), "", "", 4096 + i);
                                }
                            }
                        }
                    }
                } else {
                    // A failed reply ends the round and shows an error only if it was the last
                    // counted reply of a non-empty full round.
                    if (ex.seq != Integer.MAX_VALUE && mDeviceList.size() != 0
                            && mDeviceStateCallBackNum == mDeviceList.size()) {
                        mDeviceStateCallBackNum = 0;
                        stopRefresh();
                        ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                    }
                }
            }
            break;
            case 5128: {
                // Only motion-detect replies count. Failures also raise requestCount, so the round
                // can still complete.
                if ("Detect.MotionDetect".equals(ex.str)) {
                    requestCount++;
                    // When the last expected reply arrives and the state round had not already
                    // reopened requests, requests reopen here and the refresh animation is reset.
                    if (requestCount == onlineCount) { //多个相同请求回调完成时
                        if (!assigned) {                 //布防请求在回调状态时未赋值完成
                            mOnUpdateUIListener.onResetRefreshLayout(true);     //赋值并重置刷新动画
                            canRequestDetectMotion = true;    //完成回调状态后更新该状态允许请求
                            assigned = true;                    //清除
                            Log.d(TAG, "在状态回调完成后完成布防请求  canRequestDetectMotion :  " + canRequestDetectMotion);
                            requestCount = 0;                   //归零
                        }
                    }
                    if (msg.arg1 >= 0) {
                        if (ex.pData != null && mConfigData.getDataObj(G.ToString(ex.pData), AlarmInfoBean.class)) {
                            // The seq bound check skips replies whose index lies beyond the list,
                            // as when the list was cleared by a newer round.
                            if (mAlarmInfoMapEntityList != null && mAlarmInfoMapEntityList.size() > 0 && ex.seq < mAlarmInfoMapEntityList.size()) {
                                mAlarmInfoMapEntityList.get(ex.seq).setAlarmInfo((AlarmInfoBean) mConfigData.getObj());
                                DataCenter.Instance().setAlarmInfoMapEntityList(mAlarmInfoMapEntityList);
                            }
                        }
                        // Alarm state updates are batched and sent to the listener 500 ms after
                        // the last successful reply.
                        mHandler.removeMessages(MESSAGE_REFRESH_DEVICE_LIST);
                        mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_DEVICE_LIST, 500);
                    }
                }
            }
            break;
        }
        return 0;
    }

    public void onDestroy() {
        FunSDK.UnRegUser(mUserId);
    }

    /**
     * 对时操作
     */
    public void onTimeSyn(String devId) {
        // Sends two config writes in order: the time zone in minutes from setTimeZone, then the
        // phone's local time as "yyyy-MM-dd HH:mm:ss".
        TimeZoneBean timeZoneBean = new TimeZoneBean();
        //获取时区
        timeZoneBean.timeMin = setTimeZone();
        timeZoneBean.FirstUserTimeZone = 0;
        FunSDK.DevSetConfigByJson(mUserId, devId,
                "System.TimeZone",
                HandleConfigData.getSendData("System.TimeZone", "0x1", timeZoneBean), -1, 5000, 0);
        //对齐当前时间
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        String sysTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.getDefault())
                .format(cal.getTime());
        FunSDK.DevSetConfigByJson(mUserId, devId, "OPTimeSetting",
                HandleConfigData.getSendData("OPTimeSetting", "0x1", sysTime), -1, 5000, 0);
    }

    /**
     * 编辑设备
     *
     * @param devName : 编辑设备的名称
     */
    public void editDevInfo(String devName) {
        // The caller must first set mDevInfo and mCurrentEdit. Port and serial are restored from a
        // clone and the channel cleared. The renamed clone is sent with seq mCurrentEdit, and
        // mDevInfo also gets the new name so modifyDevRep can store it on success.
        if (this.mDevInfo != null) {
            SDBDeviceInfo oldInfo = (SDBDeviceInfo) (this.mDevInfo.clone());

            // Makes sure APP has a current activity that is not finishing before the SDK call.
            checkActivityExist();
            mDevInfo.st_6_nDMZTcpPort = oldInfo.st_6_nDMZTcpPort;
            // 设备备注不需要再赋值
            mDevInfo.setChannel(null);
            mDevInfo.st_0_Devmac = oldInfo.st_0_Devmac;
            SDBDeviceInfo devInfo = (SDBDeviceInfo) (this.mDevInfo.clone());
            G.SetValue(devInfo.st_1_Devname, devName);
            G.SetValue(mDevInfo.st_1_Devname, devName);
            FunSDK.SysChangeDevInfo(mUserId, G.ObjToBytes(devInfo), "", "", mCurrentEdit);
        }
    }

    private void modifyDevRep(Message msg, MsgContent ex) {
        // A value of -1 means no rename is pending, so a second reply cannot overwrite the list.
        if (mCurrentEdit >= 0) {
            DataCenter.Instance().GetDevList().set(mCurrentEdit, this.mDevInfo);
            mOnUpdateUIListener.onUpdate(UPDATE_DEV_LIST_ID, 0, 0);
            mCurrentEdit = -1;
        }

    }

    /**
     * 获取时区偏移（分钟，取反）
     */
    private int setTimeZone() {

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // ZONE_OFFSET is the raw zone offset without daylight saving time.
        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
        // ZONE_OFFSET is in ms and is converted to whole minutes. For example, 28800000
        // gives 480 and returns -480, and 19800000 gives 330 and returns -330.
        int zone = zoneOffset / 60 / 1000;
        return -zone;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SORT_DEVICE_LIST:
                    if (mDeviceRefreshListener != null) {
                        mDeviceRefreshListener.sortDeviceList();
                    }
                    if (mOnUpdateUIListener != null) {
                        mOnUpdateUIListener.onUpdate(DEV_STATE_ID, 0, null);
                    }
                    break;
                case MESSAGE_REFRESH_DEVICE_LIST:
                    if (mDeviceRefreshListener != null) {
                        mDeviceRefreshListener.UpdateDeviceAlarmState();
                    }
                    break;
            }
        }
    };

    /**
     * 删除设备 （接收删除设备的反馈）
     */
    private void deleteDevRep(Message msg, MsgContent ex) {
        // Removes the device at the position given as seq, broadcasts its serial with update flag
        // 1, drops cached fisheye params, resets its push setting to true and shows a toast.
        int position = ex.seq;
        SDBDeviceInfo dInfo = (SDBDeviceInfo) DataCenter.Instance().GetDevList().get(position);
        String sn = G.ToString(dInfo.st_0_Devmac);
        DataCenter.Instance().GetDevList().remove(position);
        //广播设备已删除
        Intent delete_intent = new Intent("com.sydevia.update_device");
        delete_intent.putExtra("device_sn", sn);
        delete_intent.putExtra("device_update_flag", 1);
        mActivity.sendBroadcast(delete_intent);
        //清除缓存内的鱼眼参数
        SDK_FishEyeFrame fishLensParam = FishEyeParamsCache.getInstance().getFishFrame(sn);
        if (null != fishLensParam) {
            FishEyeParamsCache.getInstance().delete(sn);
        }
        //重置本地保存的推送设置
        SPUtil.getInstance(mActivity).setSettingParam("device_push_" + sn, true);
        Toast.makeText(mActivity, FunSDK.TS("Delete_dev_s"), Toast.LENGTH_SHORT).show();
    }

    /**
     * 删除一个设备
     *
     * @param position
     */
    public void removeDev(int position) {
        LoadingDialog.getInstance(mActivity).show();
        LoadingDialog.getInstance(mActivity).setCanceledOnTouchOutside(false);
        // The position indexes mDeviceList here but the DataCenter list in the delete reply, so
        // both lists must share the same order.
        SDBDeviceInfo info = mDeviceList.get(position);
        checkActivityExist();
        FunSDK.SysDeleteDev(mUserId, G.ToString(info.st_0_Devmac), "", "", position);
    }

    private void checkActivityExist() {
        // Falls back to this manager's activity when APP has none or its current one is finishing.
        if (APP.CurActive() == null || APP.CurActive().isFinishing())
            APP.SetCurActive(mActivity);
    }

    /**
     * 设置更新UI的监听
     *
     * @param mOnUpdateUIListener 更新UI的监听
     */
    public void setOnUpdateUIListener(OnUpdateUIListener mOnUpdateUIListener) {
        this.mOnUpdateUIListener = mOnUpdateUIListener;
    }

    @Override
    public void onSendMsg(int msgId) {
    }

    /**
     * 当前位置的布防值
     *
     * @param position :
     * @return :
     */
    public boolean getCurrentAlarmState(int position) {
        // Searches the entities by serial; the result is false when there is no list, no entry, or
        // the entry has no AlarmInfo yet, and otherwise it is that AlarmInfo's Enable flag.
        boolean state = false;
        String devId = G.ToString(mDeviceList.get(position).st_0_Devmac);
        Iterator<AlarmInfoMapEntity> iterator;
        if (mAlarmInfoMapEntityList != null) {
            iterator = mAlarmInfoMapEntityList.iterator();
            AlarmInfoMapEntity entity;
            while (iterator.hasNext()) {
                entity = iterator.next();
                if (entity.getDevId().equals(devId)) {
                    state = entity.getAlarmInfo() != null ? entity.getAlarmInfo().Enable : false;
                    break;
                }
            }
            return state;
        }
        return state;
    }

    public interface OnUpdateUIListener {
        /**
         * 更新UI
         *
         * @param cmd   命令
         * @param error 错误代码
         * @param val   数据
         */
        void onUpdate(int cmd, int error, Object val);

        /**
         * Receives true when an arming round completes after the state round, and false when a
         * refresh request is ignored.
         */
        void onResetRefreshLayout(boolean canAnim);
    }

    public void setDeviceListRefreshListener(DeviceRefreshListener refreshListener) {
        this.mDeviceRefreshListener = refreshListener;
    }
}
