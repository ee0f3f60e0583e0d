/*
 * Tests the older bell basic-settings screen, reached from DoorBellSettingActivity: renaming the
 * bell and choosing a sleep time. The rename is checked on the bell right after its dialog, before
 * any save. The sleep time is checked only after the title bar's save text is tapped.
 */
package com.sydevia.devset;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.lib.FunSDK;
import com.sydevia.devset.IDR.BellRobot;
import com.ui.controls.ListSelectItem;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Legacy door-bell basic settings, opened from the legacy settings screen. */
@RunWith(RobolectricTestRunner.class)
public class IDRBasicSettingActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void renameAndSleepTimeReachTheBell() {
        DoorBellSettingActivity set = BellRobot.startForBell(DoorBellSettingActivity.class);
        IDRBasicSettingActivity basic = (IDRBasicSettingActivity) AppRobot.open(set, R.id.basic_set);
        ListSelectItem name = basic.findViewById(R.id.itemModifyDevName);
        // The fixture bell is named Front Door Bell, read from the name row's right text.
        assertEquals("Front Door Bell", name.getRightText());

        name.performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.dev_name)).setText("Garden Gate");
        dlg.findViewById(R.id.modify_ok).performClick();
        AppRobot.idle(2);
        // The new name is stored in the ChannelTitle object of AVEnc.VideoWidget.
        assertEquals("Garden Gate", BellRobot.config("AVEnc.VideoWidget").getJSONObject("ChannelTitle").getString("Name"));
        // After the rename, the OSD label's width must equal the bell's titleDotWidth.
        assertEquals(BellRobot.bell().titleDotWidth, basic.findViewById(R.id.osd_tv).getWidth());

        ((Spinner) basic.findViewById(R.id.sleep_time)).setSelection(1);
        AppRobot.idle(1);
        // The save control is found by its text, so it must match FunSDK's translation of save.
        AppRobot.tapText(basic.findViewById(R.id.basic_set_title), FunSDK.TS("save"));
        AppRobot.idle(2);
        // Spinner position 1 is expected to be stored as ShutDownMode 30 in System.ManageShutDown.
        assertEquals(30, BellRobot.config("System.ManageShutDown").getIntValue("ShutDownMode"));
        assertTrue(basic.isFinishing());
    }
}
