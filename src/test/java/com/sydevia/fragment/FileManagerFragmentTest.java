/*
 * Checks the local firmware picker that opens from a device's About screen when the simulated
 * camera reports no newer firmware. setUp resets the app and stores a first-use setting. It also
 * creates a firmware folder in external storage holding one .bin file and one .txt file. The test
 * then walks the picker by file name through row and pick, and confirms the upgrade prompt. After
 * that, the device's SystemInfo reports the picked version.
 */
package com.sydevia.fragment;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.sim.DeviceHost;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.DevAboutSettingActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The device's About screen picks a local firmware file when the server has no new one. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerFragmentTest {
    private static final String CAMERA = "1a2b3c4d5e6f0001";
    private File firmware;

    @Before
    public void setUp() throws Exception {
        AppRobot.reset();
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("first_time_use_xworld", false);
        firmware = new File(Environment.getExternalStorageDirectory(), "firmware");
        firmware.mkdirs();
        // createNewFile returns false when the file already exists, so these asserts also catch
        // files left over from an earlier run.
        assertTrue(new File(firmware, "V1.00.R03.bin").createNewFile());
        assertTrue(new File(firmware, "notes.txt").createNewFile());
    }

    private static int row(ListView list, String name) {
        // Measuring and laying the list out at 480 by 800 gives it row views, so getChildCount
        // counts the listed files.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.filename)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void pick(ListView list, String name) {
        int i = row(list, name);
        // Uses the child index as both position and id, which equals the adapter position only
        // while the list is at its top.
        list.performItemClick(list.getChildAt(i), i, i);
    }

    @Test
    public void picksABinFileFromTheAboutScreen() {
        AppRobot.loginDemo();
        // With no new firmware from the server, the update row opens the local picker.
        DeviceHost.device(CAMERA).newFirmware = null;
        // The About screen reads its device from the current device info, so that is set before
        // the screen starts.
        DataCenter.Instance().setCurrentSDBDeviceInfo(DataCenter.Instance().GetDBDeviceInfo(CAMERA));
        DevAboutSettingActivity about = AppRobot.start(DevAboutSettingActivity.class);
        AppRobot.idle(3);
        // the update row, when the server has no new version
        about.findViewById(R.id.rl_dev_about_video_update).performClick();
        AppRobot.idle(1);
        // The picker is the only fragment, taken as the first one in the About screen's fragment
        // manager.
        View picker = about.getSupportFragmentManager().getFragments().get(0).getView();
        ListView list = picker.findViewById(android.R.id.list);
        TextView path = picker.findViewById(R.id.xm_ui_lib_path);
        View ok = picker.findViewById(R.id.xm_ui_lib_ok);
        assertEquals(Environment.getExternalStorageDirectory().getPath(), path.getText().toString());
        // OK stays disabled until a usable file is chosen.
        assertFalse(ok.isEnabled());

        pick(list, "firmware");
        // Picking a folder opens it, and the path label follows.
        assertEquals(firmware.getPath(), path.getText().toString());
        pick(list, "notes.txt");
        // A .txt file leaves OK disabled, while the .bin file below enables it.
        assertFalse(ok.isEnabled());
        picker.findViewById(R.id.xm_ui_lib_back).performClick();
        pick(list, "V1.00.R03.bin");
        assertTrue(ok.isEnabled());
        ok.performClick();
        AppRobot.idle(1);
        // Confirming removes the picker fragment.
        assertTrue(about.getSupportFragmentManager().getFragments().isEmpty());
        // the upgrade prompt: upgrade now with the picked file
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        AppRobot.idle(5);
        // After five idle rounds the device reports the file's name, without .bin, as its software
        // version.
        assertEquals("V1.00.R03", ((com.alibaba.fastjson.JSONObject) DeviceHost.device(CAMERA).config("SystemInfo")).getString("SoftWareVersion"));
    }
}
