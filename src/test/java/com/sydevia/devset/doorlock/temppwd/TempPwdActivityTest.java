/*
 * Drives the lock's temporary-password screen under Robolectric, with every test run at a 360dp by
 * 1280dp screen configuration. Each test resets the app, opens the lock's live view as the demo
 * account, taps the lock bar's temp-password button and starts the activity that click asked for.
 * The first test enters a full password and a use count, then checks the entry written to the
 * lock, the success toast and the share text. The second test checks the input rules: an
 * incomplete password, the use-count bounds, and an end time before the start, which writes
 * nothing.
 */
package com.sydevia.devset.doorlock.temppwd;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.sydevia.devset.doorlock.LockRobot;
import com.sydevia.dialog.DateNumberPickDialog;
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
import static org.junit.Assert.assertTrue;

/** The lock's temporary password, set from the live view's lock bar and shared. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class TempPwdActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    /**
     * The click on the lock bar only records an outgoing intent; AppRobot.nextIntent picks it up
     * and LockRobot.start launches it, so the cast throws if that intent names another activity.
     */
    private static TempPwdActivity open() {
        FragmentActivity live = LockRobot.openLiveView("demo", "demo1234");
        LockRobot.bar(live).getView().findViewById(R.id.dl_temp_psd).performClick();
        return (TempPwdActivity) LockRobot.start(AppRobot.nextIntent(live));
    }

    /**
     * The tests read this field back right after setText to see the value the screen corrected it
     * to.
     */
    private static EditText count(TempPwdActivity t) {
        return t.findViewById(R.id.valid_count);
    }

    @Test
    public void temporaryPasswordIsSetOnTheLockAndShared() {
        TempPwdActivity t = open();
        // nothing on the lock yet: valid from now for an hour
        long now = System.currentTimeMillis();
        // The label uses the pattern yyyy-MM-dd HH:mm, so at minute precision it matches a time
        // read just after the screen was built.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(now),
                ((TextView) t.findViewById(R.id.valid_time)).getText().toString());
        LockRobot.type((PasswordView) t.findViewById(R.id.pwd_view), "135790");
        count(t).setText("3");
        t.findViewById(R.id.ok).performClick();
        AppRobot.idle(2);

        // The first element of the lock's TempPasswd array holds the typed password and the count,
        // the count under the key VaildNum.
        JSONObject temp = LockRobot.lockEntry().getJSONArray("TempPasswd").getJSONObject(0);
        assertEquals("135790", temp.getString("Passwd"));
        assertEquals(3, temp.getIntValue("VaildNum"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        // The recorded intent is a chooser whose EXTRA_INTENT is the real share intent; its text
        // starts with the translated label, a colon, the password and a newline.
        Intent share = AppRobot.nextIntent(t).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(FunSDK.TS("Temporary_Password") + ":135790\n"));
    }

    @Test
    public void incompleteInputEndBeforeStartAndUseCountAreChecked() {
        TempPwdActivity t = open();
        // Five digits leave the password incomplete, so OK only shows the Input_Not_Complete
        // toast.
        LockRobot.type((PasswordView) t.findViewById(R.id.pwd_view), "13579");
        t.findViewById(R.id.ok).performClick();
        assertEquals(FunSDK.TS("Input_Not_Complete"), ShadowToast.getTextOfLatestToast());

        // The field corrects its own text: 0 becomes 1 and 70000 becomes 60000, the two bounds
        // these inputs reach.
        count(t).setText("0");
        assertEquals("1", count(t).getText().toString());
        count(t).setText("70000");
        assertEquals("60000", count(t).getText().toString());

        // the end is picked in 2000, before the start
        LockRobot.type((PasswordView) t.findViewById(R.id.pwd_view), "0");
        // One more digit after the earlier five makes the six the check needs; a still-incomplete
        // password would give the Input_Not_Complete toast again, not the end-time one.
        t.findViewById(R.id.invalid_time_ll).performClick();
        AppRobot.idle(1);
        // The date picker is a dialog fragment found by its tag; only its year is changed, to
        // 2000, which puts the end before a start of now.
        DateNumberPickDialog pick = (DateNumberPickDialog) t.getSupportFragmentManager().findFragmentByTag("numberPickDialog");
        ((NumberPicker) pick.getView().findViewById(R.id.np_year)).setValue(2000);
        pick.getView().findViewById(R.id.pick_ok).performClick();
        t.findViewById(R.id.ok).performClick();
        AppRobot.idle(2);
        // The end-before-start toast shows and the TempPasswd array stays empty, so nothing
        // reached the lock.
        assertEquals(FunSDK.TS("config_failure_closetime_too_early"), ShadowToast.getTextOfLatestToast());
        assertTrue(LockRobot.lockEntry().getJSONArray("TempPasswd").isEmpty());
    }
}
