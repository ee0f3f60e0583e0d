/*
 * Wraps notification-related device and account requests. Each request method stores its callback
 * in getListeners or setListeners under a key, then starts an asynchronous FunSDK or MpsClient
 * call. The SDK later delivers the reply to OnFunSDKResult. That method switches on msg.what, and
 * for config replies also on ex.str, to find the same key and pass the result to defSuccess,
 * defFailed, simpleResultHandle or commonResultHandle. Each map holds one callback per key, so a
 * second request with the same key made before the first is answered replaces the earlier
 * callback. isWXAlarmNotifySupport also keeps the ability bean in a field so the reply handler can
 * parse into it.
 */
package com.sydevia.devset.IDR.notice;

import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkPushMsg;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.lib.sdk.bean.doorlock.MessageStatisticsBean;
import com.lib.sdk.bean.doorlock.OPDoorLockProCmd;
import com.lib.sdk.bean.idr.DevRingControlBean;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.entity.UserInfoEntity;

public class NoticeRepository extends BaseRepository {

    /**
     * Listener keys. OnFunSDKResult must look a callback up with the same constant that the
     * request method stored it under.
     */
    private static final String WX_ALARM_STATE_KEY = "SysWXAlarmStateCheck";
    private static final String OPEN_WX_KEY = "SysOpenWXAlarmListen";
    private static final String CLOSE_WX_KEY = "SysCloseWXAlarmListen";
    private static final String LINK_DEV_KEY = "LinkDev";
    private static final String UNLINK_DEV_KEY = "UnlinkDev";
    private static final String USER_INFO_KEY = "SysGetUerInfo";
    /**
     * Serves as the listener key, as the ability name sent to the server, and as the name checked
     * with isConfigSupport.
     */
    private static final String WX_ALARM_NOTIFY_SUPPORT = "weixin.alarmnotify";

    /**
     * The reply arrives as message 5049, where the "data" member of ex.str is parsed into a
     * UserInfoEntity. The callback's type parameter is not checked against that type.
     */
    public <T> void getUserInfo(final String userName, final String pwd,final IDRCallback<T> callback){
        getListeners.put(USER_INFO_KEY,callback);
        FunSDK.SysGetUerInfo(userId,userName,pwd,0);

    }

    public <T> void getWXAlarmState(String devId, final IDRCallback<T> callback) {
        getListeners.put(WX_ALARM_STATE_KEY, callback);
        FunSDK.SysWXAlarmStateCheck(userId, devId, 0);
    }

    public <T> void openWXAlarm(String devId, final IDRCallback<T> callback) {
        setListeners.put(OPEN_WX_KEY, callback);
        FunSDK.SysOpenWXAlarmListen(userId, devId, 0);
    }

    public <T> void closeWXAlarm(String devId, final IDRCallback<T> callback) {
        setListeners.put(CLOSE_WX_KEY, callback);
        FunSDK.SysCloseWXAlarmListen(userId, devId, 0);
    }

    /**
     * Links the device for alarm push through MpsClient with the given alias. The reply comes back
     * as message 6000 and reaches the callback through simpleResultHandle.
     */
    public <T> void openAlarm(String devId, String alias, final IDRCallback<T> callback) {
        setListeners.put(LINK_DEV_KEY, callback);
        MpsClient.LinkDevEx(userId, devId, "", "", alias, "", 0);
    }

    public <T> void closeAlarm(String devId, final IDRCallback<T> callback) {
        setListeners.put(UNLINK_DEV_KEY, callback);
        MpsClient.UnlinkDev(userId, devId, 0);
    }

    /**
     * Reads the NetWork.PushMsg config. The config name doubles as the listener key because config
     * replies are routed by ex.str, and the reply is parsed into NetWorkPushMsg.
     */
    public void getLowBatteryPush(String devId,final IDRCallback<NetWorkPushMsg> callback){
        getListeners.put("NetWork.PushMsg",callback);
        FunSDK.DevGetConfigByJson(userId, devId, "NetWork.PushMsg",
                1024, -1, 5000, 0);
    }

