package com.sydevia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lib.sim.AlarmHost;
import com.mobile.main.DataCenter;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.activity.WelcomePageActivity;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.devset.AlarmPicViewActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** End to end: an alarm push that started the app opens its alarm once the device list is shown. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String CAM = "1a2b3c4d5e6f0001";

    @Before
    public void setUp() {
        AppRobot.reset();
        DataCenter.Instance().setLoginSType(0);
        DataCenter.Instance().mToBeTreatedPushMsg = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** The app is started from an alarm notification; the user logs in. */
    private static Activity launchFromPush(String sn, String id, String time) {
        Intent push = AppRobot.intent(WelcomePageActivity.class).setAction("xm.intent.action.Push")
                .putExtra("alarmSn", sn).putExtra("alarmId", id)
                .putExtra("alarmEvent", "VideoMotion").putExtra("alarmTime", time);
        Activity welcome = AppRobot.start(WelcomePageActivity.class, push);
        AppRobot.idle(3);
        assertEquals(LoginPageActivity.class.getName(), AppRobot.nextIntent(welcome).getComponent().getClassName());
        MainActivity main = AppRobot.loginDemo();
        assertNull(DataCenter.Instance().mToBeTreatedPushMsg);
        return main;
    }

    @Test
    public void pushThatStartedTheAppOpensItsAlarmPicture() {
        JSONObject alarm = AlarmHost.alarms(CAM).get(0);
        Activity main = launchFromPush(CAM, alarm.getString("ID"), alarm.getString("StartTime"));

        Intent it = AppRobot.nextIntent(main);
        assertEquals(AlarmPicViewActivity.class.getName(), it.getComponent().getClassName());
        AlarmPicViewActivity view = AppRobot.start(AlarmPicViewActivity.class, it);
        AppRobot.idle(2);
        assertEquals(View.GONE, view.findViewById(R.id.pb_qrcode).getVisibility());
        assertEquals(CAM, DataCenter.Instance().strOptDevID);
    }

    @Test
    public void pushWithoutAlarmOpensTheListAndWhileRunningAStrangerDeviceOpensNothing() {
        Activity main = launchFromPush(CAM, null, null);
        assertEquals(AlarmMessActivity.class.getName(), AppRobot.nextIntent(main).getComponent().getClassName());

        // The app is running: a push goes straight to the home screen; one of a device the
        // account does not hold opens nothing.
        assertEquals(AlarmMessActivity.class.getName(), warmPush(main, CAM).getComponent().getClassName());
        assertNull(warmPush(main, "1a2b3c4d5e6f0005"));
    }

    private static Intent warmPush(Activity main, String sn) {
        Activity welcome = AppRobot.start(WelcomePageActivity.class, AppRobot.intent(WelcomePageActivity.class)
                .setAction("xm.intent.action.Push").putExtra("alarmSn", sn));
        AppRobot.idle(1);
        assertTrue(welcome.isFinishing());
        return AppRobot.nextIntent(main);
    }
}
