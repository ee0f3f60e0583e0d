/*
 * Tests the bell's message list, opened by logging in as demo, tapping device-list position 2, and
 * picking the first day in AlarmMessActivity. Row 0 is a missed call. Its preview opens the
 * picture viewer, and tapping the row wakes the sleeping bell and starts playback at the message's
 * own hour and minute.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.devset.IDR.BellRobot;
import com.sydevia.entity.AlarmInfo;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A door bell's messages, their pictures and recordings. */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationActivityTest {
    private MessageNotificationActivity messages;
    private ListView rows;

    @Before
    public void setUp() {
        AppRobot.reset();
        // Position 2 of the device list must lead to AlarmMessActivity, or the cast fails.
        AlarmMessActivity days = (AlarmMessActivity) BellRobot.tapOnDeviceList("demo", "demo1234", 2);
        ListView list = days.findViewById(R.id.alarm_mess_list);
        // Clicks the first day by position, passing no row view.
        list.performItemClick(null, 0, 0);
        messages = (MessageNotificationActivity) AppRobot.next(days);
        rows = messages.findViewById(R.id.listview);
    }

    private View row(int i) {
        // Builds a fresh row view from the adapter on each call, so no view is reused between
        // checks.
        return rows.getAdapter().getView(i, null, rows);
    }

    @Test
    public void aCallShowsItsPictureAndPlaysItsRecording() {
        assertEquals(FunSDK.TS("IDR_MSG_MISS_CALL"), ((TextView) row(0).findViewById(R.id.event_type)).getText().toString());
        row(0).findViewById(R.id.preview_back_play).performClick();
        Intent picture = AppRobot.nextIntent(messages);
        assertEquals(AlarmPicViewActivity.class.getName(), picture.getComponent().getClassName());
        // The picture viewer must receive the bell's serial number under the devId extra.
        assertEquals(BellRobot.SN, picture.getStringExtra("devId"));

        // Puts the bell to sleep, so the row tap must wake it before playback starts.
        BellRobot.bell().sleeping = true;
        rows.performItemClick(row(0), 0, 0);
        AppRobot.idle(3);
        assertFalse(BellRobot.bell().sleeping);
        Intent play = AppRobot.nextIntent(messages);
        assertEquals(PlayBackActivity.class.getName(), play.getComponent().getClassName());
        // the recording of the message's own time (yyyy-MM-dd HH:mm:ss)
        String at = ((AlarmInfo) rows.getAdapter().getItem(0)).getStartTime();
        // Worked case: a start time of 2030-01-01 08:05:00 gives substring(11,13) = "08" and
        // substring(14,16) = "05", so hour 8 and minute 5.
        assertEquals(Integer.parseInt(at.substring(11, 13)), play.getIntExtra("hour", -1));
        assertEquals(Integer.parseInt(at.substring(14, 16)), play.getIntExtra("min", -1));
        assertEquals(21, play.getIntExtra("devType", -1));
    }
}
