/*
 * Receives cloud push messages, turns each message's data map into a JSON object string and passes
 * it to MpsClient under the user id that onCreate registers with FunSDK. SDK results come back
 * through OnFunSDKResult: code 5000 refreshes DataCenter, and codes 6007, 6008 and 6015 become a
 * system notification plus an alarm sound. onCreate must run first, because it sets the user id,
 * the notification manager and the notification channel that the later steps use. When DataCenter
 * has no devices yet, onCreate also asks the SDK for the device list, because alarm handling looks
 * up each device there.
 */
package com.xm.csee;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.basic.G;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.xm.device.idr.model.IDRMsgPushModel;
import com.sydevia.activity.AlarmDetectionMsg;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.devset.AlarmPicViewActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgActivity;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.manager.AlarmRingManager;
import com.sydevia.service.NotificationClick;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MyFireBaseMessagingService extends FirebaseMessagingService implements IFunSDKResult {
    /**
     * Id returned when this object, which implements IFunSDKResult, is registered with FunSDK;
     * both SDK calls in this class pass it.
     */
    private int mUserId;
    private NotificationManager manager;
    /**
     * Replaced by a new builder for each alarm that passes the push checks.
     */
    private Notification.Builder builder;

    @Override
    public void onCreate() {
        super.onCreate();
        mUserId = FunSDK.RegUser(this);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // From Android O on, notifications need a channel; its id is the package name, and the
        // same id is set on each builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(XUtils.getPackageName(this), "CSeeChannel", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(mChannel);
        }


        // Alarm handling drops any alarm whose device DataCenter cannot find, so an empty list
        // triggers a fetch with the stored credentials.
        if (DataCenter.Instance().GetDevList().isEmpty()) {
            onLogin();
        }
    }

    /**
     * Picks the saved credential keys by login type; for any type other than 1 or 5, both values
     * stay empty strings and are still sent.
     */
    private void onLogin() {
        String user = "";
        String pwd = "";
        if (DataCenter.Instance().getLoginSType(this) == 1) {
            pwd = SPUtil.getInstance(this).getSettingParam("user_password", "");
            user = SPUtil.getInstance(this).getSettingParam("user_username", "");
        } else if (DataCenter.Instance().getLoginSType(this) == 5) {
            user = SPUtil.getInstance(this).getSettingParam("user_username_wechat", "");   // 当前用户
            pwd = SPUtil.getInstance(this).getSettingParam("user_password_wechat", "");
        }
        String name = user; // 用户名
        String psw = pwd; // 密码
        FunSDK.SysGetDevList(mUserId, name, psw, 0); // 获取设备列表
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("zyy------", "google could message");
        String s = packetData(remoteMessage);
        MpsClient.OnRecvAlarmJsonData(mUserId, s, 0);
    }

    /**
     * Builds a flat JSON object with each key and value quoted and escaped by fastjson, and commas
     * only between entries, e.g. {a=1, b=x} becomes {"a":"1","b":"x"}. Entry order follows the
     * map's iteration order, and a null map yields an empty string.
     */
    private String packetData(RemoteMessage remoteMessage) {
        StringBuilder s = new StringBuilder();
        if (remoteMessage.getData() != null) {
            s.append("{");
            Map<String, String> data = remoteMessage.getData();
            Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                s.append(JSON.toJSONString(entry.getKey()));
                s.append(":");
                s.append(JSON.toJSONString(entry.getValue()));
                if (iterator.hasNext()) {
                    s.append(",");
                }
            }
            s.append("}");
        }
        return s.toString();
    }

    /**
     * Synchronized, so concurrent callers start the ring one at a time on this service.
     */
    public synchronized void playSound(Context context) {
        AlarmRingManager.getInstance(context).play();
    }


    /**
     * Example: devId "abc", id "12" and start time "t" give
     * PATH_PHOTO_TEMP/abc_12_t_1_alarm_temp.jpg, passed to the picture viewer as its image path.
     */
    String getAlarmPath(AlarmInfo info, String devId) {
        return MyApplication.PATH_PHOTO_TEMP + File.separator + devId + "_" + info.getId() + "_" + info.getStartTime() + "_1" + "_alarm_temp.jpg";
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5000: {
                // Hands the SDK's raw payload to DataCenter, which fills the device list requested
                // in onLogin.
                DataCenter.Instance().UpdateData(ex.pData);
            }
            break;
            // These three result codes share one handler; ex.str carries the device serial and
            // ex.pData the alarm text.
            case 6007:
            case 6008:
            case 6015: {

                String title = "";
                String sn = ex.str;
                SDBDeviceInfo info = DataCenter.Instance().GetDBDeviceInfo2(sn);
                // Notifies only for a non-empty, well-formed serial of a device DataCenter knows,
                // whose "device_push_" + serial setting is on; that setting is read with true as
                // its default.
                if (!XUtils.isEmpty(sn) && XUtils.isSn(sn) && info != null && SPUtil.getInstance(MyFireBaseMessagingService.this).getSettingParam("device_push_" + sn, true)) {
                    Intent openIntent = new Intent();
                    builder = new Notification.Builder(getApplication());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        builder.setChannelId(XUtils.getPackageName(this));
                    }


                    ComponentName cName = null;


                    System.out.println("alarm-->" + G.ToString(ex.pData));
                    AlarmInfo alarm = new AlarmInfo();
                    alarm.onParse(G.ToString(ex.pData));


                    com.xm.device.idr.define.Log.callLog("报警_" + info + "  " + info.st_7_nType + "  " + alarm.getEvent() + "  " + alarm.getPic());
                    // IDRMsgPushModel gets the first chance; a non-empty title means it handled
                    // this device type and event, and the alarm then opens AlarmMessActivity with
                    // that title.
                    String temptitle = IDRMsgPushModel.msgHandle(MyFireBaseMessagingService.this, sn, info.st_7_nType, alarm.getEvent(), alarm.getPic(), Long.parseLong(alarm.getId()), alarm.getStartTime());
                    if (!temptitle.equals("")) {
                        title = temptitle;
                        builder.setContentText(G.ToStringByHtml(info.st_1_Devname) + "(" + ex.str + ")");
                        openIntent.setClass(MyFireBaseMessagingService.this, AlarmMessActivity.class);
                        cName = new ComponentName(getPackageName(), AlarmMessActivity.class.getName());
                    } else {
                        // Alarms with link-center data come from sub-devices; the default target
                        // is AlarmDetectionMsg, and events other than the two handled below keep
                        // an empty title and no content text.
                        if (alarm.getLinkCenterExt() != null) {
                            cName = new ComponentName(getPackageName(), AlarmDetectionMsg.class.getName());
                            String subSn = alarm.getLinkCenterExt().getSubSn();
                            openIntent.putExtra("subSn", subSn);
                            if (alarm.getEvent().equals("433Alarm")) {
                                title = alarm.getEvent();
                                builder.setContentText(alarm.getPushMsg());
                                openIntent.setClass(MyFireBaseMessagingService.this, AlarmDetectionMsg.class);
                                cName = new ComponentName(getPackageName(), AlarmDetectionMsg.class.getName());
                                // Counts pushes per sensor under "sensor_push" + serial + subSn,
                                // e.g. 2 becomes 3, then broadcasts "SensorBroadcast" so listeners
                                // can reread the count.
                                int count = SPUtil.getInstance(MyFireBaseMessagingService.this).getSettingParam("sensor_push" + sn + subSn, 0);
                                SPUtil.getInstance(MyFireBaseMessagingService.this).setSettingParam("sensor_push" + sn + subSn, count + 1);
                                Intent intent = new Intent("SensorBroadcast");
                                sendBroadcast(intent);
                            } else if (alarm.getEvent().equals("DoorLockNotify") || alarm.getEvent().equals("DoorLockAlarm")) {
                                // Notify events get the notice title and msgType 0; alarm events
                                // get the exception title and msgType 1.
                                title = FunSDK.TS(alarm.getEvent().equals("DoorLockNotify") ? "Notice_Message_2" : "Exception_Message");
                                builder.setContentText(DoorLockMsgActivity.getTitleByInfo(alarm.getLinkCenterExt()));
                                openIntent.setClass(MyFireBaseMessagingService.this, DoorLockMsgActivity.class);
                                if (alarm.getEvent().equals("DoorLockNotify"))
                                    openIntent.putExtra("msgType", 0);
                                if (alarm.getEvent().equals("DoorLockAlarm"))
                                    openIntent.putExtra("msgType", 1);
                                cName = new ComponentName(getPackageName(), DoorLockMsgActivity.class.getName());
                            }
                        } else if (alarm.getEvent() == null || "VideoMotion".equals(alarm.getEvent())) {
                            title = FunSDK.TS("Video_Motion");
                            builder.setContentText(G.ToStringByHtml(info.st_1_Devname) + "(" + ex.str + ")");
                            openIntent.setClass(MyFireBaseMessagingService.this, AlarmPicViewActivity.class);
                            cName = new ComponentName(getPackageName(), AlarmPicViewActivity.class.getName());
                            // The picture viewer receives a one-item alarm list plus the temp path
                            // where that alarm's image is expected.
                            List<AlarmInfo> infos = new ArrayList<>();
                            infos.add(alarm);
                            String path = getAlarmPath(alarm, sn);
                            openIntent.putExtra("path", path);
                            openIntent.putExtra("devId", sn);
                            openIntent.putExtra("alarm", (Serializable) infos);
                        } else {
                            // Any other event gets the generic alarm title and opens the message
                            // list.
                            title = FunSDK.TS("ON_AlarmCb");
                            openIntent.setClass(MyFireBaseMessagingService.this, AlarmMessActivity.class);
                            cName = new ComponentName(getPackageName(), AlarmMessActivity.class.getName());
                        }

                    }

                    builder.setAutoCancel(true);
                    builder.setContentTitle(title);
                    builder.setSmallIcon(R.drawable.logo);
                    builder.setWhen(System.currentTimeMillis());
                    // Sound is left out of the defaults because the ring is played separately
                    // through AlarmRingManager below.
                    builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
                    builder.setTicker(title);

                    // When the app reports running state 300, the intent gets launcher action and
                    // category with task flags, so tapping starts or reorders the app's task
                    // instead of adding a bare activity.
                    if (SPUtil.ApplicationRunningState(getApplication()) == 300) {

                        openIntent.setAction("android.intent.action.MAIN");
                        openIntent.addCategory("android.intent.category.LAUNCHER");
                        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                    openIntent.putExtra("push_notice", true);

                    openIntent.putExtra("sn_val", ex.str);
                    openIntent.putExtra("channel_val", -1);
                    openIntent.putExtra("devType", info.st_7_nType);
                    // The component set here decides the target; each branch sets it to the class
                    // it chose.
                    openIntent.setComponent(cName);

                    Intent deleteIntent = new Intent(this, NotificationClick.class);
                    // A random request code keeps each PendingIntent distinct, so
                    // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
                    // notification.
                    PendingIntent delete_intent = PendingIntent.getBroadcast(this, UUID.randomUUID().hashCode(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                    builder.setDeleteIntent(delete_intent);

                    PendingIntent contentIntent = PendingIntent.getActivity(MyFireBaseMessagingService.this, UUID.randomUUID().hashCode(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setContentIntent(contentIntent);

                    // The fixed id 1 makes each new alarm replace the notification shown before
                    // it.
                    manager.notify(1, builder.build());

                    // A LocalAlarm whose device has the call screen open stops the ring; every
                    // other alarm starts it.
                    if (("LocalAlarm".equals(alarm.getEvent()) && IDRMsgPushModel.isOpenCallUI(MyFireBaseMessagingService.this, sn))) {
                        AlarmRingManager.getInstance(getApplicationContext()).stopPlay();
                    } else {
                        playSound(MyFireBaseMessagingService.this);
                    }

                } else {
                    // Logs the serial of an alarm that failed the push checks.
                    com.xm.device.idr.define.Log.callLog("报警_不推送" + sn);
                }


            }
            break;
            default:
                break;

        }
        // Returns 0 for every message code, handled or not.
        return 0;
    }
}
