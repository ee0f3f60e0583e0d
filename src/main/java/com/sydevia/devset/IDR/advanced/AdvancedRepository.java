/*
 * Reads and writes device configuration through FunSDK by config name. Each getter or setter
 * stores the caller's callback under that name in getListeners or setListeners, then sends an
 * asynchronous SDK request. Replies come back through OnFunSDKResult. It switches on msg.what to
 * tell a set reply, a get reply or a general-command reply apart, and on ex.str, the config name,
 * to pick the stored callback and the bean class to parse into. The same name string therefore
 * links the request, the listener slot and the dispatch branch, and it must be spelled identically
 * in all three places.
 */
package com.sydevia.devset.IDR.advanced;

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
import com.lib.sdk.bean.idr.ForceShutDownModeBean;
import com.lib.sdk.bean.idr.NotifyLightBean;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.widget.FishEyePlatformBean;

import java.util.List;

/**
 * Keeps no state of its own: userId, handleConfigData, getListeners and setListeners are inherited
 * from BaseRepository. Every reply is passed on to the base handler after the branches here run.
 */
public class AdvancedRepository extends BaseRepository {

    /**
     * 获取简码模式
     *
     * @param devId    devId
     * @param listener listener
     */
    public <T> void getSimplifyEncode(String devId, IDRCallback<T> listener) {
        // The listener is stored before the request is sent so that the reply, matched later only
        // by ex.str, can find it. The key ignores devId, so a second Simplify.Encode read issued
        // before the first reply arrives is stored under the same key.
        getListeners.put("Simplify.Encode", listener);
        // The channel argument -1 pairs with the -1 that setSimplifyEncode gives to getFullName.
        // The reply lands in the get-reply branch of OnFunSDKResult and is parsed as
        // SimplifyEncodeBean.
        FunSDK.DevGetConfigByJson(userId, devId, "Simplify.Encode", 1024, -1, 5000, 0);
    }

