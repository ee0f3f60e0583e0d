/*
 * Checks that a camera's live view carries the lock bar only when the camera reports a paired
 * lock. pairLockWithCamera copies the lock's configs and the SupportDoorLock flag onto the demo
 * camera. openCamera then logs in as demo, taps the camera once on the home list and starts the
 * activity that tap asked for. Unlocking goes through the same DoorlockUnlockDialog as on the
 * lock, and its result is read from the camera's copy of DoorLockList.
 */
package com.sydevia.devset.doorlock.menu;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sim.DeviceHost;
import com.sydevia.activity.MonitorActivity;
import com.sydevia.devset.doorlock.DoorlockUnlockDialog;
import com.sydevia.devset.doorlock.LockRobot;
import com.sydevia.devset.doorlock.temppwd.TempPwdActivity;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The lock's bottom bar in the live view of a camera that has a lock paired. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class DoorLockFragmentTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    private static FragmentActivity openCamera() {
        // A single tap on the camera's row, where LockRobot.openLiveView taps the lock twice.
        FragmentActivity live = (FragmentActivity) LockRobot.start(LockRobot.liveViewIntent(AppRobot.loginDemo(), LockRobot.CAMERA, 1));
        AppRobot.idle(3);
        return live;
    }

    @Test
    public void cameraWithALockShowsTheLockBarAndUnlocks() {
        // The configs are copied before the live view opens.
        LockRobot.pairLockWithCamera();
        FragmentActivity live = openCamera();
        assertTrue(live instanceof MonitorActivity);
        DoorLockFragment bar = LockRobot.bar(live);
        // the lock's page comes first, the live view buttons second
        assertEquals(0, ((ViewPager) bar.getView().findViewById(R.id.vp)).getCurrentItem());

        bar.getView().findViewById(R.id.dl_unlock).performClick();
        AppRobot.idle(1);
        // There is no null check: the tap and idle must have added the dialog under the tag
        // "unlock".
        DoorlockUnlockDialog dlg = (DoorlockUnlockDialog) live.getSupportFragmentManager().findFragmentByTag("unlock");
        // 246810 is the lock password LockRobot's fixture holds.
        LockRobot.type((PasswordView) dlg.getView().findViewById(R.id.psd_view), "246810");
        dlg.getView().findViewById(R.id.ok).performClick();
        AppRobot.idle(2);
        assertEquals(FunSDK.TS("Unlock_Succeed"), ShadowToast.getTextOfLatestToast());
        // Read from the camera's own DoorLockList, the copy pairLockWithCamera filled.
        assertEquals(1, LockRobot.lockEntry(LockRobot.CAMERA).getIntValue("LockStatus"));

        bar.getView().findViewById(R.id.dl_temp_psd).performClick();
        // Only the started intent's component is checked; TempPwdActivity is not run.
        assertEquals(TempPwdActivity.class.getName(), AppRobot.nextIntent(live).getComponent().getClassName());
    }

    @Test
    public void cameraThatCanTakeALockButHasNoneHasNoLockBar() {
        LockRobot.pairLockWithCamera();
        JSONObject added = new JSONObject();
        added.put("ADD", false);
        added.put("DoorLockID", new JSONArray());
        // Overwrites the copied Consumer.IsDoorLockAdded with ADD false and no lock IDs, while
        // SupportDoorLock stays true.
        DeviceHost.device(LockRobot.CAMERA).setConfig("Consumer.IsDoorLockAdded", -1, added);
        FragmentActivity live = openCamera();
        // No fragment exists under the DoorLockFragment tag.
        assertNull(LockRobot.bar(live));
    }
}
