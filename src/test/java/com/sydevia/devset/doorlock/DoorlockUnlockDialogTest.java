/*
 * Drives the live view's lock bar through Robolectric to check remote unlocking. Each test logs in
 * as the demo user with LockRobot.openLiveView and keeps the resulting activity in live. The
 * unlock helper then opens the dialog tagged "unlock", types a code through the PasswordView key
 * path and returns the latest toast. Results are read back from the lock's DoorLockList entry on
 * the device host: LockStatus, and VaildNum of the temporary password. live must be set before
 * unlock or dialog is called.
 */
package com.sydevia.devset.doorlock;

import android.support.v4.app.FragmentActivity;

import com.lib.FunSDK;
import com.sydevia.widget.PasswordView;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Remote unlock from the lock's bottom bar, checked by the lock against its password or a temporary one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class DoorlockUnlockDialogTest {
    /**
     * Set by each test before dialog() or unlock() run; both helpers go through this activity's
     * fragment manager, so a null here ends in NullPointerException.
     */
    private FragmentActivity live;

    @Before
    public void setUp() {
        // Runs before every test; the LockStatus 0 expected after a refusal relies on starting
        // from this reset state.
        AppRobot.reset();
    }

    private static String time(long ms) {
        // Locale.US keeps the digits ASCII whatever the default locale; format takes the long as a
        // Number and treats it as epoch milliseconds in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(ms);
    }

    private DoorlockUnlockDialog dialog() {
        // Null until the unlock button has been tapped once; the tag "unlock" is the one the
        // dialog is added under.
        return (DoorlockUnlockDialog) live.getSupportFragmentManager().findFragmentByTag("unlock");
    }

    /** Opens the unlock dialog (unless a refusal left it open), types the code and taps unlock; the toast shown. */
    private String unlock(String code) {
        // The bar's button is tapped only when the dialog is absent or removed, so after a refused
        // code the still-open dialog is reused.
        if (dialog() == null || !dialog().isAdded()) {
            LockRobot.bar(live).getView().findViewById(R.id.dl_unlock).performClick();
            AppRobot.idle(1);
        }
        PasswordView psd = dialog().getView().findViewById(R.id.psd_view);
        // Emptied first so a reused dialog does not start with the digits of the earlier attempt.
        psd.setPassword("");
        LockRobot.type(psd, code);
        // Reset right before the tap so the returned text belongs to this attempt; with no toast
        // at all the result is null and the assertions fail.
        ShadowToast.reset();
        dialog().getView().findViewById(R.id.ok).performClick();
        AppRobot.idle(2);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theLockPasswordUnlocksTheDoor() {
        live = LockRobot.openLiveView("demo", "demo1234");
        assertEquals(FunSDK.TS("Unlock_Succeed"), unlock("246810"));
        // LockStatus goes to 1 on success; the refusal test expects it to stay 0.
        assertEquals(1, LockRobot.lockEntry().getIntValue("LockStatus"));
        assertTrue(dialog() == null || !dialog().isAdded());
    }

    @Test
    public void aWrongOrShortPasswordIsRefused() {
        live = LockRobot.openLiveView("demo", "demo1234");
        assertEquals(FunSDK.TS("Unlock_Failed"), unlock("135790"));
        assertEquals(0, LockRobot.lockEntry().getIntValue("LockStatus"));
        // A refusal leaves the dialog added, which is the case unlock() reuses.
        assertTrue(dialog().isAdded());

        // five digits: the unlock button stays off; the sixth turns it on
        PasswordView psd = dialog().getView().findViewById(R.id.psd_view);
        // Cleared so the digit count starts from zero.
        psd.setPassword("");
        LockRobot.type(psd, "24681");
        assertFalse(dialog().getView().findViewById(R.id.ok).isEnabled());
        LockRobot.type(psd, "0");
        assertTrue(dialog().getView().findViewById(R.id.ok).isEnabled());
    }

    @Test
    public void aTemporaryPasswordOpensWithinItsTimeAndUses() {
        long now = System.currentTimeMillis();
        // One use, valid from one minute ago until one hour ahead.
        LockRobot.setTempPasswd("778899", 1, time(now - 60000), time(now + 3600000));
        live = LockRobot.openLiveView("demo", "demo1234");
        assertEquals(FunSDK.TS("Unlock_Succeed"), unlock("778899"));
        // The successful use takes VaildNum from 1 to 0, which is why the same code is refused
        // next.
        assertEquals(0, LockRobot.lockEntry().getJSONArray("TempPasswd").getJSONObject(0).getIntValue("VaildNum"));
        // used up
        assertEquals(FunSDK.TS("Unlock_Failed"), unlock("778899"));

        // not yet valid
        LockRobot.setTempPasswd("778899", 5, time(now + 3600000), time(now + 7200000));
        // The window starts an hour ahead, so the code is refused even with five uses left.
        assertEquals(FunSDK.TS("Unlock_Failed"), unlock("778899"));
        // expired
        LockRobot.setTempPasswd("778899", 5, time(now - 7200000), time(now - 3600000));
        assertEquals(FunSDK.TS("Unlock_Failed"), unlock("778899"));
        // Refusals outside the window spend no uses: VaildNum is still the 5 just set.
        assertEquals(5, LockRobot.lockEntry().getJSONArray("TempPasswd").getJSONObject(0).getIntValue("VaildNum"));
    }
}
