/*
 * Opens the bell's basic settings from the hub, changes the name and sleep time or the talk mode,
 * saves with the title bar's right button and checks where each value lands.
 */
package com.sydevia.devset.IDR.BasicSet;

import android.app.Dialog;
import android.widget.EditText;

import com.basic.G;
import com.lib.sim.Cloud;
import com.sydevia.devset.IDR.BellRobot;
import com.sydevia.widget.SpinnerSelectItem;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Door-bell name and sleep time. */
@RunWith(RobolectricTestRunner.class)
public class BasicSetActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void renamingAndSleepTimeReachTheBell() {
        BasicSetActivity basic = (BasicSetActivity) AppRobot.open(BellRobot.openHub(), R.id.basic_set);
        ListSelectItem name = basic.findViewById(R.id.basic_set_name);
        assertEquals("Front Door Bell", name.getRightText());
        assertTrue(name.getRightView().isShown());

        // The rename dialog is the latest one shown; its field and OK button are looked up in that
        // dialog, not in the activity.
        name.performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.dev_name)).setText("Back Door");
        dlg.findViewById(R.id.modify_ok).performClick();
        ((SpinnerSelectItem) basic.findViewById(R.id.basic_sleep_time)).getSpinner().setSelection(1);
        ((XTitleBar) basic.findViewById(R.id.dev_set_title)).getRightBtn().performClick();
        AppRobot.idle(2);

        assertTrue(basic.isFinishing());
        // One rename reaches both the bell's ChannelTitle in AVEnc.VideoWidget and the device name
        // in the demo cloud account; spinner item 1 becomes ShutDownMode 30.
        assertEquals("Back Door", BellRobot.config("AVEnc.VideoWidget").getJSONObject("ChannelTitle").getString("Name"));
        assertEquals(30, BellRobot.config("System.ManageShutDown").getIntValue("ShutDownMode"));
        assertEquals("Back Door", G.ToString(Cloud.account("demo").device(BellRobot.SN).st_1_Devname));
    }

    @Test
    public void talkModeRowAndItsSwitchEachToggleOnce() {
        BasicSetActivity basic = (BasicSetActivity) AppRobot.open(BellRobot.openHub(), R.id.basic_set);
        ListSelectItem talk = basic.findViewById(R.id.basic_talk_mode);
        int before = talk.getRightValue();
        talk.performClick();
        // The right value flips between 0 and 1: from 0, a click on the row gives 1, and a tap on
        // the switch icon gives 0 again.
        assertEquals(1 - before, talk.getRightValue());
        BellRobot.toggle(basic, R.id.basic_talk_mode);
        assertEquals(before, talk.getRightValue());
        // A third flip leaves 1 - before, so the saved talk mode is true exactly when before was
        // 0.
        talk.performClick();
        ((XTitleBar) basic.findViewById(R.id.dev_set_title)).getRightBtn().performClick();
        AppRobot.idle(2);
        assertEquals(before == 0, com.xm.device.idr.define.Define.getTalkMode(basic, BellRobot.SN));
    }
}
