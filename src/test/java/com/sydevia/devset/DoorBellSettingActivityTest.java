package com.sydevia.devset;

import android.widget.CheckBox;

import com.lib.sim.AlarmHost;
import com.sydevia.devset.IDR.BellRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The legacy door-bell settings screen, started through its intent (nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class DoorBellSettingActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void humanDetectionAndPushAreSwitchedOffAndTheSubScreensOpen() {
        DoorBellSettingActivity set = BellRobot.startForBell(DoorBellSettingActivity.class);
        CheckBox body = set.findViewById(R.id.body_trigger_switch);
        assertTrue(body.isChecked());
        body.performClick();
        AppRobot.idle(2);
        assertFalse(BellRobot.config("Alarm.PIR").getBooleanValue("Enable"));

        set.findViewById(R.id.Open_alarm_switch).performClick();
        AppRobot.idle(2);
        assertFalse(AlarmHost.isLinked(BellRobot.SN));

        set.findViewById(R.id.basic_set).performClick();
        assertEquals(IDRBasicSettingActivity.class.getName(), AppRobot.nextIntent(set).getComponent().getClassName());
        set.findViewById(R.id.developer_setting).performClick();
        assertEquals(DeveloperActivity.class.getName(), AppRobot.nextIntent(set).getComponent().getClassName());
    }
}
