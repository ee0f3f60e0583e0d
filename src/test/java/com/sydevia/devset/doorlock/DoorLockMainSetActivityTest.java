package com.sydevia.devset.doorlock;

import android.app.Activity;
import android.view.View;

import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J89: the door-lock settings hub. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockMainSetActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void hubWakesTheLockAndShowsItsRows() {
        assertTrue(LockRobot.lock().sleeping);
        DoorLockMainSetActivity hub = LockRobot.openHub();
        assertFalse(LockRobot.lock().sleeping);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.human_detection_set).getVisibility());
        int[] rows = {R.id.advanced_set, R.id.alarm_set, R.id.door_lock_power, R.id.basic_set, R.id.pwd_set,
                R.id.storage_set, R.id.human_detection_set, R.id.interval_manager, R.id.notice_call_reservation,
                R.id.no_disturb, R.id.about_set};
        for (int row : rows) {
            Activity a = LockRobot.open(hub, row);
            System.out.println("ROW " + hub.getResources().getResourceEntryName(row) + " -> " + a);
        }
    }
}
