/*
 * Delivers Firebase pushes to the messaging service and checks the notification it posts, where
 * its tap leads and what the app stores. setUp resets the world and saves the demo account's login
 * while clearing the in-memory device list, so the service must load the devices itself before it
 * can name one. push() builds the intent as Firebase would, with each data pair as a string extra,
 * starts the service once and idles the looper for a second. shown() reads notification id 1, and
 * tap() reads the intent saved in its content PendingIntent. The helpers are public and static, so
 * other test classes can call them.
 */
package com.xm.csee;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lib.sim.AlarmHost;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.sydevia.activity.AlarmDetectionMsg;
import com.sydevia.devset.AlarmPicViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A Firebase push becomes an alarm notification that opens the alarm. */
@RunWith(RobolectricTestRunner.class)
public class MyFireBaseMessagingServiceTest {
    public static final String CAM = "1a2b3c4d5e6f0001";

    @Before
    public void setUp() {
        AppRobot.reset();
        loggedInOnce();
    }

    /** The app was logged in with the demo account once, then closed. */
    public static void loggedInOnce() {
        DataCenter.Instance().setLoginSType(0);
        // With the list empty, the device name in the notification can only come from a fresh
        // load.
        DataCenter.Instance().GetDevList().clear();
        Context app = RuntimeEnvironment.getApplication();
        // These saved settings are what the service has to log in with; the last test overwrites
        // the password so that the load fails.
        SPUtil.getInstance(app).setSettingParam("last_login_type", 1);
        SPUtil.getInstance(app).setSettingParam("user_username", "demo");
        SPUtil.getInstance(app).setSettingParam("user_password", "demo1234");
    }

    public static String now() {
        // Second precision, the form StartTime carries; Locale.US keeps the digits ASCII whatever
        // the default locale is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Delivers a push with these data pairs the way Firebase starts the service. */
    public static void push(String... data) {
        Intent it = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setClass(RuntimeEnvironment.getApplication(), MyFireBaseMessagingService.class);
        // data holds key, value, key, value; an odd count fails on data[i + 1] with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < data.length; i += 2) {
            it.putExtra(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyFireBaseMessagingService.class, it).create().startCommand(0, 1);
        AppRobot.idle(1);
    }

    public static Notification shown() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing was posted under id 1, which the tests expecting no
        // notification rely on.
        return shadowOf(nm).getNotification(1);
    }

    public static Intent tap(Notification n) {
        // Reads the intent the PendingIntent would start, without starting it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void motionPushShowsANotificationThatOpensItsPicture() {
        String at = now();
        push("SerialNo", CAM, "Event", "VideoMotion", "StartTime", at, "PicSize", "40000");

        Notification n = shown();
        assertEquals("Motion detected", shadowOf(n).getContentTitle().toString());
        assertEquals("Living Room(" + CAM + ")", shadowOf(n).getContentText().toString());
        // The server keeps the alarm; the app fetched the account's devices to name it.
        assertEquals(at, AlarmHost.alarms(CAM).get(0).getString("StartTime"));
        // Four entries after the push show that the account's devices were loaded into the list
        // that setUp emptied.
        assertEquals(4, DataCenter.Instance().GetDevList().size());

        Intent it = tap(n);
        assertEquals(AlarmPicViewActivity.class.getName(), it.getComponent().getClassName());
        AlarmPicViewActivity view = AppRobot.start(AlarmPicViewActivity.class, it);
        AppRobot.idle(2);
        // The progress bar gone after two looper seconds means the picture download has ended.
        assertEquals(View.GONE, view.findViewById(R.id.pb_qrcode).getVisibility());
        String id = AlarmHost.alarms(CAM).get(0).getString("ID");
        // The expected name is folder, serial, alarm id and start time; the next line turns spaces
        // and colons into underscores, so a time of the form yyyy-MM-dd HH:mm:ss ends as
        // yyyy-MM-dd_HH_mm_ss.
        String saved = MyApplication.PATH_PUSH_DOWNLOAD_PHOTO + File.separator + CAM + "_" + id + "_" + at + ".jpg";
        assertTrue(new File(saved.replace(" ", "_").replace(":", "_")).length() > 0);
    }

    @Test
    public void pushOfASwitchedOffDeviceShowsNothing() {
        // The user switched the camera's push off.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("device_push_" + CAM, false);
        push("SerialNo", CAM, "Event", "VideoMotion", "StartTime", now());
        assertNull(shown());
    }

    @Test
    public void sensorPushCountsAndOpensTheSensorAlarms() {
        // Push data values are strings: the sensor's part travels as an object in single quotes.
        push("SerialNo", CAM, "Event", "433Alarm", "StartTime", now(), "PushMsg", "Window opened",
                "LinkCenterExt", "{'SubSn':'0a01','MsgType':'Door'}");
        Notification n = shown();
        assertEquals("433Alarm", shadowOf(n).getContentTitle().toString());
        assertEquals("Window opened", shadowOf(n).getContentText().toString());
        // The counter under "sensor_push" + serial + SubSn goes from its default 0 to 1 for this
        // single push.
        assertEquals(1, SPUtil.getInstance(RuntimeEnvironment.getApplication()).getSettingParam("sensor_push" + CAM + "0a01", 0));
        Intent it = tap(n);
        assertEquals(AlarmDetectionMsg.class.getName(), it.getComponent().getClassName());
        // The tap opens the sensor alarm list for the sub-device named in LinkCenterExt.
        assertEquals("0a01", it.getStringExtra("subSn"));
    }

    @Test
    public void aPushTextWithQuotesAndLineBreaksIsShownAsSent() {
        push("SerialNo", CAM, "Event", "433Alarm", "StartTime", now(), "PushMsg", "\"Front\" window\nopened",
                "LinkCenterExt", "{'SubSn':'0a01','MsgType':'Door'}");
        // The quotes and the line break reach the notification text unchanged.
        assertEquals("\"Front\" window\nopened", shadowOf(shown()).getContentText().toString());
    }

    @Test
    public void aPushBeforeTheDeviceListHasLoadedShowsNothing() {
        // The password was changed on another phone, so the device list does not load.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("user_password", "old-password");
        push("SerialNo", CAM, "Event", "VideoMotion", "StartTime", now());
        assertNull(shown());
    }
}
