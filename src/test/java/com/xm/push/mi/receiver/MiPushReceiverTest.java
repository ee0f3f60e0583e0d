/*
 * Robolectric tests that broadcast a push receive intent carrying an alarm as JSON and check
 * whether AlarmPushService shows a notification for it. setUp reuses the logged-in state and
 * helpers of MyFireBaseMessagingServiceTest, and it starts the alarm service before any delivery.
 * deliver() builds a VideoMotion alarm for camera CAM stamped with the current time and sends it
 * with the given pass_through flag. With flag 1 the alarm becomes a motion notification whose tap
 * opens AlarmPicViewActivity for CAM; with 0 no notification appears.
 */
package com.xm.push.mi.receiver;

import android.app.Notification;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.sydevia.devset.AlarmPicViewActivity;
import com.sydevia.service.AlarmPushService;
import com.xm.csee.AppRobot;
import com.xm.csee.MyFireBaseMessagingServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.xm.csee.MyFireBaseMessagingServiceTest.CAM;
import static com.xm.csee.MyFireBaseMessagingServiceTest.shown;
import static com.xm.csee.MyFireBaseMessagingServiceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** A Xiaomi pass-through push reaches the alarm service, which shows the alarm. */
@RunWith(RobolectricTestRunner.class)
public class MiPushReceiverTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        MyFireBaseMessagingServiceTest.loggedInOnce();
        // The alarm service is created and started ahead of any broadcast, so it is already
        // running when deliver() sends one.
        Robolectric.buildService(AlarmPushService.class).create().startCommand(0, 1);
        AppRobot.idle(1);
    }

    private static void deliver(int passThrough) {
        JSONObject alarm = new JSONObject();
        alarm.put("SerialNo", CAM);
        alarm.put("Event", "VideoMotion");
        alarm.put("StartTime", MyFireBaseMessagingServiceTest.now());
        alarm.put("PicSize", 30000);
        // The alarm travels as a JSON string in the content extra, and pass_through selects
        // whether it counts as a pass-through message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE")
                .putExtra("pass_through", passThrough).putExtra("content", alarm.toJSONString()));
        AppRobot.idle(1);
    }

    @Test
    public void passThroughMessageBecomesAnAlarmNotification() {
        deliver(1);
        Notification n = shown();
        assertEquals("Motion detected", org.robolectric.Shadows.shadowOf(n).getContentTitle().toString());
        Intent it = tap(n);
        assertEquals(AlarmPicViewActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(CAM, it.getStringExtra("devId"));
    }

    @Test
    public void clickedNotificationMessageIsNotAnAlarm() {
        // pass_through 0 marks a notification message that the user clicked, and the test expects
        // it to yield no alarm notification at all.
        deliver(0);
        assertNull(shown());
    }
}
