/*
 * Turns device alarm pushes into display names and, for caller-type events, may open the visitor
 * call screen. msgHandle names the alarm source through the private mapping, then opens
 * IDRVisitorActivity only when the source matches a caller event, the per-device open-call setting
 * (default true) allows it, and Define does not suppress calls for the device. getAlarmName is a
 * separate mapping that also covers the added received-call type. The per-device setting is stored
 * through SPUtil under the device UUID with a fixed suffix.
 */
package com.xm.device.idr.model;

import android.content.Context;
import android.text.TextUtils;

import com.lib.FunSDK;
import com.mobile.utils.SPUtil;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.define.Log;
import com.xm.device.idr.ui.IDRVisitorActivity;

import org.apache.commons.lang3.StringUtils;

public class IDRMsgPushModel {

    /* 消息类型 */
    public static final String TYPE_LOCAL_ALARM = "LocalAlarm";

    public static final String TYPE_DOOR_BELL = "DoorLockCall";//门铃 事件

    public static final String TYPE_PIR_ALARM = "PIRAlarm";

    public static final String TYPE_INTERVAL_WAKE = "IntervalWakeAlarm";

    public static final String TYPE_RESERVER_WAKE = "ReserveWakeAlarm";

    public static final String TYPE_FORCE_DISMANTLE = "ForceDismantleAlarm";

    public static final String TYPE_DOOR_LOCK_NOTIFY = "DoorLockNotify";

    /* 额外附加类型 */
    public static final String TYPE_RECEIVED_CALL = "TYPE_RECEIVED_CALL";

    /**
     * Maps a source to the text used for the call log; a local alarm maps to "Caller" here, unlike
     * getAlarmName. Unknown types, including the door-bell type, come back unchanged.
     */
    private static String alarmType(String event) {

        if (event.equals(TYPE_LOCAL_ALARM)) {
            return FunSDK.TS("Caller");//来电
        } else if (event.equals(TYPE_PIR_ALARM)) {
            return FunSDK.TS("IDR_MSG_LOITERING");//人体感应
        } else if (event.equals(TYPE_INTERVAL_WAKE)) {
            return FunSDK.TS("IDR_MSG_INTERVAL_WAKE");
        } else if (event.equals(TYPE_RESERVER_WAKE)) {
            return FunSDK.TS("IDR_MSG_RESERVER_WAKE");
        } else if (event.equals(TYPE_FORCE_DISMANTLE)) {
            return FunSDK.TS("IDR_MSG_FORCE_DISMANTLE");
        } else {
            return event;
        }
    }


    /**
     * Each known type gets a translated name; a local alarm reads as a missed call. Unmatched
     * strings are returned as given.
     */
    public static String getAlarmName(String event) {

        if (event.equals(TYPE_LOCAL_ALARM)) {
            return FunSDK.TS("IDR_MSG_MISS_CALL");
        } else if (event.equals(TYPE_PIR_ALARM)) {
            return FunSDK.TS("IDR_MSG_LOITERING");
        } else if (event.equals(TYPE_RECEIVED_CALL)) {
            return FunSDK.TS("IDR_MSG_RECEIVED_CALL");
        } else if (event.equals(TYPE_INTERVAL_WAKE)) {
            return FunSDK.TS("IDR_MSG_INTERVAL_WAKE");
        } else if (event.equals(TYPE_RESERVER_WAKE)) {
            return FunSDK.TS("IDR_MSG_RESERVER_WAKE");
        } else if (event.equals(TYPE_FORCE_DISMANTLE)) {
            return FunSDK.TS("IDR_MSG_FORCE_DISMANTLE");
        } else {
            return event;
        }
    }

    /**
     * Same as the full overload with an empty original message passed to the visitor screen.
     */
    public static String msgHandle(Context context, String devUUID, int alarmType, String
            alarmSource, String alarmPhoto, long startTime, String startDisplayTime) {
        return msgHandle(context, devUUID, alarmType, alarmSource, "", alarmPhoto, startTime, startDisplayTime);
    }

    public static String msgHandle(Context context, String devUUID, int alarmType, String alarmSource, String originMsg, String alarmPhoto, long startTime, String startDisplayTime) {
        // Stays empty when the call-UI check or either string check fails, so callers then get "".
        String alarmName = "";
        if (Define.isShowCallUI(alarmType) && (!TextUtils.isEmpty(devUUID)) && (!TextUtils.isEmpty(alarmSource))) {
            alarmName = alarmType(alarmSource);
            if (!alarmName.equals("")) {
                Log.callLog("门铃 报警 " + alarmName);
            }

            // Matching is by substring and null-safe, so a source such as "xDoorLockCall" still
            // opens the call screen.
            if (StringUtils.contains(alarmSource, IDRMsgPushModel.TYPE_LOCAL_ALARM) ||
                    StringUtils.contains(alarmSource, IDRMsgPushModel.TYPE_DOOR_BELL) ||
                    StringUtils.contains(alarmSource, IDRMsgPushModel.TYPE_FORCE_DISMANTLE)) {//随时来电
                boolean isOpenCall = isOpenCallUI(context, devUUID);
                if (isOpenCall) {//设置打开监控页面
                    // The per-device setting allows the screen, but Define can still suppress it
                    // for this device.
                    if (!Define.isNotShowCall(devUUID)) {
                        IDRVisitorActivity.startActivity(context.getApplicationContext(), devUUID, originMsg, alarmPhoto, startTime, startDisplayTime);
                    }
                }
            }
        }
        return alarmName;
    }

    public static boolean isOpenCallUI(Context context, String devUUID) {
        // The key is the UUID with a suffix, e.g. "abc" becomes "abcIDR_OPEN_CALL_VIEW"; an unset
        // key reads as true.
        return SPUtil.getInstance(context.getApplicationContext()).getSettingParam(devUUID + "IDR_OPEN_CALL_VIEW", true);
    }

    public static void setOpenCallUI(Context context, String devUUID, boolean openCallUI) {
        SPUtil.getInstance(context.getApplicationContext()).setSettingParam(devUUID + "IDR_OPEN_CALL_VIEW", openCallUI);
    }
}
