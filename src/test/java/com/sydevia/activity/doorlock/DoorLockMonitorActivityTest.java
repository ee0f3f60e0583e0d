package com.sydevia.activity.doorlock;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.sydevia.devset.doorlock.DoorlockUnlockDialog;
import com.sydevia.devset.doorlock.LockRobot;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.widget.PasswordView;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** J56: the live view of the door lock's camera with the lock's bottom bar; J90 remote unlock from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class DoorLockMonitorActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void lockLiveViewPlaysAndUnlocksWithTheLockPassword() {
        android.content.Intent it = LockRobot.liveViewIntent();
        System.out.println("DBG sleeping " + LockRobot.lock().sleeping + " " + java.util.Arrays.toString(it.getIntArrayExtra("reviewHandles")));
        DoorLockMonitorActivity live = (DoorLockMonitorActivity) LockRobot.start(it);
        System.out.println("DBG sleeping2 " + LockRobot.lock().sleeping);
        AppRobot.idle(5);
        DoorLockFragment bar = (DoorLockFragment) live.getSupportFragmentManager().findFragmentByTag(DoorLockFragment.class.getName());
        assertNotNull(bar);
        bar.getView().findViewById(R.id.dl_unlock).performClick();
        AppRobot.idle(1);
        DoorlockUnlockDialog dlg = (DoorlockUnlockDialog) bar.getFragmentManager().findFragmentByTag("unlock");
        PasswordView pwd = dlg.getView().findViewById(R.id.psd_view);
        for (char c : "246810".toCharArray()) {
            pwd.onKeyDown(KeyEvent.KEYCODE_0 + c - '0', new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
        }
        dlg.getView().findViewById(R.id.ok).performClick();
        AppRobot.idle(2);
        assertEquals("Unlocked", ShadowToast.getTextOfLatestToast());
        assertEquals(1, LockRobot.lockEntry().getIntValue("LockStatus"));
    }
}
