/*
 * Walks from the settings hub to the notification settings and on to the push manager, which lists
 * five open types with Password as row 1. A row tap asks for the editor for a result, and the test
 * builds that editor itself from the recorded intent. It turns the push switch on, saves and
 * checks MessagePushEnable on the lock's users. It then hands the result back to the list, tears
 * the editor down and reopens it to see the switch come back on.
 */
package com.sydevia.devset.doorlock.pushmanager;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.sydevia.devset.doorlock.LockRobot;
import com.ui.controls.ListSelectItem;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Which lock users' openings are pushed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class PushManagerActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void aUsersOpeningsArePushedOnceSwitchedOn() {
        Activity notice = AppRobot.open(LockRobot.openHub(), R.id.alarm_set);
        PushManagerActivity users = (PushManagerActivity) AppRobot.open(notice, R.id.push_manager);
        ListView list = users.findViewById(R.id.doorlock_push_mananger_lv);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Password", ((TextView) list.getChildAt(1).findViewById(R.id.open_door_type_tv)).getText().toString());
        list.performItemClick(list.getChildAt(1), 1, 0);

        // Robolectric only records the request; buildActivity(...).setup() then runs the editor
        // through create, start and resume with that same intent.
        ShadowActivity.IntentForResult req = shadowOf(users).getNextStartedActivityForResult();
        ActivityController<PushManagerEditActivity> editor = Robolectric.buildActivity(PushManagerEditActivity.class, req.intent).setup();
        AppRobot.idle(2);
        PushManagerEditActivity edit = editor.get();
        ListSelectItem push = edit.findViewById(R.id.doorlock_push_msg_switch);
        // 0 means off before the change.
        assertEquals(0, push.getRightValue());
        push.findViewById(R.id.icon2).performClick();
        AppRobot.tapText(edit.findViewById(R.id.doorlock_push_manager_edit_title), "Save");
        AppRobot.idle(2);

        assertTrue(edit.isFinishing());
        assertTrue(LockRobot.users("PassWdManger", "General").getJSONObject(0).getBooleanValue("MessagePushEnable"));
        // Only the password user changes; the fingerprint user's flag stays false.
        assertEquals(false, LockRobot.users("FingerManger", "General").getJSONObject(0).getBooleanValue("MessagePushEnable"));
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // back on the list, which reloads while the editor goes away
        shadowOf(users).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The editor's lifecycle is ended so the list is the only live screen while it reloads.
        editor.pause().stop().destroy();
        AppRobot.idle(2);
        // The reload has finished, because its loading dialog is no longer showing.
        assertFalse(users.getLoadingDlg().isShowing());
        list.performItemClick(list.getChildAt(1), 1, 0);
        // LockRobot.start runs the newly recorded intent and idles, so the editor reads the lock
        // again.
        edit = (PushManagerEditActivity) LockRobot.start(shadowOf(users).getNextStartedActivityForResult().intent);
        // 1: the saved on state comes back from the lock.
        assertEquals(1, ((ListSelectItem) edit.findViewById(R.id.doorlock_push_msg_switch)).getRightValue());
    }
}
