/*
 * Tests password reset by verification code. setUp opens the login screen as the welcome page does
 * and taps its forgot-password link. codeChecked sends a code to a phone number or e-mail address,
 * types the code the simulated cloud last issued for that target, and moves on to the new-password
 * screen. The tests reset by phone and then log in with the new password, reset by e-mail, and
 * check the rejections for a bad number, a missing or wrong code, an unknown number, and an empty
 * or invalid new password. tap returns the latest toast after letting queued work run.
 */
package com.sydevia.activity;

import android.widget.TextView;

import com.lib.sim.Cloud;
import com.sydevia.MainActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A forgotten password is reset with a code sent to the account's phone or e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

    private LoginPageActivity login;
    private ForgetPwdActivity forget;

    @Before
    public void setUp() {
        AppRobot.reset();
        // "Forgot password?" on the login screen.
        login = AppRobot.start(LoginPageActivity.class, AppRobot.intent(LoginPageActivity.class).putExtra("fromActivity", "WelcomePageActivity"));
        login.findViewById(R.id.login_page_tv_forget).performClick();
        forget = (ForgetPwdActivity) AppRobot.next(login);
    }

    private static String tap(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        AppRobot.idle(1);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Sends the code to target, types it and opens the new-password screen. */
    private ResetUserPsdActivity codeChecked(String target) {
        type(forget, R.id.forget_mobile, target);
        tap(forget, R.id.forget_get_captcha_btn);
        // Cloud.lastCode reads the code the simulated cloud issued for this target, so it must run
        // after the request above.
        type(forget, R.id.forget_captcha_input, Cloud.lastCode(target));
        tap(forget, R.id.verify_pwd);
        // A correct code closes the forgot-password screen and starts the reset screen.
        assertTrue(forget.isFinishing());
        return (ResetUserPsdActivity) AppRobot.next(forget);
    }

    @Test
    public void resetByPhoneThenLogInWithTheNewPassword() {
        ResetUserPsdActivity reset = codeChecked("13800000001");
        assertEquals("Your user name: demo", ((TextView) reset.findViewById(R.id.reset_user)).getText().toString());
        type(reset, R.id.reset_psd, "newpass99");
        tap(reset, R.id.reset_ok_btn);
        assertEquals("Password reset. Please log in with the new password.", ((TextView) reset.findViewById(R.id.tip)).getText().toString());
        // The reset screen closes itself after showing the success tip, so queued work is run
        // before checking.
        AppRobot.idle(3);
        assertTrue(reset.isFinishing());

        // Logging in with the new password succeeds and reaches the main screen.
        assertTrue(AppRobot.login("demo", "newpass99") instanceof MainActivity);
        assertEquals("demo", Cloud.current().user);
    }

    @Test
    public void resetByEmail() {
        ResetUserPsdActivity reset = codeChecked("guest@example.com");
        type(reset, R.id.reset_psd, "guestpass7");
        tap(reset, R.id.reset_ok_btn);
        // The e-mail address belongs to the guest account, whose stored password is now the new
        // one.
        assertEquals("guestpass7", Cloud.account("guest").password);
    }

    @Test
    public void numberAndCodeChecks() {
        // A ten-digit number starting with 2 is rejected by the screen with a toast.
        type(forget, R.id.forget_mobile, "2380000000");
        assertEquals("Enter a valid phone number", tap(forget, R.id.forget_get_captcha_btn));
        type(forget, R.id.forget_mobile, "13800000001");
        // Verifying before any code is typed gives a toast.
        assertEquals("Please enter the verification code", tap(forget, R.id.verify_pwd));

        tap(forget, R.id.forget_get_captcha_btn);
        // Whichever of 000000 and 111111 differs from the issued code is typed, so the code is
        // always wrong; the cloud answers with the expired-code error.
        type(forget, R.id.forget_captcha_input, "000000".equals(Cloud.lastCode("13800000001")) ? "111111" : "000000");
        tap(forget, R.id.verify_pwd);
        assertEquals("This code has expired\n(-210104 5015)", BindOtherAccountTest.errorBox());
        // No next screen is started after the rejected code.
        assertNull(AppRobot.nextIntent(forget));

        // No account has this number.
        type(forget, R.id.forget_mobile, "13900000009");
        tap(forget, R.id.forget_get_captcha_btn);
        assertEquals("User does not exist\n(-200001 5014)", BindOtherAccountTest.errorBox());
    }

    @Test
    public void newPasswordChecks() {
        ResetUserPsdActivity reset = codeChecked("13800000001");
        assertEquals("Please enter a password", tap(reset, R.id.reset_ok_btn));
        type(reset, R.id.reset_psd, "abcdefgh");
        assertEquals("The new password is not valid", tap(reset, R.id.reset_ok_btn));
        // An empty box and an eight-letter password are both refused, so the stored password stays
        // demo1234.
        assertEquals("demo1234", Cloud.account("demo").password);
    }
}
