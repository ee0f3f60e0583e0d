/*
 * Tests the bell's interval wake-up screen, which setUp opens from the hub. Each test edits rows,
 * some of which swap an editor fragment into fragment_container, then saves through the title bar
 * and reads Consumer.IntervalWakeUp back from the bell. The helpers are used in a fixed order: a
 * row click, then editor() to fetch the fragment after an idle, then confirm to tap that
 * fragment's own title-bar button.
 */
package com.sydevia.devset.IDR.intervalManager;

import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.sydevia.devset.IDR.BellRobot;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Interval wake-up. */
@RunWith(RobolectricTestRunner.class)
public class IntervalManagerActivityTest {
    /**
     * setUp opens this screen fresh; the second test replaces it with a screen opened after the
     * bell's config was changed.
     */
    private IntervalManagerActivity interval;

    @Before
    public void setUp() {
        AppRobot.reset();
        interval = (IntervalManagerActivity) AppRobot.open(BellRobot.openHub(), R.id.interval_manager);
    }

    private Fragment editor() {
        // Idles first so the fragment transaction started by the row click has run before the
        // lookup; otherwise findFragmentById can still return null.
        AppRobot.idle(1);
        return interval.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Taps the editor fragment's own title-bar button, not the activity's, and then idles so the
     * choice reaches the activity's row.
     */
    private static void confirm(Fragment editor) {
        ((XTitleBar) editor.getView().findViewById(R.id.dev_set_title)).getRightBtn().performClick();
        AppRobot.idle(1);
    }

    @Test
    public void everyTwoHoursWithTheBellRingingIsSaved() {
        // Turns the interval function on; the saved Enable flag is checked at the end.
        BellRobot.toggle(interval, R.id.adv_interval_function);
        interval.findViewById(R.id.ls_interval_time).performClick();
        ListView choices = editor().getView().findViewById(R.id.interval_list);
        // Position 2 is expected to read as 2 hours and be saved as TimeInterval 120, which is 2 ×
        // 60.
        choices.setItemChecked(2, true);
        confirm(editor());
        assertEquals("2" + FunSDK.TS("hour"), ((ListSelectItem) interval.findViewById(R.id.ls_interval_time)).getRightText());

        interval.findViewById(R.id.ls_wakeup_mode).performClick();
        Fragment mode = editor();
        // Taps icon2 inside the bell call-mode row; afterwards DoorBellEnable and SnapEnable are
        // expected true and RecordEnable false.
        mode.getView().findViewById(R.id.call_mode_bell).findViewById(R.id.icon2).performClick();
        confirm(mode);
        ((XTitleBar) interval.findViewById(R.id.interval_manager_title)).getRightBtn().performClick();
        AppRobot.idle(2);

        assertTrue(interval.isFinishing());
        JSONObject saved = BellRobot.config("Consumer.IntervalWakeUp");
        assertTrue(saved.getBooleanValue("Enable"));
        assertEquals(120, saved.getIntValue("TimeInterval"));
        assertTrue(saved.getBooleanValue("DoorBellEnable"));
        assertTrue(saved.getBooleanValue("SnapEnable"));
        assertFalse(saved.getBooleanValue("RecordEnable"));
    }

    @Test
    public void anIntervalOffTheHourIsSavedUnchanged() {
        JSONObject wake = BellRobot.config("Consumer.IntervalWakeUp");
        // 90 is not a whole number of hours, so the row must show "90" with the minute text, and
        // saving must keep 90 rather than rounding it.
        wake.put("TimeInterval", 90);
        BellRobot.bell().setConfig("Consumer.IntervalWakeUp", -1, wake);
        // Reopens the screen so it loads the 90 just written, since the instance from setUp still
        // holds the old value.
        interval = (IntervalManagerActivity) AppRobot.open(BellRobot.openHub(), R.id.interval_manager);
        assertEquals("90" + FunSDK.TS("minute"), ((ListSelectItem) interval.findViewById(R.id.ls_interval_time)).getRightText());

        // Only the function switch changes before saving, so the interval must survive unchanged.
        BellRobot.toggle(interval, R.id.adv_interval_function);
        ((XTitleBar) interval.findViewById(R.id.interval_manager_title)).getRightBtn().performClick();
        AppRobot.idle(2);
        assertEquals(90, BellRobot.config("Consumer.IntervalWakeUp").getIntValue("TimeInterval"));
    }
}
