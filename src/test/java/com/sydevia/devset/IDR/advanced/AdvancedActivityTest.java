/*
 * Drives the door bell's advanced settings screen under Robolectric, opened from the settings hub
 * through the advanced_set row, and checks what the simulated bell ends up storing. Each test
 * changes spinners, taps the title bar's right button, idles, and then reads the bell's config
 * objects back through BellRobot. setUp resets AppRobot before every test, so each test starts
 * from that reset state.
 */
package com.sydevia.devset.IDR.advanced;

import android.view.View;
import android.widget.Spinner;

import com.basic.G;
import com.sydevia.devset.IDR.BellRobot;
import com.sydevia.widget.SpinnerSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.alibaba.fastjson.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Door-bell advanced settings. */
@RunWith(RobolectricTestRunner.class)
public class AdvancedActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    /**
     * Each setting row is a SpinnerSelectItem and the tests act on its inner Spinner, so an id
     * that is not a SpinnerSelectItem fails with ClassCastException.
     */
    private static Spinner spinner(AdvancedActivity adv, int id) {
        return ((SpinnerSelectItem) adv.findViewById(id)).getSpinner();
    }

    @Test
    public void pushIntervalAndShutdownReachTheBell() {
        AdvancedActivity adv = (AdvancedActivity) AppRobot.open(BellRobot.openHub(), R.id.advanced_set);
        assertEquals(View.VISIBLE, adv.findViewById(R.id.adv_force_shut_down_mode).getVisibility());
        // Position 2 is expected to be stored as a PushInterval of 120, as the assertion after
        // saving checks.
        spinner(adv, R.id.adv_push_interval).setSelection(2);
        spinner(adv, R.id.adv_force_shut_down_mode).setSelection(1);
        ((XTitleBar) adv.findViewById(R.id.dev_set_title)).getRightBtn().performClick();
        // The assertions come only after idling, because they read what reached the bell rather
        // than what the screen shows.
        AppRobot.idle(2);

        assertTrue(adv.isFinishing());
        assertEquals(120, BellRobot.config("NetWork.PMS").getIntValue("PushInterval"));
        assertEquals(0, BellRobot.config("Consumer.ForceShutDownMode").getIntValue("ShutDownMode"));
    }

    @Test
    public void bellValuesRoundUpToTheOfferedChoices() {
        JSONObject pms = BellRobot.config("NetWork.PMS");
        pms.put("PushInterval", 45);
        // Writes the changed PMS object back to the bell before the screen opens, so the screen
        // loads 45 instead of the default; channel -1 is passed as given.
        BellRobot.bell().setConfig("NetWork.PMS", -1, pms);
        AdvancedActivity adv = (AdvancedActivity) AppRobot.open(BellRobot.openHub(), R.id.advanced_set);
        // 45 s shows as 120 s; the PIR clip of 10 s as 10 s
        assertEquals(2, spinner(adv, R.id.adv_push_interval).getSelectedItemPosition());
        assertEquals(1, spinner(adv, R.id.adv_PIR_record_length).getSelectedItemPosition());
    }

    @Test
    public void aNewRecordTypeReachesTheBell() {
        AdvancedActivity adv = (AdvancedActivity) AppRobot.open(BellRobot.openHub(), R.id.advanced_set);
        // A fresh bell starts on record type position 0, so selecting 1 is a real change.
        assertEquals(0, spinner(adv, R.id.adv_record_type).getSelectedItemPosition());
        spinner(adv, R.id.adv_record_type).setSelection(1);
        ((XTitleBar) adv.findViewById(R.id.dev_set_title)).getRightBtn().performClick();
        AppRobot.idle(2);

        assertTrue(adv.isFinishing());
        // Alarm recording all day, every day
        JSONObject record = BellRobot.config("Record");
        assertEquals("ConfigRecord", record.getString("RecordMode"));
        for (int day = 0; day < 7; day++) {
            // The first mask entry for each of the seven days is a hex string, and parsed with
            // G.getIntFromHex it must equal 6.
            assertEquals(6, G.getIntFromHex(record.getJSONArray("Mask").getJSONArray(day).getString(0)));
        }
    }
}
