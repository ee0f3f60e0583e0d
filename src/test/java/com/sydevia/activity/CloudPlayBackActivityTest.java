/*
 * Checks that opening cloud playback for an alarm time on the demo camera ends in the cloud's
 * refusal dialog rather than a video, because the account has no cloud plan. setUp resets the
 * shared simulator state before the test. The test then logs in, selects the camera, starts the
 * screen with the alarm's date and time extras, and runs queued work before reading the latest
 * dialog.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.view.View;

import com.lib.sim.MediaHost;
import com.mobile.main.DataCenter;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cloud playback: no cloud plan is ever bought, so the cloud's refusal shows. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlayBackActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void cloudVideoOfAnAlarmIsRefusedWithoutAPlan() {
        AppRobot.loginDemo();
        // The screen can take the device from the shared DataCenter as well as from the devId
        // extra, so both are set to the same camera.
        DataCenter.Instance().strOptDevID = PlayBackActivityTest.CAMERA;
        // As AlarmPicViewActivity.searchCloudVideo asks for yesterday's 18:45:10 alarm (month from 0).
        Calendar c = Calendar.getInstance();
        // Going back one day also rolls the month and year, e.g. on the first of a month it yields
        // the last day of the previous month.
        c.add(Calendar.DAY_OF_MONTH, -1);
        Intent it = AppRobot.intent(CloudPlayBackActivity.class).putExtra("year", c.get(Calendar.YEAR))
                .putExtra("month", c.get(Calendar.MONTH)).putExtra("day", c.get(Calendar.DAY_OF_MONTH))
                .putExtra("hour", 18).putExtra("min", 45).putExtra("sec", 10)
                .putExtra("devId", PlayBackActivityTest.CAMERA).putExtra("devType", 0).putExtra("idrStartPlay", 0);
        CloudPlayBackActivity a = AppRobot.start(CloudPlayBackActivity.class, it);
        // Runs the queued cloud query and its reply so the refusal dialog exists before it is
        // read.
        AppRobot.idle(2);

        String shown = PlayBackActivityTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown, shown.contains("No cloud storage for this device") && shown.contains("-99990"));
        // An empty player set shows that the refusal stopped playback before any stream was
        // opened.
        assertEquals(0, MediaHost.players().size());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.remoteplay_record_type_color).getVisibility());
    }
}
