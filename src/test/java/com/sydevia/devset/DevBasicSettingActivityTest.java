/*
 * Tests the basic camera settings screen, opened from the settings hub's basic row. Changes are
 * made through its rows and dialogs and saved with the title bar's right button. The tests then
 * check DeviceHost's configs, the device's title data, and the app's local device record, and
 * reopen the screen from the same hub to read the values back. A language change is expected to
 * end with a reboot toast, the screen finishing, and one more reboot on the device.
 */
package com.sydevia.devset;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lib.FunSDK;
import com.lib.sim.DeviceHost;
import com.mobile.main.DataCenter;
import com.basic.G;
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
import org.robolectric.shadows.ShadowToast;

import static com.sydevia.devset.DevSettingActivityTest.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Basic camera settings (name and OSD, mirror/flip, status lamp, device language). */
@RunWith(RobolectricTestRunner.class)
public class DevBasicSettingActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    private static DevBasicSettingActivity openBasic(DevSettingActivity hub) {
        // Opens the basic screen by tapping the hub's basic row, so the same hub can reopen it
        // after finish.
        return (DevBasicSettingActivity) AppRobot.open(hub, R.id.basic_set);
    }

    private static ListSelectItem row(DevBasicSettingActivity a, int id) {
        return (ListSelectItem) a.findViewById(id);
    }

    /**
     * The title bar's right button saves. The idle after it leaves time for the device writes
     * before the checks.
     */
    private static void save(DevBasicSettingActivity basic) {
        ((XTitleBar) basic.findViewById(R.id.basic_set_title)).getRightBtn().performClick();
        AppRobot.idle(3);
    }

    @Test
    public void renameAndMirrorAreSavedOnTheDeviceAndShownOnReopen() {
        DevSettingActivity hub = DevSettingActivityTest.open();
        DevBasicSettingActivity basic = openBasic(hub);
        // The starting values read from the device are the name "Living Room" and mirror 0.
        assertEquals("Living Room", row(basic, R.id.set_dev_name).getRightText());
        assertEquals(0, row(basic, R.id.set_flip_lr).getRightValue());

        row(basic, R.id.set_dev_name).performClick();
        // The rename dialog is taken as the newest dialog, so it must be read right after the row
        // click.
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.dev_name)).setText("Kitchen");
        dlg.findViewById(R.id.modify_ok).performClick();
        // Clicking the row's icon2 switch flips left-right mirroring from 0 to 1.
        row(basic, R.id.set_flip_lr).findViewById(com.ui.libs.R.id.icon2).performClick();
        save(basic);

        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        // One save updates several places: the name goes into AVEnc.VideoWidget and the mirror
        // into Camera.Param. The device's titleDot array is no longer empty, and the local device
        // record's name becomes "Kitchen".
        assertTrue(DeviceHost.config(CAMERA, "AVEnc.VideoWidget").contains("\"Name\":\"Kitchen\""));
        assertTrue(DeviceHost.config(CAMERA, "Camera.Param").contains("\"PictureMirror\":\"0x00000001\""));
        assertTrue(DeviceHost.device(CAMERA).titleDot.length > 0);
        assertEquals("Kitchen", G.ToString(DataCenter.Instance().GetDBDeviceInfo(CAMERA).st_1_Devname));

        basic.finish();
        // The values are read back from the device after reopening, so they show "Kitchen" and
        // mirror 1.
        DevBasicSettingActivity again = openBasic(hub);
        assertEquals("Kitchen", row(again, R.id.set_dev_name).getRightText());
        assertEquals(1, row(again, R.id.set_flip_lr).getRightValue());
    }

    @Test
    public void emptyNameShowsTheNamePrompt() {
        DevBasicSettingActivity basic = openBasic(DevSettingActivityTest.open());
        row(basic, R.id.set_dev_name).performClick();
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.dev_name);
        // Clearing the field leaves the devname_null hint visible, which is the prompt being
        // checked.
        name.setText("");
        assertEquals(FunSDK.TS("devname_null"), name.getHint().toString());
    }

    @Test
    public void newDeviceLanguageIsSavedAndTheDeviceRestarts() {
        DevBasicSettingActivity basic = openBasic(DevSettingActivityTest.open());
        SpinnerSelectItem language = basic.findViewById(R.id.device_language);
        // A touch-down on the spinner is sent before setSelection. The test relies on that order
        // for the chosen language to be saved.
        language.onTouch(language.getSpinner(), MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        language.setSelection(2);
        AppRobot.idle(1);
        // The reboot count is read just before saving, so the save must add exactly one.
        int reboots = DeviceHost.device(CAMERA).rebootCount;
        save(basic);

        assertEquals(FunSDK.TS("Configure_success_reboot"), ShadowToast.getTextOfLatestToast());
        // The screen finishes itself after the language save, and the device config then names
        // French.
        assertTrue(basic.isFinishing());
        assertTrue(DeviceHost.config(CAMERA, "General.Location").contains("\"Language\":\"French\""));
        assertEquals(reboots + 1, DeviceHost.device(CAMERA).rebootCount);
    }
}
