/*
 * Wraps FunSDK and MpsClient calls for alarm push, WeChat alarm push, user info lookup and the
 * door lock battery reminder config. Each request method first stores its callback under a string
 * key, in getListeners for queries or setListeners for changes, and then fires an asynchronous SDK
 * call. OnFunSDKResult later receives the reply and picks the callback by the message's what
 * value, or by ex.str for the PushMsg config. It then hands that callback to the base class
 * helpers. Because of this order, a callback must be registered before its SDK call.
 */
package com.sydevia.devset.doorlock.notice;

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
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.sydevia.devset.IDR.BaseRepository;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.entity.UserInfoEntity;

/**
 * 包括: 报警推送（含微信报警）设置、电板电量提醒设置
 */
public class NoticeRepository extends BaseRepository {

    private static final String OPEN_WX_KEY = "SysOpenWXAlarmListen"; // 开启微信报警推送

    private static final String CLOSE_WX_KEY = "SysCloseWXAlarmListen"; // 关闭微信报警推送

    private static final String USER_INFO_KEY = "SysGetUerInfo"; // 获取微信接口回调功能的用户信息

    private static final String WX_ALARM_STATE_KEY = "SysWXAlarmStateCheck"; // 查询微信报警推送的状态

    private static final String LINK_DEV_KEY = "LinkDev"; // 打开报警推送的key，关联设备

    private static final String UNLINK_DEV_KEY = "UnlinkDev"; // 关闭报警推送的key，解除关联设备


    private static final String WX_ALARM_NOTIFY_SUPPORT = "weixin.alarmnotify";

    /**
     * Ability bean from the last isWXAlarmNotifySupport call. The 5073 reply is parsed into this
     * same object, so that call must come before its reply is handled.
     */
    private SysDevAbilityInfoBean sysDevAbilityInfoBean;

    public <T> void getUserInfo(String account, String password, IDRCallback<T> callback) {
        getListeners.put(USER_INFO_KEY, callback);
        FunSDK.SysGetUerInfo(userId, account, password, 0);
    }

    public <T> void getWXAlarmState(String devId, IDRCallback<T> callback) {
        getListeners.put(WX_ALARM_STATE_KEY, callback);
        FunSDK.SysWXAlarmStateCheck(userId, devId, 0);
    }

    public <T> void openWXAlarm(String devIds, IDRCallback<T> callback) {
        setListeners.put(OPEN_WX_KEY, callback);
        FunSDK.SysOpenWXAlarmListen(userId, devIds, 0);
    }

    public <T> void closeWXAlarm(String devId, IDRCallback<T> callback) {
        setListeners.put(CLOSE_WX_KEY, callback);
        FunSDK.SysCloseWXAlarmListen(userId, devId, 0);
    }

    public <T> void openAlarm(String devId, String pushDevName, IDRCallback<T> callback) {
        setListeners.put(LINK_DEV_KEY, callback);
        // Passes pushDevName and leaves the other string arguments empty. The reply arrives as
        // what 6000 and goes to the LINK_DEV_KEY callback.
        MpsClient.LinkDevEx(userId, devId, "", "", pushDevName, "", 0);
    }

    public <T> void closeAlarm(String devId, IDRCallback<T> callback) {
        setListeners.put(UNLINK_DEV_KEY, callback);
        MpsClient.UnlinkDev(userId, devId, 0);
    }

    /**
     * 获取门锁电量提醒设置
     */
    public void getLowBatteryPush(String devId, IDRCallback<NetWorkPushMsg> callback) {
        // The config name serves both as the SDK config name and as the listener key, which lets
        // the 5128 handler look the callback up straight from ex.str.
        getListeners.put("NetWork.PushMsg", callback);
        FunSDK.DevGetConfigByJson(userId, devId, "NetWork.PushMsg", 1024, -1, 5000, 0);
    }

    /**
     * 设置门锁电量提醒
     */
    public <T> void setLowBatteryPush(String devId, NetWorkPushMsg bean, IDRCallback<T> callback) {
        // Same key as the getter, but in setListeners, so a pending get and a pending set of this
        // config do not share one slot.
        setListeners.put("NetWork.PushMsg", callback);
        // handleConfigData serialises the bean under the full config name before sending. The
        // reply comes back as what 5129.
        FunSDK.DevSetConfigByJson(userId, devId,
                "NetWork.PushMsg",
                handleConfigData.getSendData(HandleConfigData.getFullName("NetWork.PushMsg", -1), bean),
                -1, 5000, 0);
    }

