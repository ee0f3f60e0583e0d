package com.sydevia.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lib.sim.Cloud;
import com.sydevia.MainActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Deleting the account; an account with a phone or e-mail confirms with a code sent there. */
@RunWith(RobolectricTestRunner.class)
public class CancellationAccountActivityTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    /** Text of the prompt shown last; confirms it. */
    private static String confirmPrompt() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        String text = ((TextView) d.findViewById(R.id.tv_dialog_tip)).getText().toString();
        d.findViewById(R.id.rl_dialog_positive).performClick();
        AppRobot.idle(1);
        return text;
    }

    /** Settings -> "Delete account" -> confirm. */
    private PersonalSettingActivity askToCancel(String user, String pwd) {
        main = AppRobot.login(user, pwd);
        PersonalSettingActivity settings = PersonalSettingActivityTest.open(main);
        settings.findViewById(R.id.cancel_account_btn).performClick();
        assertEquals("Deleting your account also removes all its devices. Continue?", confirmPrompt());
        return settings;
    }

    private CancellationAccountActivity codeScreen(PersonalSettingActivity settings) {
        Intent next = AppRobot.nextIntent(settings);
        assertEquals(CancellationAccountActivity.class.getName(), next.getComponent().getClassName());
        return AppRobot.start(CancellationAccountActivity.class, next);
    }

    private static void typeCode(CancellationAccountActivity screen, String code) {
        View box = screen.findViewById(R.id.code_view);
        for (char c : code.toCharArray()) {
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + c - '0'));
        }
        screen.findViewById(R.id.cancellation_ok_btn).performClick();
    }

    /** After the account is gone the app returns to the login screen, where it no longer logs in. */
    private void loggedOutForGood(String user, String pwd) {
        assertEquals("Your account has been deleted", confirmPrompt());
        LoginPageActivity login = (LoginPageActivity) AppRobot.next(main);
        ((TextView) login.findViewById(R.id.login_page_username)).setText(user);
        ((TextView) login.findViewById(R.id.password)).setText(pwd);
        login.findViewById(R.id.login_page_btn_login).performClick();
        AppRobot.idle(2);
        assertEquals("User does not exist\n(-200001 5000)", BindOtherAccountTest.errorBox());
    }

    @Test
    public void deleteTheAccountWithTheCodeSentToItsPhone() {
        CancellationAccountActivity screen = codeScreen(askToCancel("demo", "demo1234"));
        assertEquals("The code has been sent to the phone number 13800000001",
                ((TextView) screen.findViewById(R.id.input_code_prompt)).getText().toString());
        typeCode(screen, Cloud.lastCode("13800000001"));
        confirmPrompt();

        assertNull(Cloud.account("demo"));
        loggedOutForGood("demo", "demo1234");
    }

    @Test
    public void anAccountWithoutPhoneOrEmailIsDeletedAtOnce() {
        Cloud.account("guest").email = null;
        askToCancel("guest", "guest1234");
        assertNull(Cloud.account("guest"));
        loggedOutForGood("guest", "guest1234");
    }

    @Test
    public void emptyAndWrongCodes() {
        CancellationAccountActivity screen = codeScreen(askToCancel("demo", "demo1234"));
        screen.findViewById(R.id.cancellation_ok_btn).performClick();
        assertEquals("Please enter the verification code", ShadowToast.getTextOfLatestToast());

        typeCode(screen, "000000".equals(Cloud.lastCode("13800000001")) ? "111111" : "000000");
        confirmPrompt();
        assertEquals("This code has expired\n(-210104 5075)", BindOtherAccountTest.errorBox());
        assertTrue(Cloud.account("demo") != null);
    }
}
