/*
 * Keeps alarm pushes running for an account login. onCreate sets up the SDK user, the push
 * manager, the notification channel and the broadcast receiver. onStartCommand stops for other
 * login types; otherwise it initialises the push with the stored credentials and token. It then
 * links devices at once, or after the device list arrives as message 5000. Push results reach
 * OnFunSDKResult: 6000 can switch the push type, while 6007, 6008 and 6015 carry alarms that
 * onAlarm turns into a notification, a ring and possibly a screen pop-up.
 */
package com.sydevia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.SMCInitInfo;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.devset.AlarmPicViewActivity;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.manager.AlarmRingManager;
import com.sydevia.manager.ScreenManager;
import com.sydevia.manager.XMPushManager;
import com.sydevia.receiver.HuaweiPushRevicer;
import com.xm.csee.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Alarm pushes of the logged-in account: registers the phone with the alarm push server, links
 * every device whose push is on ("device_push_<sn>", on by default) and turns the alarm messages
 * that arrive (broadcast "action.pushMsg" of the push receivers) into notifications.
 * Push type (DataCenter.mPushType): 1 the vendor's own push only, 2 with Google push as well.
 */
public class AlarmPushService extends Service implements IFunSDKResult {
    /** Error of a link when the phone cannot use Google push. */
    public static final int ERROR_GOOGLE_PUSH = -221202;

    /**
     * SDK user id from RegUser, used for the device-list request and released in onDestroy.
     */
    private int mUserId;
    private XMPushManager mPushManager;
    private NotificationManager mNotificationManager;

