/*
 * Checks that an alarm can bring the app up over the locked screen. setUp clears the ScreenManager
 * singleton, logs in once, starts AlarmPushService and turns the screen off. alarm() broadcasts
 * action.pushMsg carrying a motion alarm in JSON for the test camera. With is_auto_pop_app set to
 * 1, LiveActivity is started; it starts the welcome page, holds a wake lock, then finishes on
 * ACTION_USER_PRESENT and releases the lock. Without the setting only the notification shows.
 */
package com.sydevia.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.alibaba.fastjson.JSONObject;
import com.mobile.utils.SPUtil;
import com.sydevia.activity.LiveActivity;
import com.sydevia.activity.WelcomePageActivity;
import com.sydevia.service.AlarmPushService;
import com.xm.csee.AppRobot;
import com.xm.csee.MyFireBaseMessagingServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import static com.xm.csee.MyFireBaseMessagingServiceTest.CAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An alarm pops the app up over the lock screen when the user chose so. */
@RunWith(RobolectricTestRunner.class)
public class ScreenManagerTest {
    private Application app;

    @Before
    public void setUp() {
        AppRobot.reset();
        // gDefualt is static, so it is cleared to keep a manager left by an earlier test from
        // carrying over.
        ScreenManager.gDefualt = null;
        MyFireBaseMessagingServiceTest.loggedInOnce();
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(AlarmPushService.class).create().startCommand(0, 1);
        AppRobot.idle(1);
        // The phone is locked with its screen off.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
    }

    /** An alarm message the push receivers hand to the app. */
    private void alarm() {
        JSONObject a = new JSONObject();
        a.put("SerialNo", CAM);
        a.put("Event", "VideoMotion");
        a.put("StartTime", MyFireBaseMessagingServiceTest.now());
        app.sendBroadcast(new Intent("action.pushMsg").putExtra("content", a.toJSONString()));
        AppRobot.idle(1);
    }

    @Test
    public void alarmWakesTheLockedPhoneIntoTheAppUntilUnlocked() {
        SPUtil.getInstance(app).setSettingParam("is_auto_pop_app", 1);
        alarm();
        Intent pop = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), pop.getComponent().getClassName());

        Activity live = Robolectric.buildActivity(LiveActivity.class, pop).setup().get();
        // The popped-up LiveActivity starts the welcome page and stays alive under it while it
        // holds a wake lock.
        assertEquals(WelcomePageActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
        assertFalse(live.isFinishing());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The user unlocks the phone.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppRobot.idle(1);
        // Unlocking the phone finishes LiveActivity and releases the wake lock it held.
        assertTrue(live.isFinishing());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void withoutThePopUpSettingOnlyTheNotificationShows() {
        alarm();
        assertNotNull(MyFireBaseMessagingServiceTest.shown());
        // The setting was never stored, so the alarm only posts a notification and starts no
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
