/*
 * Tests the alarm push-interval dialog and provides openArming, which other tests use to reach the
 * arming screen through the dync_alarm row of the settings opened by DevSettingActivityTest.open.
 * The test opens the dialog, waits for the camera's current setting, moves the seek bar and saves
 * through the title bar, then checks the toast, the screen's shown value and the NetWork.PMS
 * config on the camera.
 */
package com.sydevia.dialog;

import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sim.DeviceHost;
import com.sydevia.devset.DevDyncAlarmActivity;
import com.sydevia.devset.DevSettingActivityTest;
import com.ui.controls.XTitleBar;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The alarm push interval dialog, reached from the camera's arming screen (DevDyncAlarmActivity). */
@RunWith(RobolectricTestRunner.class)
public class AlarmIntervalDlgTest {
    /**
     * The serial whose NetWork.PMS config is read back after saving.
     */
    static final String CAMERA = "1a2b3c4d5e6f0001";

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    /** The camera's arming screen, opened from its settings. */
    public static DevDyncAlarmActivity openArming() {
        // The cast throws if the dync_alarm row starts some screen other than the arming screen.
        return (DevDyncAlarmActivity) AppRobot.open(DevSettingActivityTest.open(), R.id.dync_alarm);
    }

    @Test
    public void newIntervalIsSetOnTheDeviceAndShown() {
        DevDyncAlarmActivity a = openArming();
        a.findViewById(R.id.dync_alarm_interval).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        // idle(2) lets the dialog load the camera's setting; the bar then comes up enabled at 0.
        AppRobot.idle(2);
        SeekBar interval = dlg.findViewById(R.id.interval);
        assertTrue(interval.isEnabled());
        assertEquals(0, interval.getProgress());

        // Progress 90 shows as 00:02:00 and is saved as PushInterval 120, in seconds, so the bar
        // does not move one second per step.
        interval.setProgress(90);
        assertEquals("00:02:00", ((TextView) dlg.findViewById(R.id.interval_tv)).getText().toString());
        ((XTitleBar) dlg.findViewById(R.id.alarm_interval_title)).getRightBtn().performClick();
        AppRobot.idle(2);

        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertEquals("00:02:00", ((TextView) a.findViewById(R.id.dync_alarm_interval_value)).getText().toString());
        // Saving also leaves push Enable true in the same config.
        assertTrue(DeviceHost.config(CAMERA, "NetWork.PMS").contains("\"PushInterval\":120"));
        assertTrue(DeviceHost.config(CAMERA, "NetWork.PMS").contains("\"Enable\":true"));
    }
}
