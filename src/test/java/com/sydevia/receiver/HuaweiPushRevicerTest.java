/*
 * Push-vendor receiver test. A REGISTRATION broadcast carries device_token, and a later service
 * start registers that token with the alarm host. A RECEIVE broadcast whose msg_data holds the
 * UTF-8 bytes of an alarm JSON posts a notification. A CLICK broadcast with pushNotifyId clears
 * it. The static token is reset in setUp.
 */
package com.sydevia.receiver;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lib.sim.AlarmHost;
import com.sydevia.service.AlarmPushService;
import com.xm.csee.AppRobot;
import com.xm.csee.MyFireBaseMessagingServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import static com.xm.csee.MyFireBaseMessagingServiceTest.CAM;
import static com.xm.csee.MyFireBaseMessagingServiceTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Huawei push: its token registers the phone, its messages become alarms, a click clears the notification. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiPushRevicerTest {
    private Application app;

    @Before
    public void setUp() {
        AppRobot.reset();
        // The receiver's token is static, so it is cleared to keep a token from another test from
        // satisfying the check below.
        HuaweiPushRevicer.token = null;
        MyFireBaseMessagingServiceTest.loggedInOnce();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tokenRegistersThePhoneAndMessagesShowAsAlarms() {
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION").putExtra("device_token", "hw-token-1"));
        AppRobot.idle(1);
        // The service starts after the registration broadcast, so the token the receiver kept is
        // the one it registers.
        Robolectric.buildService(AlarmPushService.class).create().startCommand(0, 1);
        AppRobot.idle(1);
        assertEquals("hw-token-1", AlarmHost.token());

        JSONObject alarm = new JSONObject();
        alarm.put("SerialNo", CAM);
        alarm.put("Event", "VideoMotion");
        alarm.put("StartTime", MyFireBaseMessagingServiceTest.now());
        // The payload is sent as a byte array encoded in UTF-8, not as a string extra.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE")
                .putExtra("msg_data", alarm.toJSONString().getBytes(StandardCharsets.UTF_8)));
        AppRobot.idle(1);
        assertNotNull(shown());

        // The user opens the notification: it goes away.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.CLICK").putExtra("pushNotifyId", 1));
        AppRobot.idle(1);
        assertNull(shown());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification count of 0 confirms that the click removed the alarm notification from
        // the manager.
        assertEquals(0, shadowOf(nm).size());
    }
}
