/*
 * Tests the bell's do-not-disturb screen with a window that crosses midnight, from 23:00 to 06:00.
 * The time row starts StartEndTimeSetActivity for a result; the test sets both pickers, confirms,
 * and hands the result back. It then saves and reads Consumer.NoDisturbing from the bell.
 */
package com.sydevia.devset.IDR.nodisturb;

import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.sydevia.devset.IDR.BellRobot;
import com.sydevia.devset.StartEndTimeSetActivity;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Do-not-disturb over midnight. */
@RunWith(RobolectricTestRunner.class)
public class NoDisturbActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void nightWindowIsSavedOnTheBell() {
        NoDisturbActivity dnd = (NoDisturbActivity) AppRobot.open(BellRobot.openHub(), R.id.no_disturb);
        BellRobot.toggle(dnd, R.id.no_disturb_manager);
        dnd.findViewById(R.id.no_disturb_time).performClick();
        // startForResult and returnResult work as a pair: the picker is driven on its own, and its
        // result is then delivered back to dnd.
        StartEndTimeSetActivity picker = BellRobot.startForResult(dnd, StartEndTimeSetActivity.class);
        ((TimePicker) picker.findViewById(R.id.start_time_picker)).setHour(23);
        ((TimePicker) picker.findViewById(R.id.end_time_picker)).setHour(6);
        AppRobot.tapText(picker.findViewById(R.id.start_end_time_title), FunSDK.TS("confirm"));
        BellRobot.returnResult(dnd, picker);
        // The end hour 6 comes before the start hour 23, so the row must mark the end as next day.
        assertEquals("23:00-06:00(" + FunSDK.TS("Next_Day") + ")", ((ListSelectItem) dnd.findViewById(R.id.no_disturb_time)).getRightText());
        BellRobot.toggle(dnd, R.id.ls_deep_sleep);
        ((XTitleBar) dnd.findViewById(R.id.dev_set_title)).getRightBtn().performClick();
        AppRobot.idle(2);

        assertTrue(dnd.isFinishing());
        JSONObject saved = BellRobot.config("Consumer.NoDisturbing");
        assertTrue(saved.getBooleanValue("EnableDnd"));
        assertTrue(saved.getBooleanValue("DeepSleepDnd"));
        // The times are stored as date-time strings; only their time part is fixed here.
        assertTrue(saved.getString("StartTime").endsWith(" 23:00:00"));
        assertTrue(saved.getString("EndTime").endsWith(" 06:00:00"));
        // Compared as strings, the end must sort after the start even though 06:00 is earlier than
        // 23:00, so the end must carry a later date part.
        assertTrue(saved.getString("EndTime").compareTo(saved.getString("StartTime")) > 0);
    }
}
