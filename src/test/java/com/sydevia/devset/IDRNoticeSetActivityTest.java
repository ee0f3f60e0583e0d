/*
 * Tests the older bell notification screen, started directly for the bell. It covers the WeChat
 * alarm switch with its first-time dialog, the call-screen switch, and switches that must turn
 * back when a change is refused. State is read from the demo cloud account, IDRMsgPushModel and
 * the screen's CheckBoxes; the second test also seeds SPUtil and starts the screen a second time.
 */
package com.sydevia.devset;

import android.view.View;
import android.widget.CheckBox;

import com.lib.sim.Cloud;
import com.mobile.utils.SPUtil;
import com.sydevia.devset.IDR.BellRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.R;
import com.xm.device.idr.model.IDRMsgPushModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Legacy door-bell notifications, started through its intent (nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class IDRNoticeSetActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void wechatAlarmOnAndNoCallScreen() {
        Cloud.account("demo").wxOpenId = "wx-demo";
        IDRNoticeSetActivity notice = BellRobot.startForBell(IDRNoticeSetActivity.class);
        assertEquals(View.VISIBLE, notice.findViewById(R.id.relaWeChatAlarm).getVisibility());
        CheckBox wx = notice.findViewById(R.id.cbWeChatAlarm);
        wx.performClick();
        // the first time the WeChat public account is explained
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_dialog_negative).performClick();
        AppRobot.idle(2);
        assertTrue(wx.isChecked());
        assertTrue(Cloud.account("demo").wxAlarm.contains(BellRobot.SN));

        CheckBox call = notice.findViewById(R.id.no_disturb_mode_switch);
        // The call-screen switch starts checked, and one click must turn IDRMsgPushModel's call UI
        // off for this bell.
        assertTrue(call.isChecked());
        call.performClick();
        assertFalse(IDRMsgPushModel.isOpenCallUI(notice, BellRobot.SN));
    }

    @Test
    public void aRefusedPushOrWeChatChangeTurnsItsSwitchBack() {
        Cloud.account("demo").wxOpenId = "wx-demo";
        // Putting this bell in the account's wxAlarm set makes the WeChat switch start checked.
        Cloud.account("demo").wxAlarm.add(BellRobot.SN);
        IDRNoticeSetActivity notice = BellRobot.startForBell(IDRNoticeSetActivity.class);
        CheckBox wx = notice.findViewById(R.id.cbWeChatAlarm);
        CheckBox push = notice.findViewById(R.id.Open_alarm_switch);
        assertTrue(wx.isChecked());
        assertTrue(push.isChecked());

        // With the bell gone, both changes must be refused, so each switch must be checked again
        // after idling.
        BellRobot.gone();
        push.performClick();
        AppRobot.idle(2);
        assertTrue(push.isChecked());
        wx.performClick();
        AppRobot.idle(2);
        assertTrue(wx.isChecked());

        // Stores push as off for this bell in the shared settings, then starts a new screen, which
        // is expected to read that value.
        SPUtil.getInstance(notice).setSettingParam("device_push_" + BellRobot.SN, false);
        push = AppRobot.start(IDRNoticeSetActivity.class).findViewById(R.id.Open_alarm_switch);
        AppRobot.idle(2);
        push.performClick();
        AppRobot.idle(2);
        // The bell is still gone, so the click is turned back and the switch must end unchecked,
        // as it started from the stored false.
        assertFalse(push.isChecked());
    }
}