    /**
     * 设置简码模式
     *
     * @param devId    devId
     * @param bean     bean
     * @param listener listener
     */
    public <T> void setSimplifyEncode(String devId, List<SimplifyEncodeBean> bean, IDRCallback<T> listener) {
        // Set callbacks live in setListeners, apart from getListeners, so a pending read and a
        // pending write of the same config name are stored under separate tables.
        setListeners.put("Simplify.Encode", listener);
        // getFullName(name, -1) builds the name under which getSendData serializes the bean list.
        // Its channel must equal the channel passed to DevSetConfigByJson below, or the payload
        // name and the request channel disagree.
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("Simplify.Encode", -1), bean);
        // The reply is handled in the set-reply branch, which hands it to simpleResultHandle with
        // no bean class, unlike the get branch.
        FunSDK.DevSetConfigByJson(userId, devId, "Simplify.Encode", sendData, -1, 5000, 0);
    }

    /**
     * 获取编码模式
     *
     * @param devId    devId
     * @param listener listener
     */
    public <T> void getEncodeCapability(String devId, IDRCallback<T> listener) {
        // EncodeCapability has no setter, so it appears in the get branch of OnFunSDKResult but
        // not in the set-reply name list.
        getListeners.put("EncodeCapability", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "EncodeCapability", 1024, -1, 5000, 0);
    }

    /**
     * 获取录像参数
     *
     * @param devId    devId
     * @param listener listener
     */
    public <T> void getRecord(String devId, IDRCallback<T> listener) {
        getListeners.put("Record", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "Record", 1024, -1, 5000, 0);
    }

    /**
     * 设置录像参数
     *
     * @param devId    devId
     * @param bean     bean
     * @param listener listener
     */
    public <T> void setRecord(String devId, List<RecordParamBean> bean, IDRCallback<T> listener) {
        setListeners.put("Record", listener);
        // Same pattern as setSimplifyEncode: a list of beans serialized under the channel -1 name,
        // with -1 also sent as the request channel.
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("Record", -1), bean);
        FunSDK.DevSetConfigByJson(userId, devId, "Record", sendData, -1, 5000, 0);
    }

    /**
     * 获取智能帧率和P帧间隔
     *
     * @param devId    devId
     * @param listener listener
     */
    public <T> void getSmartH264(String devId, int chn, IDRCallback<T> listener) {
        getListeners.put("AVEnc.SmartH264", listener);
        // Passes 1024 * 4 = 4096 where the other getters pass 1024, and passes the caller's chn
        // instead of -1. The reply is still keyed only by "AVEnc.SmartH264", not by channel.
        FunSDK.DevGetConfigByJson(userId, devId, "AVEnc.SmartH264", 1024 * 4, chn, 5000, 0);
    }

    /**
     * 设置智能帧率和P帧间隔
     *
     * @param devId    devId
     * @param bean     bean
     * @param listener listener
     */
    public <T> void setSmartH264(String devId, int chn, AVEncSmartH264 bean, IDRCallback<T> listener) {
        setListeners.put("AVEnc.SmartH264", listener);
        // For chn 0, both getFullName and DevSetConfigByJson receive 0, which keeps the payload
        // name and the request channel consistent; the same chn should be used as in getSmartH264.
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("AVEnc.SmartH264", chn), bean);
        FunSDK.DevSetConfigByJson(userId, devId, "AVEnc.SmartH264", sendData, chn, 5000, 0);
    }

    /**
     * 获取支持的云台的安装方式
     *
     * @param devId    devId
     * @param listener listener
     */
    public <T> void getFishEyePlatform(String devId, IDRCallback<T> listener) {
        getListeners.put("FishEyePlatform", listener);
        // Unlike the others, this goes through DevCmdGeneral with the number 1360 and a null
        // payload. Its reply arrives in the general-command branch of OnFunSDKResult rather than
        // the get branch, yet the callback is still taken from getListeners.
        FunSDK.DevCmdGeneral(userId, devId, 1360, "FishEyePlatform", -1, 5000, null, -1, 0);
    }

    /**
     * 获取云台的安装方式
     *
     * @param devId    devId
     * @param listener listener
     */
    public <T> void getCameraFishEye(String devId, int chn, IDRCallback<T> listener) {
        getListeners.put("Camera.FishEye", listener);
        // Channel-specific like AVEnc.SmartH264: reads for two channels issued back to back are
        // both stored under the one "Camera.FishEye" key.
        FunSDK.DevGetConfigByJson(userId, devId, "Camera.FishEye", 1024, chn, 5000, 0);
    }

    /**
     * 设置云台的安装方式
     *
     * @param devId    devId
     * @param bean     bean
     * @param listener listener
     */
    public <T> void setCameraFishEye(String devId, int chn, CameraFishEyeBean bean, IDRCallback<T> listener) {
        setListeners.put("Camera.FishEye", listener);
        // The chn given to getFullName and the one sent to the SDK come from the same parameter,
        // so they cannot diverge here.
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("Camera.FishEye", chn), bean);
        FunSDK.DevSetConfigByJson(userId, devId, "Camera.FishEye", sendData, chn, 5000, 0);
    }

    /**
     * 获取最大容量
     *
     * @param devId    devId
     * @param listener listener
     */
    public void getStorageInfo(String devId, IDRCallback<List<StorageInfoBean>> listener) {
        // StorageInfo is read-only in this class: it has no setter and is absent from the
        // set-reply name list.
        getListeners.put("StorageInfo", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "StorageInfo", 1024, -1, 5000, 0);
    }

    /**
     * 获取消息推送
     *
     * @param devId    devId
     * @param listener listener
     */
    public <T> void getMessagePush(String devId, IDRCallback<T> listener) {
        getListeners.put("NetWork.PMS", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "NetWork.PMS", 1024, -1, 5000, 0);
    }

    /**
     * 设置消息推送
     *
     * @param devId    devId
     * @param bean     bean
     * @param listener listener
     */
    public <T> void setMessagePush(String devId, NetworkPmsBean bean, IDRCallback<T> listener) {
        setListeners.put("NetWork.PMS", listener);
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.PMS", -1), bean);
        FunSDK.DevSetConfigByJson(userId, devId, "NetWork.PMS", sendData, -1, 5000, 0);
    }

    /**
     * 获取抓拍设置
     *
     * @param devId    devId
     * @param listener listener
     */
    public <T> void getCapturePriority(String devId, IDRCallback<T> listener) {
        getListeners.put("WorkMode.CapturePriority", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "WorkMode.CapturePriority", 1024, -1, 5000, 0);
    }

    /**
     * 设置抓拍
     *
     * @param devId    devId
     * @param bean     bean
     * @param listener listener
     */
    public <T> void setCapturePriority(String devId, CapturePriorityBean bean, IDRCallback<T> listener) {
        setListeners.put("WorkMode.CapturePriority", listener);
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("WorkMode.CapturePriority", -1), bean);
        FunSDK.DevSetConfigByJson(userId, devId, "WorkMode.CapturePriority", sendData, -1, 5000, 0);
    }

    /**
     * 获取wifi唤醒
     *
     * @param devId    devId
     * @param listener listener
     */
    public <T> void getWifiWake(String devId, IDRCallback<T> listener) {
        getListeners.put("NetWork.WifiWakeupType", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "NetWork.WifiWakeupType", 1024, -1, 5000, 0);
    }

    /**
     * 设置WiFi唤醒
     *
     * @param devId    devId
     * @param bean     bean
     * @param listener listener
     */
    public <T> void setWifiWake(String devId, WifiWakeupBean bean, IDRCallback<T> listener) {
        // The key "NetWork.WifiWakeupType" must match the string listed in the set-reply branch,
        // or this callback is never invoked from this class.
        setListeners.put("NetWork.WifiWakeupType", listener);
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.WifiWakeupType", -1), bean);
        FunSDK.DevSetConfigByJson(userId, devId, "NetWork.WifiWakeupType", sendData, -1, 5000, 0);
    }

    /**
     * 获取断电预警开关
     *
     * @param devId    devId
     * @param listener listener
     */
    public void getLowBatteryPush(String devId, IDRCallback<NetWorkPushMsg> listener) {
        getListeners.put("NetWork.PushMsg", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "NetWork.PushMsg", 1024, -1, 5000, 0);
    }

    /**
     * 设置断电预警开关
     *
     * @param devId    devId
     * @param bean     bean
     * @param listener listener
     */
    public <T> void setLowBatteryPush(String devId, NetWorkPushMsg bean, IDRCallback<T> listener) {
        setListeners.put("NetWork.PushMsg", listener);
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.PushMsg", -1), bean);
        FunSDK.DevSetConfigByJson(userId, devId, "NetWork.PushMsg", sendData, -1, 5000, 0);
    }

    /**
     * 获取Alarm.PIR
     *
     * @param devId    devId
     * @param listener listener
     */
    public <T> void getAlarmPIR(String devId, int chn, IDRCallback<T> listener) {
        // The channel is passed through as for Camera.FishEye. The setter is named saveAlarmPIR,
        // but both use the "Alarm.PIR" key in their respective tables.
        getListeners.put("Alarm.PIR", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "Alarm.PIR", 1024, chn, 5000, 0);
    }

    /**
     * 设置Alarm.PIR
     *
     * @param devId    devId
     * @param bean     bean
     * @param listener listener
     */
    public <T> void saveAlarmPIR(String devId, int chn, AlarmInfoBean bean, IDRCallback<T> listener) {
        setListeners.put("Alarm.PIR", listener);
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("Alarm.PIR", chn), bean);
        FunSDK.DevSetConfigByJson(userId, devId, "Alarm.PIR", sendData, chn, 5000, 0);
    }

    /**
     * 获取录像视频开关
     *
     * @param devId    devId
     * @param listener listener
     */
    public void getSetEnableVideo(String devId, IDRCallback<NetWorkSetEnableVideo> listener) {
        getListeners.put("NetWork.SetEnableVideo", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "NetWork.SetEnableVideo", 1024, -1, 5000, 0);
    }

    /**
     * 设置录像视频开关
     *
     * @param devId    devId
     * @param listener listener
     */
    public <T> void setSetEnableVideo(String devId, NetWorkSetEnableVideo bean, IDRCallback<T> listener) {
        setListeners.put("NetWork.SetEnableVideo", listener);
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.SetEnableVideo", -1), bean);
        FunSDK.DevSetConfigByJson(userId, devId, "NetWork.SetEnableVideo", sendData, -1, 5000, 0);
    }

    /**
     * 获取SD卡资讯
     *
     * @param devId    devId
     * @param listener listener
     */
    public void getStorageSnapshot(String devId, IDRCallback<List<StorageSnapshot>> listener) {
        getListeners.put("Storage.Snapshot", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "Storage.Snapshot", 1024, -1, 5000, 0);
    }

    /**
     * 设置SD卡资讯
     *
     * @param devId    devId
     * @param bean     bean
     * @param listener listener
     */
    public <T> void setStorageSnapshot(String devId, List<StorageSnapshot> bean, IDRCallback<T> listener) {
        setListeners.put("Storage.Snapshot", listener);
        // Storage.Snapshot mirrors Record: a bean list serialized under the -1 name and sent with
        // channel -1.
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("Storage.Snapshot", -1), bean);
        FunSDK.DevSetConfigByJson(userId, devId, "Storage.Snapshot", sendData, -1, 5000, 0);
    }

    /**
     * 获得强制关机模式
     *
     * @param devId    devId
     * @param listener listener
     */
    public void getForceShutDownMode(String devId, IDRCallback<ForceShutDownModeBean> listener) {
        getListeners.put("Consumer.ForceShutDownMode", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "Consumer.ForceShutDownMode", 1024, -1, 5000, 0);
    }

    /**
     * 设置强制关机模式
     *
     * @param devId    devId
     * @param listener listener
     */
    public <T> void setForceShutDownMode(String devId, ForceShutDownModeBean bean, IDRCallback<T> listener) {
        setListeners.put("Consumer.ForceShutDownMode", listener);
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("Consumer.ForceShutDownMode", -1), bean);
        FunSDK.DevSetConfigByJson(userId, devId, "Consumer.ForceShutDownMode", sendData, -1, 5000, 0);
    }

    /**
     * 设置提示灯
     *
     * @param devId    devId
     * @param bean     bean
     * @param listener listener
     */
    public <T> void setNotifyLight(String devId, NotifyLightBean bean, IDRCallback<T> listener) {
        setListeners.put("Consumer.NotifyLight", listener);
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("Consumer.NotifyLight", -1), bean);
        FunSDK.DevSetConfigByJson(userId, devId, "Consumer.NotifyLight", sendData, -1, 5000, 0);
    }

    /**
     * 获取提示灯
     *
     * @param devId    devId
     * @param listener listener
     */
    public void getNotifyLight(String devId, IDRCallback<NotifyLightBean> listener) {
        getListeners.put("Consumer.NotifyLight", listener);
        FunSDK.DevGetConfigByJson(userId, devId, "Consumer.NotifyLight", 1024, -1, 5000, 0);
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // ex.pData is checked for null before G.ToString, so replies without a payload still log.
        Log.d("AdvancedRepo", "高级管理，msg.what = " + msg.what + ";ex.str = " + ex.str + ";" +
                "msg.arg1 = " + msg.arg1 + ";ex.pdata = " + (ex.pData == null ? "null" : G.ToString(ex.pData)));

        // Replies with any other msg.what skip every branch and go straight to the base handler.
        switch (msg.what) {
            // Only names in this list reach simpleResultHandle. A new setter must add its config
            // name here; otherwise its callback stays in setListeners and is never called from
            // this class.
            case 5129://设置
                if ("Simplify.Encode".equals(ex.str) ||
                        "Record".equals(ex.str) ||
                        "AVEnc.SmartH264".equals(ex.str) ||
                        "Camera.FishEye".equals(ex.str) ||
                        "NetWork.PMS".equals(ex.str) ||
                        "NetWork.WifiWakeupType".equals(ex.str) ||
                        "WorkMode.CapturePriority".equals(ex.str) ||
                        "NetWork.PushMsg".equals(ex.str) ||
                        "NetWork.SetEnableVideo".equals(ex.str) ||
                        "Storage.Snapshot".equals(ex.str) ||
                        "Alarm.PIR".equals(ex.str) ||
                        "Consumer.ForceShutDownMode".equals(ex.str) ||
                        "Consumer.NotifyLight".equals(ex.str)) {
                    // ex.str serves both as the matched name and as the lookup key, so the
                    // listener fetched is the one the setter stored for that name.
                    simpleResultHandle(setListeners.get(ex.str), msg, ex);
                }
                break;

            // Each config name maps to the bean class its reply is parsed into. The ifs are
            // independent, but because the names are distinct, at most one runs per reply. A new
            // getter needs its own branch here with the right class.
            case 5128://获取
                if ("Simplify.Encode".equals(ex.str)) {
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
                if ("Consumer.ForceShutDownMode".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, ForceShutDownModeBean.class);
                }
                if ("Consumer.NotifyLight".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, NotifyLightBean.class);
                }
                break;
            // Only FishEyePlatform is handled among general-command replies; other names fall
            // through to the base handler untouched.
            case 5131://通用指令

                if ("FishEyePlatform".equals(ex.str)) {
                    commonResultHandle(getListeners.get(ex.str), msg, ex, FishEyePlatformBean.class);
                }
                break;
        }
        // The base handler runs for every message, including those already dispatched above, and
        // its return value becomes this method's result.
        return super.OnFunSDKResult(msg, ex);
    }
}
