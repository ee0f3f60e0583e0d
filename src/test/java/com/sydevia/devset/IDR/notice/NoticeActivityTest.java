/*
 * Tests the bell's notification screen: WeChat alarm push, the alarm and ring switches, vibration,
 * the phone ringtone picker, and the WeChat guide and tip dialogs. Tests that need WeChat first
 * give the demo cloud account a wxOpenId before opening the screen. Results are read from Cloud,
 * AlarmHost, the bell's config and Define's local settings.
 */
package com.sydevia.devset.IDR.notice;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lib.FunSDK;
import com.lib.sim.AlarmHost;
import com.lib.sim.Cloud;
import com.sydevia.devset.IDR.BellRobot;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.AppRobot;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Door-bell notifications. */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void wechatOnPushAndBellRingOffVibrationOff() {
        // the account is bound to a WeChat account, so WeChat alarms are offered
        Cloud.account("demo").wxOpenId = "wx-demo";
        NoticeActivity notice = (NoticeActivity) AppRobot.open(BellRobot.openHub(), R.id.alarm_set);
        ListSelectItem wx = notice.findViewById(R.id.notice_wx_alarm);
        assertEquals(View.VISIBLE, wx.getVisibility());
        // With a bound account the WeChat row is shown, and for this bell it starts off, with
        // right value 0.
        assertEquals(0, wx.getRightValue());
        // The guide dialog is looked up in the platform fragment manager under mAlarmGuideDialog,
        // not in the support one.
        BellRobot.toggle(notice, R.id.notice_wx_alarm);
        AppRobot.idle(1);
        // first time: the guide to the WeChat public account
        assertNotNull(notice.getFragmentManager().findFragmentByTag("mAlarmGuideDialog"));
        // These three toggles must leave the alarm link, device ring control and call vibration
        // all off, as the checks after saving show.
        BellRobot.toggle(notice, R.id.notice_alarm);
        BellRobot.toggle(notice, R.id.notice_dev_ring_ctrl);
        BellRobot.toggle(notice, R.id.notice_shock);
        ((XTitleBar) notice.findViewById(R.id.dev_set_title)).getRightBtn().performClick();
        AppRobot.idle(2);

        assertTrue(notice.isFinishing());
        // WeChat alarms are kept per account, so the bell's serial number must be in the account's
        // wxAlarm set.
        assertTrue(Cloud.account("demo").wxAlarm.contains(BellRobot.SN));
        assertFalse(AlarmHost.isLinked(BellRobot.SN));
        assertFalse(BellRobot.config("Consumer.DevRingControl").getBooleanValue("Enable"));
        assertFalse(Define.getCallShock(notice, BellRobot.SN));
    }

    @Test
    public void phoneRingtoneIsChosenFromTheList() {
        NoticeActivity notice = (NoticeActivity) AppRobot.open(BellRobot.openHub(), R.id.alarm_set);
        notice.findViewById(R.id.notice_ring).performClick();
        AppRobot.idle(1);
        // The ringtone list is a ListFragment placed in android.R.id.content by the support
        // fragment manager.
        ListFragment rings = (ListFragment) notice.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView list = rings.getListView();
        // Builds row 0's view from the adapter and clicks it; that row must be the system default
        // ring, stored as -1.
        list.getAdapter().getView(0, null, list).performClick();
        // Backing out returns to the notice screen, whose ring row must then show the default
        // ring's text.
        notice.onBackPressed();
        AppRobot.idle(1);

        assertEquals(-1, Define.getRing(notice, BellRobot.SN));
        assertEquals(FunSDK.TS("ring_sys_default"), ((ListSelectItem) notice.findViewById(R.id.notice_ring)).getRightText());
    }

    @Test
    public void theWechatTipClosesItselfAfterTheUserLeftTheApp() {
        Cloud.account("demo").wxOpenId = "wx-demo";
        NoticeActivity notice = (NoticeActivity) AppRobot.open(BellRobot.openHub(), R.id.alarm_set);
        BellRobot.toggle(notice, R.id.notice_wx_alarm);
        AppRobot.idle(1);
        Fragment guide = notice.getFragmentManager().findFragmentByTag("mAlarmGuideDialog");
        // Dismissing the guide is expected to show the follow-up tip under the tag dialogTip.
        guide.getView().findViewById(R.id.i_know).performClick();
        AppRobot.idle(1);
        assertNotNull(notice.getFragmentManager().findFragmentByTag("dialogTip"));

        // The user leaves the app before the tip's four seconds are over.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(notice, new Bundle());
        // After state has been saved, idling five seconds outlasts the tip, which must then have
        // removed itself.
        AppRobot.idle(5);
        assertNull(notice.getFragmentManager().findFragmentByTag("dialogTip"));
    }
}
