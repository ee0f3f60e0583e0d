/*
 * Robolectric tests that feed door-bell pushes into the Firebase messaging service and check which
 * screen, if any, the app starts from them. setUp logs in the demo account and empties the queue
 * of started activities, so push() sees only an activity that the push itself launches; push()
 * returns that intent, or null when the push started nothing. The first test follows a ring from
 * the call screen, through answering, to the stored call record. The second checks that a PIR push
 * starts nothing, and that neither does a ring once the call screen is switched off for the bell.
 */
package com.xm.device.idr.ui;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.sydevia.activity.MonitorActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.MyFireBaseMessagingService;
import com.xm.csee.R;
import com.xm.device.idr.model.IDRCallRecordModel;
import com.xm.device.idr.model.IDRMsgPushModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A door-bell call push opens the incoming call screen. */
@RunWith(RobolectricTestRunner.class)
public class IDRVisitorActivityTest {
    private static final String BELL = "1a2b3c4d5e6f0002";
    private Application app;

    @Before
    public void setUp() {
        AppRobot.reset();
        app = RuntimeEnvironment.getApplication();
        AppRobot.loginDemo();
        // getNextStartedActivity removes each intent it returns, so the empty loop drains the
        // queue. Without this, push() could return a screen that the login started, and the null
        // checks in the second test would fail.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the login opened are not part of this job
        }
    }

    /** The push service delivers a message of the alarm server, as Firebase does. */
    private Intent push(String event) {
        // The Firebase messaging action and an explicit class target address the intent to the
        // app's own service; the extras carry the bell's serial number, the event type and a start
        // time that the first test later expects to see on screen and in the record.
        Intent msg = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, MyFireBaseMessagingService.class)
                .putExtra("SerialNumber", BELL).putExtra("Event", event).putExtra("StartTime", "2024-05-06 10:15:02");
        // The message reaches the service by creating it and passing the intent to onStartCommand,
        // with flags 0 and start id 1; no Firebase runtime is involved.
        Robolectric.buildService(MyFireBaseMessagingService.class, msg).create().startCommand(0, 1);
        AppRobot.idle(1);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aRingPushOpensTheCallScreenAndAnsweringShowsTheBell() throws InterruptedException {
        Intent call = push(IDRMsgPushModel.TYPE_LOCAL_ALARM);
        assertEquals(IDRVisitorActivity.class.getName(), call.getComponent().getClassName());
        IDRVisitorActivity visitor = AppRobot.start(IDRVisitorActivity.class, call);
        assertEquals("Front Door Bell", ((TextView) visitor.findViewById(R.id.visitor_dev_name)).getText().toString());
        assertEquals("2024-05-06 10:15:02", ((TextView) visitor.findViewById(R.id.visitor_time)).getText().toString());

        visitor.findViewById(R.id.visitor_answer).performClick();
        assertEquals(MonitorActivity.class.getName(), AppRobot.nextIntent(visitor).getComponent().getClassName());
        // The call record is checked by polling rather than at once: up to 400 tries of 50 ms,
        // about 20 s, until the bell's received-call list is non-empty. If it stays empty, get(0)
        // below throws.
        for (int i = 0; i < 400 && IDRCallRecordModel.getReceivedCalls(app, BELL, "").isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("2024-05-06 10:15:02", IDRCallRecordModel.getReceivedCalls(app, BELL, "").get(0).getTime());
    }

    @Test
    public void onlyCallsOpenTheScreenAndOnlyWhenTheUserWantsThem() {
        // someone passing by is a message, not a call
        assertNull(push(IDRMsgPushModel.TYPE_PIR_ALARM));
        IDRMsgPushModel.setOpenCallUI(app, BELL, false);
        assertNull(push(IDRMsgPushModel.TYPE_LOCAL_ALARM));
    }
}