    /**
     * Serializes the bean under the full config name and writes it back. The set callback goes
     * into setListeners under the same name, so it does not overwrite a pending get callback.
     */
    public <T> void setLowBatteryPush(String devId,NetWorkPushMsg netWorkPushMsg,
                                      final IDRCallback<T> callback){
        setListeners.put("NetWork.PushMsg",callback);
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.PushMsg", -1), netWorkPushMsg);
        FunSDK.DevSetConfigByJson(userId, devId, "NetWork.PushMsg",
                sendData, -1, 5000, 0);
    }

    /**
     * Builds an OPDoorLockProCmd with Cmd GetAllDevList, wraps it with
     * HandleConfigData.getSendData and sends it as bytes through DevCmdGeneral. No case in this
     * class's switch reads the "OPDoorLockProCmd" key, so the reply is left to the base class.
     */
    public void getMessageStatistics(String devId,final IDRCallback<MessageStatisticsBean> callback){
        getListeners.put("OPDoorLockProCmd", callback);
        OPDoorLockProCmd cmd=new OPDoorLockProCmd();
        cmd.Cmd="GetAllDevList";
        String sendData = HandleConfigData.getSendData("OPDoorLockProCmd", "0x01", cmd);
        FunSDK.DevCmdGeneral(userId, devId, OPDoorLockProCmd.JSON_ID, "OPDoorLockProCmd", 0, 5000, sendData.getBytes(), -1, 0);
    }


    /**
     * Follows the same path as getMessageStatistics, but with Cmd SetMessageStatistics, the door
     * lock id in Arg1 and the whole bean attached. getDoorLockId is called on
     * messageStatisticsBean, so it must not be null.
     */
    public <T> void setMessageStatistics(String devId, MessageStatisticsBean messageStatisticsBean,
                                         final IDRCallback<T> callback){
        setListeners.put("OPDoorLockProCmd", callback);
        OPDoorLockProCmd cmd=new OPDoorLockProCmd();
        cmd.Cmd="SetMessageStatistics";
        cmd.Arg1 = messageStatisticsBean.getDoorLockId();
        cmd.MessageStatistics = messageStatisticsBean;
        String sendData = HandleConfigData.getSendData("OPDoorLockProCmd", "0x01", cmd);
        FunSDK.DevCmdGeneral(userId, devId, OPDoorLockProCmd.JSON_ID, "OPDoorLockProCmd", 0, 5000, sendData.getBytes(), -1, 0);
    }

    /**
     * Holds the ability bean passed to isWXAlarmNotifySupport so the 5073 handler can parse the
     * server reply into it. It stays null until that method runs with a non-null argument.
     */
    private SysDevAbilityInfoBean sysDevAbilityInfoBean;
    /**
     * When abilityInfo is null, nothing is sent and the callback is never called.
     */
    public void isWXAlarmNotifySupport(SysDevAbilityInfoBean abilityInfo,IDRCallback<Boolean> callback){
        if (abilityInfo!=null) {
            sysDevAbilityInfoBean=abilityInfo;
            getListeners.put(WX_ALARM_NOTIFY_SUPPORT,callback);
            FunSDK.SysGetDevAbilitySetFromServer(userId,abilityInfo.getSendJson(WX_ALARM_NOTIFY_SUPPORT),0);
        }
    }

    public void getDevRingControl(String devId,final IDRCallback<DevRingControlBean> callback){
        getListeners.put("Consumer.DevRingControl", callback);
        FunSDK.DevGetConfigByJson(userId, devId, "Consumer.DevRingControl",
                1024, -1, 5000, 0);
    }

