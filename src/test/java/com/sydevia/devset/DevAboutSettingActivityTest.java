/*
 * Covers the device About screen, opened from the camera settings hub's general row. Tests read
 * its rows, decode its share QR code, and answer its prompts through ShadowDialog. They then check
 * the simulated camera in DeviceHost: firmware version, clock offset, config values and reboot
 * count. The local-upgrade test clears the server firmware and creates its files before opening
 * the screen. The update label is read right after opening, and the file list is shown from
 * storage on the first tap.
 */
package com.sydevia.devset;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sim.Device;
import com.lib.sim.DeviceHost;
import com.sydevia.activity.QuickConfigResultActivityTest;
import com.ui.controls.ListSelectItem;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.sydevia.devset.DevSettingActivityTest.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** About the device: its info, time sync, factory reset, firmware upgrade from the server or a file. */
@RunWith(RobolectricTestRunner.class)
public class DevAboutSettingActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    private static DevAboutSettingActivity openAbout() {
        // The About screen is reached by tapping the hub's general row, so each test also goes
        // through DevSettingActivityTest.open.
        return (DevAboutSettingActivity) AppRobot.open(DevSettingActivityTest.open(), R.id.general);
    }

    private static String right(DevAboutSettingActivity a, int id) {
        // Right-hand text of a ListSelectItem row, where the screen shows each value.
        return ((ListSelectItem) a.findViewById(id)).getRightText();
    }

    private static String updateText(DevAboutSettingActivity a) {
        return ((TextView) a.findViewById(R.id.tv_dev_about_video_update)).getText().toString();
    }

    /** Confirms the prompt the screen shows (XMPromptDlg). */
    private static void confirm() {
        // Clicks the positive button of the newest dialog, so it must run while the prompt is the
        // most recent dialog shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_positive).performClick();
        AppRobot.idle(2);
    }

    /** Answers "update now" in the firmware prompt and lets the upgrade run. */
    private static void updateNow() {
        // right_btn is the "update now" answer. The longer idle leaves time for the simulated
        // upgrade to finish before the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        AppRobot.idle(5);
    }

    @Test
    public void infoAndUpgradeFromTheServer() throws Exception {
        DevAboutSettingActivity a = openAbout();
        assertEquals(CAMERA, right(a, R.id.about_sn));
        assertEquals("IPC-C1", right(a, R.id.about_dev_version));
        // the share code under the logo carries the camera and its user
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.about_sn_core)).getDrawable()).getBitmap();
        // The QR helper from QuickConfigResultActivityTest turns the bitmap back into text, and
        // FunSDK.DecDevInfo unpacks it into comma-separated fields. The check requires that these
        // fields start with the serial and then admin.
        assertTrue(FunSDK.DecDevInfo(QuickConfigResultActivityTest.decode(qr)).startsWith(CAMERA + ",admin,"));
        assertEquals(FunSDK.TS("click_update"), updateText(a));

        a.findViewById(R.id.rl_dev_about_video_update).performClick();
        updateNow();

        // After the upgrade, the label reads already_latest, SystemInfo carries the server's
        // version, and the device's pending newFirmware is cleared.
        assertEquals(FunSDK.TS("already_latest"), updateText(a));
        assertTrue(DeviceHost.config(CAMERA, "SystemInfo").contains("V1.00.R02.00000531"));
        assertNull(DeviceHost.device(CAMERA).newFirmware);
    }

    @Test
    public void timeSyncSetsTheDeviceClock() {
        // Puts the device clock one hour (3,600,000 ms) away from the phone before the screen
        // opens.
        DeviceHost.device(CAMERA).clockOffsetMs = 3600 * 1000L;
        DevAboutSettingActivity a = openAbout();
        a.findViewById(R.id.auto_synctime).performClick();
        confirm();
        assertEquals(FunSDK.TS("Time_Syn_Success"), ShadowToast.getTextOfLatestToast());
        // Sync passes if the remaining offset is under 2,000 ms, allowing for time spent in the
        // test.
        assertTrue(Math.abs(DeviceHost.device(CAMERA).clockOffsetMs) < 2000);
    }

    @Test
    public void factoryResetRestoresTheConfigsAndRestarts() {
        Device camera = DeviceHost.device(CAMERA);
        // OverWrite is set away from its default first, so the reset can be seen when it goes back
        // to "OverWrite".
        camera.setConfig("General.General", -1, com.alibaba.fastjson.JSON.parse("{\"OverWrite\":\"StopRecord\"}"));
        DevAboutSettingActivity a = openAbout();
        // The reboot count is read before the reset, so exactly one more reboot is expected.
        int reboots = camera.rebootCount;
        a.findViewById(R.id.about_tip).performClick();
        assertEquals(FunSDK.TS("reset_device"), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_tip)).getText().toString());
        confirm();
        assertEquals(FunSDK.TS("factory_settings_success_restart"), ShadowToast.getTextOfLatestToast());
        assertTrue(DeviceHost.config(CAMERA, "General.General").contains("\"OverWrite\":\"OverWrite\""));
        assertEquals(reboots + 1, camera.rebootCount);
    }

    @Test
    public void localFirmwareMustBeABinFile() throws IOException {
        // With no server firmware, the label offers a local update instead.
        DeviceHost.device(CAMERA).newFirmware = null;
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        // Both files are empty. Only the name and ".bin" extension decide whether a file can be
        // chosen.
        new FileOutputStream(new File(dir, "notes.txt")).close();
        new FileOutputStream(new File(dir, "V1.00.R09.bin")).close();
        DevAboutSettingActivity a = openAbout();
        assertEquals(FunSDK.TS("already_latest_local_update"), updateText(a));

        a.findViewById(R.id.rl_dev_about_video_update).performClick();
        AppRobot.idle(1);
        ListView files = a.findViewById(android.R.id.list);
        assertNotNull(files);
        clickFile(files, "notes.txt");
        // Choosing the ".txt" file leaves OK disabled, and back returns to the file list for the
        // next choice.
        assertFalse(a.findViewById(R.id.xm_ui_lib_ok).isEnabled());
        a.findViewById(R.id.xm_ui_lib_back).performClick();
        clickFile(files, "V1.00.R09.bin");
        assertTrue(a.findViewById(R.id.xm_ui_lib_ok).isEnabled());
        a.findViewById(R.id.xm_ui_lib_ok).performClick();
        AppRobot.idle(1);
        updateNow();

        assertTrue(DeviceHost.config(CAMERA, "SystemInfo").contains("\"SoftWareVersion\":\"V1.00.R09\""));
    }

    private static void clickFile(ListView files, String name) {
        // measure and layout give the list a size before rows are searched.
        files.measure(0, 0);
        files.layout(0, 0, 1000, 2000);
        // Rows are built with getView instead of being read as children, so even rows outside the
        // laid-out area are found by name. If no row matches, an AssertionError names the missing
        // file.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            android.view.View row = files.getAdapter().getView(i, null, files);
            if (name.equals(((TextView) row.findViewById(R.id.filename)).getText().toString())) {
                files.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no file " + name);
    }
}
