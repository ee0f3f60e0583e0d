/*
 * Opens the advanced settings screen from the lock's settings hub, changes one spinner and saves
 * with the title bar's right button. The test then reads the stored value back from the lock's
 * config on the device host. A save counts only when the activity is finishing and the config
 * holds the new value.
 */
package com.sydevia.devset.doorlock.advanced;

import android.view.View;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.sim.DeviceHost;
import com.sydevia.devset.doorlock.LockRobot;
import com.sydevia.widget.SpinnerSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Advanced settings of the door lock's camera. */
@RunWith(RobolectricTestRunner.class)
public class DoorlockAdvancedActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    private static JSONObject config(String name) {
        Object v = JSON.parse(DeviceHost.config(LockRobot.SN, name));
        // Some configs are stored as a JSON array and others as a single object; element 0 of an
        // array is taken so both shapes are read the same way.
        return v instanceof JSONArray ? ((JSONArray) v).getJSONObject(0) : (JSONObject) v;
    }

    @Test
    public void pushIntervalReachesTheLock() {
        DoorlockAdvancedActivity adv = (DoorlockAdvancedActivity) AppRobot.open(LockRobot.openHub(), R.id.advanced_set);
        SpinnerSelectItem interval = adv.findViewById(R.id.adv_push_interval);
        assertEquals(View.VISIBLE, interval.getVisibility());
        Spinner spinner = interval.getSpinner();
        // Index 2 of the interval spinner is expected to be stored as PushInterval 120.
        spinner.setSelection(2);
        ((XTitleBar) adv.findViewById(R.id.dev_set_title)).getRightBtn().performClick();
        AppRobot.idle(2);

        // The screen finishes itself once the save has gone through.
        assertTrue(adv.isFinishing());
        assertEquals(120, config("NetWork.PMS").getIntValue("PushInterval"));
    }

    @Test
    public void aNewRecordTypeReachesTheLock() {
        DoorlockAdvancedActivity adv = (DoorlockAdvancedActivity) AppRobot.open(LockRobot.openHub(), R.id.advanced_set);
        Spinner type = ((SpinnerSelectItem) adv.findViewById(R.id.adv_record_type)).getSpinner();
        // The spinner starts at position 0, so selecting 1 is a real change.
        assertEquals(0, type.getSelectedItemPosition());
        type.setSelection(1);
        ((XTitleBar) adv.findViewById(R.id.dev_set_title)).getRightBtn().performClick();
        AppRobot.idle(2);

        assertTrue(adv.isFinishing());
        // Mask is an array of arrays of hex strings; the first string of the first row, parsed
        // from hex, must equal 6 after position 1 is chosen.
        assertEquals(6, G.getIntFromHex(config("Record").getJSONArray("Mask").getJSONArray(0).getString(0)));
    }
}
