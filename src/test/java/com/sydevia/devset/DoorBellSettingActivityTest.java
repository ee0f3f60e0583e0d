/*
 * Starts the legacy door-bell settings screen through BellRobot.startForBell and checks two paths:
 * switches that write to the bell or to the alarm host, and switches that spring back when the
 * cloud refuses the change. Sub-screen rows are checked only by the class name of the intent they
 * start.
 */
package com.sydevia.devset;

import android.widget.CheckBox;

import com.lib.sim.AlarmHost;
import com.lib.sim.Cloud;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.BellRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        // Unchecking human detection writes Enable false into the bell's Alarm.PIR config.
        assertFalse(BellRobot.config("Alarm.PIR").getBooleanValue("Enable"));

        set.findViewById(R.id.Open_alarm_switch).performClick();
        AppRobot.idle(2);
        assertFalse(AlarmHost.isLinked(BellRobot.SN));

        set.findViewById(R.id.basic_set).performClick();
        assertEquals(IDRBasicSettingActivity.class.getName(), AppRobot.nextIntent(set).getComponent().getClassName());
        set.findViewById(R.id.developer_setting).performClick();
        assertEquals(DeveloperActivity.class.getName(), AppRobot.nextIntent(set).getComponent().getClassName());
    }

    @Test
    public void aRefusedPushOrWeChatChangeTurnsItsSwitchBack() {
        // A WeChat open id plus the bell in the account's alarm list makes the WeChat switch start
        // checked, while a stored push flag of false makes the push switch start unchecked.
        Cloud.account("demo").wxOpenId = "wx-demo";
        Cloud.account("demo").wxAlarm.add(BellRobot.SN);
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("device_push_" + BellRobot.SN, false);
        DoorBellSettingActivity set = BellRobot.startForBell(DoorBellSettingActivity.class);
        CheckBox wx = set.findViewById(R.id.cbWeChatAlarm);
        CheckBox push = set.findViewById(R.id.Open_alarm_switch);
        assertTrue(wx.isChecked());
        assertFalse(push.isChecked());

        // From here on, the account and the server no longer know the bell, so each change below
        // is refused and its switch must keep its starting state.
        BellRobot.gone();
        wx.performClick();
        AppRobot.idle(2);
        assertTrue(wx.isChecked());
        push.performClick();
        AppRobot.idle(2);
        assertFalse(push.isChecked());
    }
}
