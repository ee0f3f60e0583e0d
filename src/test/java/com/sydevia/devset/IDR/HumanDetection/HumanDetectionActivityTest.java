/*
 * Checks the bell's human-detection time sections. The screen is opened from the hub before each
 * test, and pickSectionTwo turns on the second section and sets its hours on
 * StartEndTimeSetActivity. The picker is built from the intent the screen asked a result for, then
 * confirmed, and its result is handed back by BellRobot.returnResult. The section row therefore
 * receives the times as if the picker had closed normally.
 */
package com.sydevia.devset.IDR.HumanDetection;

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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Human (PIR) detection with its time sections. */
@RunWith(RobolectricTestRunner.class)
public class HumanDetectionActivityTest {
    private HumanDetectionActivity human;

    @Before
    public void setUp() {
        AppRobot.reset();
        human = (HumanDetectionActivity) AppRobot.open(BellRobot.openHub(), R.id.human_detection_set);
    }

    /** Turns the second section on and picks its time on the time screen. */
    private void pickSectionTwo(int startHour, int endHour) {
        BellRobot.toggle(human, R.id.pir_time_section_two);
        human.findViewById(R.id.pir_start_end_time_two).performClick();
        // The request is only peeked at here and is taken later by returnResult; this order lets
        // both calls work on the same intent.
        StartEndTimeSetActivity picker = BellRobot.startForResult(human, StartEndTimeSetActivity.class);
        ((TimePicker) picker.findViewById(R.id.start_time_picker)).setHour(startHour);
        ((TimePicker) picker.findViewById(R.id.end_time_picker)).setHour(endHour);
        // Confirm is found by its translated text in the picker's title.
        AppRobot.tapText(picker.findViewById(R.id.start_end_time_title), FunSDK.TS("confirm"));
        BellRobot.returnResult(human, picker);
    }

    @Test
    public void secondTimeSectionIsSavedOnTheBell() {
        assertEquals("00:00-24:00", ((ListSelectItem) human.findViewById(R.id.pir_start_end_time_one)).getRightText());
        pickSectionTwo(8, 18);
        ((XTitleBar) human.findViewById(R.id.dev_set_title)).getRightBtn().performClick();
        AppRobot.idle(2);

        assertTrue(human.isFinishing());
        JSONObject two = BellRobot.config("Alarm.PIR").getJSONObject("PirTimeSection").getJSONObject("PirTimeSectionTwo");
        assertTrue(two.getBooleanValue("Enable"));
        // Hours 8 and 18 are stored zero-padded, as 08:00 and 18:00.
        assertEquals("08:00", two.getString("StartTime"));
        assertEquals("18:00", two.getString("EndTime"));
        // the bell still records and snaps on alarm
        JSONObject handler = BellRobot.config("Alarm.PIR").getJSONObject("EventHandler");
        assertTrue(handler.getBooleanValue("RecordEnable") && handler.getBooleanValue("SnapEnable") && handler.getBooleanValue("MessageEnable"));
        // The EventLatch of 10 must survive the save, as must the three handler flags.
        assertEquals(10, handler.getIntValue("EventLatch"));
    }

    @Test
    public void endNotAfterStartIsRefused() {
        pickSectionTwo(18, 8);
        assertEquals(FunSDK.TS("End_Time_Greater_Than_Begin_Time"), ShadowToast.getTextOfLatestToast());
        // Section two keeps its full-day default, so the refused pair of times never reaches the
        // row.
        assertEquals("00:00-24:00", ((ListSelectItem) human.findViewById(R.id.pir_start_end_time_two)).getRightText());
    }
}
