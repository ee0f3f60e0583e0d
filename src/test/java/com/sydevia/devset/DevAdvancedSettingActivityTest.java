/*
 * Tests the advanced camera settings screen, opened from the settings hub's advanced row, against
 * DeviceHost. One test changes the record switch and quality, saves, checks the Record and
 * Simplify.Encode configs on the device, then reopens from the same hub to see the saved values.
 * Another checks how taps on the page's root reveal the resolution rows. A third uses the fish-eye
 * camera to check its mounting spinner.
 */
package com.sydevia.devset;

import android.view.View;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sim.DeviceHost;
import com.ui.controls.ListSelectItem;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.sydevia.devset.DevSettingActivityTest.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Advanced camera settings (quality, record switch, clip length, hidden resolution rows). */
@RunWith(RobolectricTestRunner.class)
public class DevAdvancedSettingActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    private static DevAdvancedSettingActivity openAdvanced(DevSettingActivity hub) {
        // Opens the advanced screen by tapping the hub's advanced row, so the same hub can reopen
        // it later.
        return (DevAdvancedSettingActivity) AppRobot.open(hub, R.id.advanced_set);
    }

    @Test
    public void recordSwitchAndQualityAreSavedOnTheDeviceAndShownOnReopen() {
        DevSettingActivity hub = DevSettingActivityTest.open();
        DevAdvancedSettingActivity a = openAdvanced(hub);
        ListSelectItem record = a.findViewById(R.id.ad_record_switch);
        // The starting values read from the device are record switch 1 and quality 4.
        assertEquals(1, record.getRightValue());
        assertEquals(4, a.GetIntValue(R.id.ad_quality));

        // icon2 is the switch part of the row. Clicking it flips the record switch from 1 to 0.
        record.findViewById(com.ui.libs.R.id.icon2).performClick();
        ((Spinner) a.findViewById(R.id.ad_quality)).setSelection(5);
        a.findViewById(R.id.ad_save).performClick();
        AppRobot.idle(3);

        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        // Saving rewrites the device's Record config, which the check matches by its quoted value.
        assertTrue(DeviceHost.config(CAMERA, "Record").contains("[\"0x00000006\""));
        // Simplify.Encode is an array: the first element's MainFormat.Video holds the main
        // stream's quality and bit rate.
        JSONObject main = JSON.parseArray(DeviceHost.config(CAMERA, "Simplify.Encode")).getJSONObject(0)
                .getJSONObject("MainFormat").getJSONObject("Video");
        assertEquals(6, main.getIntValue("Quality"));
        // the bit rate follows the better quality
        assertTrue(main.getIntValue("BitRate") > 2048);
        a.finish();
        // Reopening after finish reads the values back from the device: switch 0, quality 6.
        DevAdvancedSettingActivity again = openAdvanced(hub);
        assertEquals(0, ((ListSelectItem) again.findViewById(R.id.ad_record_switch)).getRightValue());
        assertEquals(6, again.GetIntValue(R.id.ad_quality));
    }

    @Test
    public void tenQuickTapsOnThePageRevealResolutionAndFrameRate() {
        DevAdvancedSettingActivity a = openAdvanced(DevSettingActivityTest.open());
        View root = a.findViewById(R.id.layoutRoot);
        // The first loop idles after each tap and the rows stay hidden. The second taps 11 times
        // back to back and they appear. So the reveal depends on the taps coming without idling in
        // between.
        for (int i = 0; i < 10; i++) {
            root.performClick();
            AppRobot.idle(1);
        }
        assertEquals(View.GONE, a.findViewById(R.id.resolution).getVisibility());
        for (int i = 0; i < 11; i++) {
            root.performClick();
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.resolution).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hide_function).getVisibility());
    }

    @Test
    public void fishEyeCameraShowsAndSavesItsMounting() {
        // The hub opened for FISH_EYE instead of the default camera shows the mounting spinner.
        DevAdvancedSettingActivity a = openAdvanced(DevSettingActivityTest.open(DevSettingActivityTest.FISH_EYE));
        Spinner mounting = a.findViewById(R.id.ad_model);
        assertEquals(View.VISIBLE, mounting.getVisibility());
        assertEquals(3, mounting.getCount());
        // The mounting spinner has three choices, and the device's current one is 1.
        assertEquals(1, a.GetIntValue(R.id.ad_model));

        mounting.setSelection(2);
        a.findViewById(R.id.ad_save).performClick();
        AppRobot.idle(3);
        // Choosing 2 and saving writes "Secene" 2 into the camera's FishEye config.
        assertTrue(DeviceHost.config(DevSettingActivityTest.FISH_EYE, "Camera.FishEye").contains("\"Secene\":2"));
    }
}
