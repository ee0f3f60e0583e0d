/*
 * Opens the camera's storage screen through the settings hub and checks it against the device
 * state kept in DeviceHost: the remaining share and sizes, the card's recordings, the overwrite
 * setting written back, and the paths taken when there is no card. openStorage chains
 * DevSettingActivityTest.open with the storage row, and text reads a TextView by id, so each test
 * starts from a logged-in hub.
 */
package com.sydevia.devset;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sim.DeviceHost;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.sydevia.devset.DevSettingActivityTest.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Storage of the camera: capacity, formatting the card, overwrite or stop when full. */
@RunWith(RobolectricTestRunner.class)
public class DevStorageSettingActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    private static DevStorageSettingActivity openStorage(String sn) {
        return (DevStorageSettingActivity) AppRobot.open(DevSettingActivityTest.open(sn), R.id.storage_manage);
    }

    private static String text(DevStorageSettingActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void formatAfterConfirmFreesTheCard() {
        DevStorageSettingActivity s = openStorage(CAMERA);
        assertTrue(text(s, R.id.remain).startsWith(FunSDK.TS("remain")));
        // The card starts at 40.3% free, so the later 100.0% shows that the format took effect.
        assertTrue(text(s, R.id.remain).endsWith("40.3%"));
        // Recordings from one day back exist before formatting, so their absence at the end is
        // caused by the format.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertTrue(DeviceHost.device(CAMERA).recordingsOf(yesterday).size() > 0);

        s.findViewById(R.id.sto_fat).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(FunSDK.TS("format_tip"), ((TextView) prompt.findViewById(R.id.tv_dialog_tip)).getText().toString());
        // Only the positive button of the format_tip prompt starts formatting; the loading dialog
        // must be up right after it and gone after three idle steps.
        prompt.findViewById(R.id.rl_dialog_positive).performClick();
        assertTrue(LoadingDialog.getInstance(s).isShowing());
        AppRobot.idle(3);
        assertFalse(LoadingDialog.getInstance(s).isShowing());

        assertEquals(FunSDK.TS("format_s"), ShadowToast.getTextOfLatestToast());
        assertTrue(text(s, R.id.remain).endsWith("100.0%"));
        // With the card empty, the shown remaining size equals the shown total size.
        assertEquals(text(s, R.id.total_size), text(s, R.id.remain_size));
        assertTrue(DeviceHost.device(CAMERA).recordingsOf(yesterday).isEmpty());
    }

    @Test
    public void stopWhenFullIsKeptOnTheDevice() {
        DevStorageSettingActivity s = openStorage(CAMERA);
        assertTrue(((RadioButton) s.findViewById(R.id.over_write_rb)).isChecked());
        s.findViewById(R.id.stop_write_rb).performClick();
        AppRobot.idle(2);
        // The choice is checked in the device's stored General.General JSON, not only on the radio
        // button.
        assertTrue(DeviceHost.config(CAMERA, "General.General").contains("\"OverWrite\":\"StopRecord\""));
    }

    @Test
    public void withoutCardFormattingIsRefused() {
        // This is the same serial as DevSettingActivityTest.FISH_EYE, a device whose screen shows
        // the no-card tip.
        DevStorageSettingActivity s = openStorage("1a2b3c4d5e6f0004");
        assertEquals(View.VISIBLE, s.findViewById(R.id.no_sd_card).getVisibility());
        s.findViewById(R.id.sto_fat).performClick();
        assertEquals(FunSDK.TS("No_SDcard"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyStorageListShowsTheNoCardTip() {
        // An empty StorageInfo array is stored before the screen opens, so the no-card tip must
        // also cover an empty list and not just a missing card.
        DeviceHost.device("1a2b3c4d5e6f0004").setConfig("StorageInfo", -1, new com.alibaba.fastjson.JSONArray());
        DevStorageSettingActivity s = openStorage("1a2b3c4d5e6f0004");
        assertEquals(View.VISIBLE, s.findViewById(R.id.no_sd_card).getVisibility());
    }
}
