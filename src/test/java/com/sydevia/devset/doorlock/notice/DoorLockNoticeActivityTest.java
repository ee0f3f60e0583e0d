/*
 * Opens the notification settings from the lock's settings hub, flips the message statistics
 * switch and saves with the title bar's right button. The result is checked on the device host:
 * MessageStatistics.Enable in the lock's DoorLockList entry, and the AlarmHost link for the lock's
 * serial. The second test takes the lock offline before saving. A failed save must keep the screen
 * open, show no toast and leave the switch at what the lock holds.
 */
package com.sydevia.devset.doorlock.notice;

import com.lib.FunSDK;
import com.lib.sim.AlarmHost;
import com.sydevia.devset.doorlock.LockRobot;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Door-lock notifications and the lock's open-count messages. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockNoticeActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    private static void toggle(DoorLockNoticeActivity notice, int id) {
        // Taps the switch icon inside the ListSelectItem, not the row itself.
        notice.findViewById(id).findViewById(R.id.icon2).performClick();
    }

    private static void save(DoorLockNoticeActivity notice) {
        ((XTitleBar) notice.findViewById(R.id.dev_set_title)).getRightBtn().performClick();
        AppRobot.idle(2);
    }

    @Test
    public void pushesOnAndOpenCountMessagesOffReachTheLock() {
        DoorLockNoticeActivity notice = (DoorLockNoticeActivity) AppRobot.open(LockRobot.openHub(), R.id.alarm_set);
        ListSelectItem stats = notice.findViewById(R.id.msg_statistics);
        // 1 means on; the lock starts with statistics enabled.
        assertEquals(1, stats.getRightValue());
        toggle(notice, R.id.msg_statistics);
        save(notice);

        assertTrue(notice.isFinishing());
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        // Pushes are linked for the lock after the save.
        assertTrue(AlarmHost.isLinked(LockRobot.SN));
        // Enable went from true to false.
        assertFalse(LockRobot.lockEntry().getJSONObject("MessageStatistics").getBooleanValue("Enable"));
    }

    @Test
    public void aLockThatCannotTakeTheChangeIsNoSuccess() {
        DoorLockNoticeActivity notice = (DoorLockNoticeActivity) AppRobot.open(LockRobot.openHub(), R.id.alarm_set);
        // online is a public field on the simulated device; setting it false makes this save fail.
        LockRobot.lock().online = false;
        toggle(notice, R.id.msg_statistics);
        ShadowToast.reset();
        save(notice);

        assertFalse(notice.isFinishing());
        // Counts only toasts shown since the reset just before save.
        assertEquals(0, ShadowToast.shownToastCount());
        // the switch shows what the lock still holds
        assertEquals(1, ((ListSelectItem) notice.findViewById(R.id.msg_statistics)).getRightValue());
        assertTrue(LockRobot.lockEntry().getJSONObject("MessageStatistics").getBooleanValue("Enable"));
    }
}
