/*
 * Checks registration started from the login screen. setUp taps Register, keeps the intent the
 * login screen sent, and starts RegisterAccountActivity with it, so the result can later be fed
 * back to that same login screen. Helpers type into fields, tap a button and return the error
 * line, and finish by logging in with the returned result. The tests cover sign-up by phone and by
 * e-mail with a code read from the simulated Cloud, and the skip path once no more codes are sent.
 * They also cover field validation, code and privacy checks, and refusal of names and phones
 * already in use.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lib.sim.Cloud;
import com.sydevia.MainActivity;
import com.ui.controls.ButtonCheck;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration by phone or e-mail (code, skip-code path) and its checks. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAccountActivityTest {

    /**
     * Kept so the registration result can be delivered back to it.
     */
    private LoginPageActivity login;
    /**
     * The intent login sent for registration. receiveResult pairs the result with it.
     */
    private Intent asked;
    private RegisterAccountActivity reg;

    @Before
    public void setUp() {
        AppRobot.reset();
        // The user taps "Register" on the login screen.
        login = AppRobot.start(LoginPageActivity.class, AppRobot.intent(LoginPageActivity.class).putExtra("fromActivity", "WelcomePageActivity"));
        login.findViewById(R.id.login_page_tv_register).performClick();
        asked = AppRobot.nextIntent(login);
        reg = AppRobot.start(RegisterAccountActivity.class, asked);
    }

    private void type(int id, String text) {
        ((TextView) reg.findViewById(id)).setText(text);
    }

    private void fill(String user, String pwd, String pwd2, String phone) {
        type(R.id.et_reg_username, user);
        type(R.id.register_passwd, pwd);
        type(R.id.register_passwd2, pwd2);
        type(R.id.register_mobile, phone);
    }

    /**
     * Returns the error line after the tap, which is empty when the tap raised no error.
     */
    private String click(int id) {
        reg.findViewById(id).performClick();
        AppRobot.idle(1);
        return ((TextView) reg.findViewById(R.id.tvErrorInfo)).getText().toString();
    }

    /** The new account goes back to the login screen, which logs in with it. */
    private void logInWithResult() {
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // The two activities were started separately, so the result is handed to login by hand,
        // together with the request intent.
        shadowOf(login).receiveResult(asked, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        // With the result applied, tapping login signs in and opens MainActivity.
        login.findViewById(R.id.login_page_btn_login).performClick();
        AppRobot.idle(2);
        assertTrue(AppRobot.next(login) instanceof MainActivity);
    }

    @Test
    public void registerByPhoneWithTheCodeThenLogIn() {
        fill("alice_01", "secret123", "secret123", "13900000002");
        // Lets the name check made while typing finish before the check mark is read.
        AppRobot.idle(3);
        // The name was checked as free while typing.
        ButtonCheck mark = (ButtonCheck) reg.findViewById(R.id.btnUserCheck);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertTrue(mark.IsChecked());

        click(R.id.btn_get_code);
        assertEquals(View.VISIBLE, reg.findViewById(R.id.get_code_content).getVisibility());
        assertEquals("Verification code sent to 13900000002", ((TextView) reg.findViewById(R.id.tvSendInfo)).getText().toString());
        // Cloud.lastCode gives the code last sent to that number, as the user would read it.
        type(R.id.etRegCode, Cloud.lastCode("13900000002"));
        click(R.id.register_ok_btn);

        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000002", Cloud.account("alice_01").phone);
        logInWithResult();
        assertEquals("alice_01", Cloud.current().user);
    }

    @Test
    public void registerByEmail() {
        fill("bob_02", "secret123", "secret123", "bob@example.org");
        click(R.id.btn_get_code);
        type(R.id.etRegCode, Cloud.lastCode("bob@example.org"));
        click(R.id.register_ok_btn);
        assertEquals("bob@example.org", Cloud.account("bob_02").email);
    }

    @Test
    public void whenNoMoreCodesAreSentTheAccountIsMadeWithoutOne() {
        fill("carol_3", "secret123", "secret123", "13900000003");
        click(R.id.btn_get_code);
        for (int i = 1; i < 5; i++) {
            AppRobot.idle(121);
            // After the first code, four resends, each after a 121 s wait, return no error text.
            // The request after them is refused.
            assertEquals("", click(R.id.btnTimeout));
        }
        AppRobot.idle(121);
        assertEquals("Too many codes were sent to this number or address", click(R.id.btnTimeout));

        CheckBox skip = (CheckBox) reg.findViewById(R.id.btn_jump_code);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // The skip box shows only after that refusal. Ticking it lets registration go through with
        // no code, so the account has no phone.
        skip.performClick();
        click(R.id.register_ok_btn);
        assertNotNull(Cloud.account("carol_3"));
        assertNull(Cloud.account("carol_3").phone);
        logInWithResult();
    }

    @Test
    public void inputChecks() {
        fill("", "secret123", "secret123", "13900000004");
        // Each call fixes the previous field and breaks the next, in this order: empty name, name
        // form, empty password, password form, mismatch, phone.
        assertEquals("Please enter a user name", click(R.id.btn_get_code));
        fill("1234", "secret123", "secret123", "13900000004");
        // "1234" is all digits, so it fails the name rule even though it is four characters long.
        assertEquals("User name must be 4 to 15 letters, digits, _ or - and not only digits", click(R.id.btn_get_code));
        fill("dave_4", "", "", "13900000004");
        assertEquals("Please enter a password", click(R.id.btn_get_code));
        fill("dave_4", "12345678", "12345678", "13900000004");
        // "12345678" has the minimum length of eight but contains no letter.
        assertEquals("Password must be 8 to 32 characters with letters and digits", click(R.id.btn_get_code));
        fill("dave_4", "secret123", "secret124", "13900000004");
        assertEquals("The passwords do not match", click(R.id.btn_get_code));
        fill("dave_4", "secret123", "secret123", "2390000000");
        // A ten-digit number starting with 2 is refused, and no code is sent to it.
        assertEquals("Enter a valid phone number", click(R.id.btn_get_code));
        assertNull(Cloud.lastCode("2390000000"));
    }

    @Test
    public void codeAndPrivacyChecks() {
        fill("erin_5", "secret123", "secret123", "13900000005");
        AppRobot.idle(3);
        click(R.id.btn_get_code);
        assertEquals("Please enter the verification code", click(R.id.register_ok_btn));

        // Picks a wrong code that differs from the one sent, whichever that was. The screen
        // reports a wrong code as expired.
        type(R.id.etRegCode, "000000".equals(Cloud.lastCode("13900000005")) ? "111111" : "000000");
        assertEquals("This code has expired", click(R.id.register_ok_btn));
        assertNull(Cloud.account("erin_5"));

        type(R.id.etRegCode, Cloud.lastCode("13900000005"));
        // Agreement is ticked at this point, so this tap clears it and the next tap is refused
        // with a toast.
        reg.findViewById(R.id.ckbServiceAgreement).performClick();
        click(R.id.register_ok_btn);
        assertEquals("Please agree to the privacy policy", ShadowToast.getTextOfLatestToast());
        assertNull(Cloud.account("erin_5"));
    }

    @Test
    public void takenNamesAndUsedPhonesAreRefused() {
        // "demo" is the existing account, and 13800000001 is its phone.
        fill("demo", "secret123", "secret123", "13800000001");
        AppRobot.idle(3);
        assertEquals("This user name is already taken", ((TextView) reg.findViewById(R.id.tvErrorInfo)).getText().toString());
        assertTrue(!((ButtonCheck) reg.findViewById(R.id.btnUserCheck)).IsChecked());

        // The demo account's phone gets no code, and no skip is offered for it.
        type(R.id.et_reg_username, "frank_6");
        assertEquals("This phone number or e-mail address already belongs to an account", click(R.id.btn_get_code));
        // INVISIBLE rather than GONE, so the hidden skip box keeps its space in the layout.
        assertEquals(View.INVISIBLE, reg.findViewById(R.id.btn_jump_code).getVisibility());
    }
}
