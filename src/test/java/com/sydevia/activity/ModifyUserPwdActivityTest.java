/*
 * Tests changing the account password from the personal settings. setUp logs in as demo, opens
 * personal settings through PersonalSettingActivityTest.open, and taps the modify entry. change
 * fills the screen's four fields, taps OK and returns the latest toast. One test follows a
 * successful change through logout and a new login. The other walks the client-side checks in
 * order, then a server refusal, and confirms the stored account password is untouched.
 */
package com.sydevia.activity;

import android.view.View;
import android.widget.TextView;

import com.lib.sim.Cloud;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account password is changed in the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class ModifyUserPwdActivityTest {

    private MainActivity main;
    private ModifyUserPwdActivity modify;

    @Before
    public void setUp() {
        AppRobot.reset();
        main = AppRobot.loginDemo();
        PersonalSettingActivity settings = PersonalSettingActivityTest.open(main);
        // The modify entry must be visible for the account login that setUp made.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.personal_modify_psd).getVisibility());
        settings.findViewById(R.id.personal_modify_psd).performClick();
        modify = (ModifyUserPwdActivity) AppRobot.next(settings);
    }

    /**
     * The returned toast is simply the latest one, so a check that raises no toast would return
     * the previous text.
     */
    private String change(String user, String old, String pwd, String again) {
        ((TextView) modify.findViewById(R.id.modify_username)).setText(user);
        ((TextView) modify.findViewById(R.id.modify_old_pwd)).setText(old);
        ((TextView) modify.findViewById(R.id.modify_new_pwd)).setText(pwd);
        ((TextView) modify.findViewById(R.id.modify_sure_pwd)).setText(again);
        modify.findViewById(R.id.modify_ok_btn).performClick();
        AppRobot.idle(1);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void changeThePasswordAndTheOldOneNoLongerLogsIn() {
        // The user name field opens prefilled with the logged-in user.
        assertEquals("demo", ((TextView) modify.findViewById(R.id.modify_username)).getText().toString());
        assertEquals("Password changed", change("demo", "demo1234", "fresh2024", "fresh2024"));
        assertTrue(modify.isFinishing());
        // The stored password setting follows the change.
        assertEquals("fresh2024", SPUtil.getInstance(modify).getSettingParam("user_password", ""));

        // Log out (Me tab) and log in again.
        main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_ME).getView()
                .findViewById(R.id.logout_account).performClick();
        AppRobot.idle(1);
        LoginPageActivity login = (LoginPageActivity) AppRobot.next(main);
        ((TextView) login.findViewById(R.id.password)).setText("demo1234");
        login.findViewById(R.id.login_page_btn_login).performClick();
        AppRobot.idle(2);
        // The old password is now refused by the server, and the new one then logs in.
        assertEquals("Server authentication failed", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.password)).setText("fresh2024");
        login.findViewById(R.id.login_page_btn_login).performClick();
        AppRobot.idle(2);
        assertTrue(AppRobot.next(login) instanceof MainActivity);
    }

    @Test
    public void passwordRules() {
        // The checks run in this order: user name, current password, empty new password, validity,
        // same as the user name, and mismatch. Each call passes the earlier checks and fails only
        // the one named.
        assertEquals("Please enter a user name", change("", "demo1234", "fresh2024", "fresh2024"));
        assertEquals("Please enter a password", change("demo", "", "fresh2024", "fresh2024"));
        assertEquals("Please enter a password", change("demo", "demo1234", "", ""));
        // A five-character new password like fresh is refused, while fresh2024 passes the same
        // check.
        assertEquals("The new password is not valid", change("demo", "demo1234", "fresh", "fresh"));
        // The user name is abcd1234 here so that the new password equals it; demo1234 stays the
        // current password.
        assertEquals("The password must not be the same as the user name", change("abcd1234", "demo1234", "abcd1234", "abcd1234"));
        assertEquals("The new passwords do not match", change("demo", "demo1234", "fresh2024", "fresh2025"));
        // None of the refused attempts reached the account, whose password is still demo1234.
        assertEquals("demo1234", Cloud.account("demo").password);

        // A wrong current password is refused by the server.
        change("demo", "wrong1234", "fresh2024", "fresh2024");
        // A refusal from the server appears in an error box with the code and request number, not
        // as a toast.
        assertEquals("Server authentication failed\n(-213630 5013)", BindOtherAccountTest.errorBox());
        assertEquals("demo1234", Cloud.account("demo").password);
    }
}