    /**
     * Forwards the "content" extra to the push manager and ignores broadcasts without it.
     * mPushManager is set in onCreate before this receiver is registered.
     */
    private final BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra("content");
            if (content != null) {
                mPushManager.recvAlarmJsonData(content, 0);
            }
        }
    };

    /** Google push can not be used on this phone: alarms come by the vendor's push alone. */
    public static void closeGooglePush(Context context) {
        // Stored so that the next initPush picks type 1. mPushType is also set now for code that
        // reads it in the meantime.
        SPUtil.getInstance(context).setSettingParam("is_support_google_push", false);
        DataCenter.Instance().mPushType = 1;
        // Only a running service is started again. The new onStartCommand re-runs initPush, which
        // now reads the stored false.
        if (XUtils.isServiceRunning(context, AlarmPushService.class.getName())) {
            context.startService(new Intent(context, AlarmPushService.class));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mUserId = FunSDK.RegUser(this);
        mPushManager = new XMPushManager(this, this);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only on API 26+. The channel id is the package name, and onAlarm sets the
        // same id on each notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(XUtils.getPackageName(this),
                    "CSeeChannel", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Registered here and unregistered in onDestroy, so the pair matches the service's
        // lifetime.
        registerReceiver(mPushReceiver, new IntentFilter(HuaweiPushRevicer.ACTION_PUSH_MSG));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only login types 1 and 5 go on.
        int loginType = DataCenter.Instance().getLoginSType(this);
        if (loginType != 1 && loginType != 5) {
            // Visitor and direct (AP) logins have no account to push to.
            stopSelf();
            // Not sticky, so the system does not recreate a service that has stopped itself.
            return START_NOT_STICKY;
        }
        initPush(loginType);
        // With no devices loaded yet, the list is fetched first, and linking waits for case 5000.
        if (DataCenter.Instance().GetDevList().isEmpty()) {
            // Started at boot: the account's devices are fetched first (5000).
            FunSDK.SysGetDevList(mUserId, user(loginType), password(loginType), 0);
        } else {
            linkDevices();
        }
        // Sticky: if killed, the service may be restarted, and each start re-runs initPush and the
        // linking.
        return START_STICKY;
    }

    private String user(int loginType) {
        // Login type 5 reads its own pair of keys. A missing value gives an empty string.
        return SPUtil.getInstance(this).getSettingParam(loginType == 5 ? "user_username_wechat" : "user_username", "");
    }

    private String password(int loginType) {
        return SPUtil.getInstance(this).getSettingParam(loginType == 5 ? "user_password_wechat" : "user_password", "");
    }

    private void initPush(int loginType) {
        // The token comes from the receiver's static token first, then the saved one, and as a
        // last resort a new random UUID that is saved for later starts.
        String token = HuaweiPushRevicer.token;
        if (XUtils.isEmpty(token)) {
            // The phone's own id on the vendor's push, made once.
            token = SPUtil.getInstance(this).getSettingParam("push_token", "");
            if (XUtils.isEmpty(token)) {
                token = UUID.randomUUID().toString();
                SPUtil.getInstance(this).setSettingParam("push_token", token);
            }
        }
        SMCInitInfo info = new SMCInitInfo();
        G.SetValue(info.st_0_user, user(loginType));
        G.SetValue(info.st_1_password, password(loginType));
        G.SetValue(info.st_2_token, token);
        // The setting defaults to true, so the push type is 2 until closeGooglePush stores false.
        DataCenter.Instance().mPushType = SPUtil.getInstance(this).getSettingParam("is_support_google_push", true) ? 2 : 1;
        mPushManager.initFunSDKPush(info, DataCenter.Instance().mPushType);
    }

    private void linkDevices() {
        for (SDBDeviceInfo info : DataCenter.Instance().GetDevList()) {
            String sn = G.ToString(info.st_0_Devmac);
            // A device is linked unless its push was explicitly turned off.
            if (SPUtil.getInstance(this).getSettingParam("device_push_" + sn, true)) {
                mPushManager.linkAlarm(sn, G.ToStringByHtml(info.st_1_Devname), 0);
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5000:
                if (msg.arg1 >= 0) {
                    // If the device-list request fails, nothing is linked until the service is
                    // started again.
                    DataCenter.Instance().UpdateData(ex.pData);
                    linkDevices();
                }
                break;
            case 6000:
                // Only this error on 6000 drops the push to type 1. Other 6000 results are
                // ignored.
                if (msg.arg1 == ERROR_GOOGLE_PUSH) {
                    closeGooglePush(this);
                }
                break;
            case 6007:
            case 6008:
            case 6015:
                // In these messages, ex.str carries the serial number and pData the alarm JSON.
                if (msg.arg1 >= 0 && ex.pData != null) {
                    onAlarm(ex.str, G.ToString(ex.pData));
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /** A notification of the alarm; a tap opens its picture, or the device's alarm list. */
    private void onAlarm(String sn, String json) {
        SDBDeviceInfo dev = DataCenter.Instance().GetDBDeviceInfo2(sn);
        // The alarm is dropped when the serial is invalid, the device is not in the list, or its
        // push was turned off after linking.
        if (!XUtils.isSn(sn) || dev == null || !SPUtil.getInstance(this).getSettingParam("device_push_" + sn, true)) {
            return;
        }
        AlarmInfo alarm = new AlarmInfo();
        alarm.onParse(json);
        Intent it = new Intent();
        String title;
        // A missing event is handled as motion. The picture path is
        // PATH_PHOTO_TEMP/<sn>_<id>_<startTime>_1_alarm_temp.jpg.
        if (alarm.getEvent() == null || "VideoMotion".equals(alarm.getEvent())) {
            title = FunSDK.TS("Video_Motion");
            List<AlarmInfo> alarms = new ArrayList<AlarmInfo>();
            alarms.add(alarm);
            it.setClass(this, AlarmPicViewActivity.class);
            it.putExtra("path", MyApplication.PATH_PHOTO_TEMP + File.separator + sn + "_" + alarm.getId() + "_"
                    + alarm.getStartTime() + "_1" + "_alarm_temp.jpg");
            it.putExtra("alarm", (Serializable) alarms);
            it.putExtra("devId", sn);
        } else {
            title = FunSDK.TS("ON_AlarmCb");
            it.setClass(this, AlarmMessActivity.class);
        }
        it.putExtra("push_notice", true);
        it.putExtra("sn_val", sn);
        // -1 is passed as the channel.
        it.putExtra("channel_val", -1);
        it.putExtra("devType", dev.st_7_nType);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(XUtils.getPackageName(this));
        }
        // A random request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not rewrite the extras of an earlier one.
        builder.setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(G.ToStringByHtml(dev.st_1_Devname) + "(" + sn + ")")
                .setSmallIcon(R.drawable.logo)
                .setWhen(System.currentTimeMillis())
                .setTicker(title)
                .setContentIntent(PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), it,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setDeleteIntent(PendingIntent.getBroadcast(this, UUID.randomUUID().hashCode(),
                        new Intent(this, NotificationClick.class), PendingIntent.FLAG_IMMUTABLE));
        // The fixed id 1 means a new alarm replaces the notification already shown instead of
        // adding another.
        mNotificationManager.notify(1, builder.build());
        AlarmRingManager.getInstance(this).play();
        // Pops the app up over the lock screen when the user chose so.
        ScreenManager.getInstance(this).startActivity();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered and the SDK user released before the superclass tears down.
        unregisterReceiver(mPushReceiver);
        FunSDK.UnRegUser(mUserId);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service offers no binding and is used only through start.
        return null;
    }
}
