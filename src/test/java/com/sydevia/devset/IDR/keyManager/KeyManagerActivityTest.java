/*
 * Checks the bell button settings screen: a short press is switched to recording, the long press
 * is turned off, and Consumer.KeySwitchManager is read back from the bell, which keeps separate
 * ShortPress and LongPress objects.
 */
package com.sydevia.devset.IDR.keyManager;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.sydevia.devset.IDR.BellRobot;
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

/** What the bell's button does on a short and a long press. */
@RunWith(RobolectricTestRunner.class)
public class KeyManagerActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void shortPressRecordsAndLongPressIsOff() {
        KeyManagerActivity keys = (KeyManagerActivity) AppRobot.open(BellRobot.openHub(), R.id.key_mananger);
        // The long-press detail block starts visible, and clicking long_press must hide it.
        assertEquals(View.VISIBLE, keys.findViewById(R.id.long_press_ll).getVisibility());
        // Toggles recording on for a short press; afterwards RecordEnable and SnapEnable must both
        // be true in ShortPress.
        BellRobot.toggle(keys, R.id.short_press_record);
        keys.findViewById(R.id.long_press).performClick();
        assertEquals(View.GONE, keys.findViewById(R.id.long_press_ll).getVisibility());
        ((XTitleBar) keys.findViewById(R.id.key_manager_title)).getRightBtn().performClick();
        // The checks come only after idling, since they read what reached the bell.
        AppRobot.idle(2);

        assertTrue(keys.isFinishing());
        JSONObject saved = BellRobot.config("Consumer.KeySwitchManager");
        assertTrue(saved.getJSONObject("ShortPress").getBooleanValue("RecordEnable"));
        assertTrue(saved.getJSONObject("ShortPress").getBooleanValue("SnapEnable"));
        assertFalse(saved.getJSONObject("LongPress").getBooleanValue("Enable"));
    }
}
