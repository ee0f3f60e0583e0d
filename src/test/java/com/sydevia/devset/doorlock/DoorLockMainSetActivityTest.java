/*
 * Tests the door-lock settings hub through LockRobot: opening it wakes the sleeping lock, its rows
 * depend on the lock, and each row opens its own settings screen. A second test opens the hub as
 * an account the lock is shared with, and checks that notifications are disabled and the alarm
 * link is dropped.
 */
package com.sydevia.devset.doorlock;

import android.view.View;

import com.lib.sim.AlarmHost;
import com.sydevia.devset.doorlock.advanced.DoorlockAdvancedActivity;
import com.sydevia.devset.doorlock.contactspower.ContactsPowerActivity;
import com.sydevia.devset.doorlock.notice.DoorLockNoticeActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The door-lock settings hub. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockMainSetActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void hubWakesTheLockAndLeadsToItsSettings() {
        // The fixture lock starts asleep, and opening the hub must wake it.
        assertTrue(LockRobot.lock().sleeping);
        DoorLockMainSetActivity hub = LockRobot.openHub();
        assertFalse(LockRobot.lock().sleeping);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.human_detection_set).getVisibility());
        // For this lock, cloud storage is hidden while human detection is offered.
        assertEquals(View.GONE, hub.findViewById(R.id.storage_cloud).getVisibility());
        assertTrue(hub.findViewById(R.id.alarm_set).isEnabled());
        // Each row id must start a screen of the matching type.
        assertTrue(AppRobot.open(hub, R.id.door_lock_power) instanceof ContactsPowerActivity);
        assertTrue(AppRobot.open(hub, R.id.advanced_set) instanceof DoorlockAdvancedActivity);
        assertTrue(AppRobot.open(hub, R.id.alarm_set) instanceof DoorLockNoticeActivity);
    }

    @Test
    public void anAccountTheLockIsSharedWithHasNoNotificationsAndNoPushes() {
        LockRobot.shareWith("guest");
        // Links the lock for alarms first, so the final check shows that opening the hub as a
        // guest removed the link.
        AlarmHost.link(0, LockRobot.SN, 0);
        // Opens the hub through the device list as the guest account, at position 3.
        DoorLockMainSetActivity hub = (DoorLockMainSetActivity) LockRobot.start(LockRobot.deviceListIntent("guest", "guest1234", 3));
        assertFalse(hub.findViewById(R.id.alarm_set).isEnabled());
        assertFalse(AlarmHost.isLinked(LockRobot.SN));
    }
}
