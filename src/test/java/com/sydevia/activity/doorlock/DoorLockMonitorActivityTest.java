/*
 * Drives the door lock's live view through LockRobot and checks what it does to the simulated
 * hosts. MediaHost's player list shows whether the lock's stream is playing. AppRobot.nextIntent
 * shows which screen a tap launched. DeviceHost holds the camera config that the starlight button
 * writes. Each test starts from AppRobot.reset, then makes any share or config change before
 * calling openLiveView, so the screen opens with that state already in place.
 */
package com.sydevia.activity.doorlock;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.sim.DeviceHost;
import com.lib.sim.MediaHost;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.LockRobot;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.ui.controls.XTitleBar;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The live view of the door lock's camera with the lock's bottom bar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class DoorLockMonitorActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test builds its own account, share and config state
        // after the reset.
        AppRobot.reset();
    }

    /**
     * True only when some player is a live ("real") player for the given serial and is playing. A
     * stopped live player, or a "record" player for the same device, gives false, and so does an
     * empty player list.
     */
    private static boolean playing(String sn) {
        for (MediaHost.Player p : MediaHost.players()) {
            if (p.source.equals(sn) && p.kind.equals("real") && p.playing) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lockLiveViewPlaysWithTheLockBarAndOpensTheLockSettings() {
        FragmentActivity live = LockRobot.openLiveView("demo", "demo1234");
        assertTrue(live instanceof DoorLockMonitorActivity);
        assertTrue(playing(LockRobot.SN));
        DoorLockFragment bar = LockRobot.bar(live);
        assertNotNull(bar);
        // The master account sees the unlock button in the lock's bottom bar fragment.
        assertEquals(View.VISIBLE, bar.getView().findViewById(R.id.dl_unlock).getVisibility());

        ((XTitleBar) live.findViewById(R.id.monitor_title)).getRightBtn().performClick();
        // The title bar's right button leads to the lock's main settings. The check reads the
        // launched intent's component instead of running that screen.
        assertEquals(DoorLockMainSetActivity.class.getName(), AppRobot.nextIntent(live).getComponent().getClassName());
    }

    @Test
    public void onlyTheMasterAccountMayUnlock() {
        // The share is made before the guest logs in, so the live view opens under an account that
        // is not the master.
        LockRobot.shareWith("guest");
        FragmentActivity live = LockRobot.openLiveView("guest", "guest1234");
        LockRobot.bar(live).getView().findViewById(R.id.dl_unlock).performClick();
        AppRobot.idle(1);
        // The refusal appears as a toast, and the next check shows that no fragment tagged
        // "unlock" was added.
        assertEquals(FunSDK.TS("Is_Not_Master_Account_Can_Not_Execute"), ShadowToast.getTextOfLatestToast());
        assertNull(live.getSupportFragmentManager().findFragmentByTag("unlock"));
        LockRobot.bar(live).getView().findViewById(R.id.dl_temp_psd).performClick();
        // The temporary-password button is refused in the same way: no intent is launched.
        assertNull(AppRobot.nextIntent(live));
    }

    @Test
    public void starlightButtonOfALowLuxLockSwitchesLowLuxOnTheDevice() {
        // The lock's SystemFunction config is read, the low-lux flag is set inside OtherFunction,
        // and the config is written back before the live view opens. The starlight button's
        // visibility is checked right after opening.
        JSONObject f = (JSONObject) LockRobot.lock().config("SystemFunction");
        f.getJSONObject("OtherFunction").put("SupportLowLuxMode", true);
        LockRobot.lock().setConfig("SystemFunction", -1, f);
        FragmentActivity live = LockRobot.openLiveView("demo", "demo1234");
        View starlight = live.findViewById(R.id.low_lux);
        assertEquals(View.VISIBLE, starlight.getVisibility());
        starlight.performClick();
        AppRobot.idle(1);
        // After the tap, the device's Camera.ParamEx holds LowLuxMode 1. So the button wrote to
        // the device, not just to the screen.
        assertEquals(1, JSONObject.parseObject(DeviceHost.config(LockRobot.SN, "Camera.ParamEx")).getIntValue("LowLuxMode"));
    }
}