    public void isWXAlarmNotifySupport(SysDevAbilityInfoBean bean, IDRCallback<Boolean> callback) {
        // A null bean returns at once: nothing is sent and the callback is never called.
        if (bean == null) {
            return;
        }

        this.sysDevAbilityInfoBean = bean;

        getListeners.put(WX_ALARM_NOTIFY_SUPPORT, callback);
        // The bean builds the request JSON for the one ability asked about. The server reply is
        // handled under what 5073.
        FunSDK.SysGetDevAbilitySetFromServer(userId, bean.getSendJson(WX_ALARM_NOTIFY_SUPPORT), 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Logs every SDK message this repository receives, including pData as text when present.
        Log.d("ccy", "通知和消息，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1
                + ";ex.pdata = " + (ex.pData == null ? "null" : G.ToString(ex.pData)));

        switch (msg.what) {
            // The next five cases need no parsing here. Each one passes the callback stored for
            // its key straight to simpleResultHandle.
            case 5064: {
                simpleResultHandle(setListeners.get(OPEN_WX_KEY), msg, ex);
            }
            break;

            case 5065: {
                simpleResultHandle(setListeners.get(CLOSE_WX_KEY), msg, ex);
            }
            break;

            case 5066: {
                simpleResultHandle(getListeners.get(WX_ALARM_STATE_KEY), msg, ex);
            }
            break;

            case 6000: {
                simpleResultHandle(setListeners.get(LINK_DEV_KEY), msg, ex);
            }
            break;

            case 6001: {
                simpleResultHandle(setListeners.get(UNLINK_DEV_KEY), msg, ex);
            }
            break;

            case 5073: {
                // A negative arg1 reports failure and returns 0 at once, skipping the base class
                // handler that the other paths reach.
                if (msg.arg1 < 0) {
                    defFailed(getListeners.get(WX_ALARM_NOTIFY_SUPPORT), msg, ex, null);
                    return 0;
                }

                // On a parse failure the break still falls through to super.OnFunSDKResult, unlike
                // the negative arg1 path above.
                if (!sysDevAbilityInfoBean.parseJson(ex.str)) {
                    defFailed(getListeners.get(WX_ALARM_NOTIFY_SUPPORT), msg, ex, null);
                    break;
                }

                // Success carries a Boolean: whether the parsed ability set marks
                // weixin.alarmnotify as supported.
                defSuccess(getListeners.get(WX_ALARM_NOTIFY_SUPPORT),
                        sysDevAbilityInfoBean.isConfigSupport(WX_ALARM_NOTIFY_SUPPORT));
            }
            break;

            case 5049: {
                if (msg.arg1 < 0) {
                    defFailed(getListeners.get(USER_INFO_KEY), msg, ex, null);
                    return 0;
                }

                // The user info sits as a JSON string under "data" in ex.str. It is parsed twice,
                // first to reach that field and then into UserInfoEntity.
                JSONObject json = JSON.parseObject(ex.str);
                String s = json.getString("data");
                UserInfoEntity infoEntity = JSONObject.parseObject(s, UserInfoEntity.class);
                defSuccess(getListeners.get(USER_INFO_KEY), infoEntity);
            }
            break;

            case 5129: {
                // Only the PushMsg config is handled here; a reply for any other config name goes
                // to super without touching a callback.
                if ("NetWork.PushMsg".equals(ex.str)) {
                    simpleResultHandle(setListeners.get(ex.str), msg, ex);
                }
            }
            break;

            case 5128: {
                if ("NetWork.PushMsg".equals(ex.str)) {
                    // Unlike the set reply, the get reply passes NetWorkPushMsg.class, so
                    // commonResultHandle is given the type to deliver.
                    commonResultHandle(getListeners.get(ex.str), msg, ex, NetWorkPushMsg.class);
                }
            }
            break;

            default:
                break;
        }

        return super.OnFunSDKResult(msg, ex);
    }
}