    public <T> void setDevRingControl(String devId,DevRingControlBean bean,
                                      final IDRCallback<T> callback){
        setListeners.put("Consumer.DevRingControl", callback);
        String sendData = handleConfigData.getSendData(HandleConfigData.getFullName("Consumer.DevRingControl", -1), bean);
        FunSDK.DevSetConfigByJson(userId, devId, "Consumer.DevRingControl",
                sendData, -1, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        Log.d("ccy", "通知和消息，msg.what = " + msg.what +
                ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1 +";ex.pdata = " +
                (ex.pData ==null ? "null":G.ToString(ex.pData)));
        switch (msg.what) {
            // Reply to the ability query. A negative arg1 is failure and returns before ex.str is
            // parsed.
            case 5073:

                if (msg.arg1 < 0) {
                    defFailed(getListeners.get(WX_ALARM_NOTIFY_SUPPORT), msg, ex, null);
                    return 0;
                }

                // A false result from parseJson counts as failure. On success the callback
                // receives whether weixin.alarmnotify is reported as supported.
                if (sysDevAbilityInfoBean.parseJson(ex.str)) {
                    defSuccess(getListeners.get(WX_ALARM_NOTIFY_SUPPORT),
                            sysDevAbilityInfoBean.isConfigSupport(WX_ALARM_NOTIFY_SUPPORT));
                }else{
                    defFailed(getListeners.get(WX_ALARM_NOTIFY_SUPPORT), msg, ex, null);
                }

                break;
            case 5049:
                if (msg.arg1 < 0) {
                    defFailed(getListeners.get(USER_INFO_KEY), msg, ex, null);
                    return 0;
                }

                // ex.str is a JSON object whose "data" member is parsed a second time into
                // UserInfoEntity.
                JSONObject userInfoJson = JSON.parseObject(ex.str);
                String userInfoStr = userInfoJson.getString("data");
                UserInfoEntity userInfoEntity = JSONObject.parseObject(userInfoStr, UserInfoEntity.class);
                defSuccess(getListeners.get(USER_INFO_KEY),userInfoEntity);

                break;
            // Config get (5128) and set (5129) replies share this branch and are told apart by
            // msg.what. ex.str carries the config name, which selects both the listener map and
            // the bean type. Other config names get no handling here beyond the base-class call.
            case 5129:
            case 5128:
                if ("NetWork.PushMsg".equals(ex.str)) {
                    if (msg.what == 5129) {
                        simpleResultHandle(setListeners.get(ex.str), msg, ex);
                    } else {
                        commonResultHandle(getListeners.get(ex.str), msg, ex, NetWorkPushMsg.class);
                    }
                }else if(StringUtils.contrast("Consumer.DevRingControl", ex.str)){
                    if (msg.what == 5128) {
                        commonResultHandle(getListeners.get(ex.str),msg,ex,DevRingControlBean.class);
                    }else if (msg.what == 5129) {
                        simpleResultHandle(setListeners.get(ex.str),msg,ex);
                    }
                }
                break;
            // The WeChat alarm state check, open and close replies each go to their own key
            // through simpleResultHandle.
            case 5066:
                simpleResultHandle(getListeners.get(WX_ALARM_STATE_KEY), msg, ex);
                break;
            case 5064:
                simpleResultHandle(setListeners.get(OPEN_WX_KEY), msg, ex);
                break;
            case 5065:
                simpleResultHandle(setListeners.get(CLOSE_WX_KEY), msg, ex);
                break;
            // 6000 and 6001 answer the LinkDevEx call in openAlarm and the UnlinkDev call in
            // closeAlarm.
            case 6000:
                simpleResultHandle(setListeners.get(LINK_DEV_KEY), msg, ex);
                break;

            case 6001:
                simpleResultHandle(setListeners.get(UNLINK_DEV_KEY), msg, ex);
                break;
        }
        // Every message is also passed to the base class, except for 5073 and 5049 with a negative
        // arg1, which return early.
        return super.OnFunSDKResult(msg, ex);
    }
}
