/*
 * Tests how the door-bell hub handles waking the bell: waking on open, a failure toast when the
 * bell is offline, a password prompt when its password has changed, and sleep after the hub
 * closes. Rows are checked for visibility and enablement as seen by demo, the bell's master.
 */
package com.sydevia.devset.IDR;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lib.FunSDK;
import com.ui.controls.ListSelectItem;
import com.ui.controls.dialog.PasswordErrorDlg;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The door-bell settings hub. */
@RunWith(RobolectricTestRunner.class)
public class IDRMainSetActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void hubWakesTheBellAndShowsTheRowsItSupports() {
        // The bell starts asleep, so the next assert shows that opening the hub woke it.
        assertTrue(BellRobot.bell().sleeping);
        IDRMainSetActivity hub = BellRobot.openHub();
        assertFalse(BellRobot.bell().sleeping);
        ListSelectItem human = hub.findViewById(R.id.human_detection_set);
        assertEquals(View.VISIBLE, human.getVisibility());
        assertEquals("Human detection", ((TextView) human.findViewById(R.id.tv)).getText().toString());
        assertEquals(View.VISIBLE, hub.findViewById(R.id.key_mananger).getVisibility());
        assertTrue(hub.findViewById(R.id.alarm_set).isEnabled());
    }

    @Test
    public void aBellThatCannotBeReachedShowsTheWakeFailure() {
        IDRMainSetActivity hub = BellRobot.openHub();
        // The bell is taken offline only after the hub has woken it, so the failure comes from the
        // wake made when basic settings open.
        BellRobot.bell().online = false;
        Activity basic = AppRobot.open(hub, R.id.basic_set);
        assertEquals(FunSDK.TS("Wake_DoorBell_Failed"), ShadowToast.getTextOfLatestToast());
        assertFalse(basic.findViewById(R.id.basic_set_name).isEnabled());
    }

    @Test
    public void aChangedBellPasswordIsAskedForAndTheWakeRepeated() {
        // The bell's password now differs from the one the app holds, so opening the hub raises
        // PasswordErrorDlg.
        BellRobot.bell().setPassword("bell4321");
        IDRMainSetActivity hub = BellRobot.openHub();
        PasswordErrorDlg prompt = (PasswordErrorDlg) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.setInputText("bell4321");
        AppRobot.tapText(prompt.getWindow().getDecorView(), FunSDK.TS("ok"));
        AppRobot.idle(2);

        // The typed password is kept as the bell's local password, and the repeated wake then
        // succeeds.
        assertEquals("bell4321", FunSDK.DevGetLocalPwd(BellRobot.SN));
        assertFalse(BellRobot.bell().sleeping);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.human_detection_set).getVisibility());
    }

    @Test
    public void theBellSleepsTenSecondsAfterTheSettingsClose() {
        // The hub is built directly so that the test keeps its controller and can drive pause,
        // stop and destroy itself.
        ActivityController<IDRMainSetActivity> hub = Robolectric.buildActivity(IDRMainSetActivity.class,
                BellRobot.deviceListIntent("demo", "demo1234", 3)).setup();
        AppRobot.idle(2);
        assertFalse(BellRobot.bell().sleeping);
        hub.pause().stop().destroy();
        // Awake after 9 idle units and asleep after 11: this brackets the ten seconds between
        // closing and sleep.
        AppRobot.idle(9);
        assertFalse(BellRobot.bell().sleeping);
        AppRobot.idle(2);
        assertTrue(BellRobot.bell().sleeping);
    }
}
