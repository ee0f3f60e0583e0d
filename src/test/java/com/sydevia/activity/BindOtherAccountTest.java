package com.sydevia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.sim.Cloud;
import com.sydevia.MainActivity;
import com.sydevia.loginotherway.LoginByOtherWayTest;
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
import static org.robolectric.Shadows.shadowOf;

/** A WeChat login that has no account links one (or skips and gets a new one). */
@RunWith(RobolectricTestRunner.class)
public class BindOtherAccountTest {

    private LoginPageActivity login;
    private Intent asked;
    private BindOtherAccount bind;

    @Before
    public void setUp() {
        AppRobot.reset();
        // A WeChat login whose WeChat user has no account yet (-604034) opens the link screen.
        login = LoginByOtherWayTest.loginScreen();
        login.findViewById(R.id.wechat_login).performClick();
        LoginByOtherWayTest.weChatAnswers("wx-new");
        asked = AppRobot.nextIntent(login);
        bind = AppRobot.start(BindOtherAccount.class, asked);
    }

    private void fill(String user, String pwd, String pwd2) {
        ((TextView) bind.findViewById(R.id.username)).setText(user);
        ((TextView) bind.findViewById(R.id.password)).setText(pwd);
        ((TextView) bind.findViewById(R.id.repassword)).setText(pwd2);
        bind.findViewById(R.id.confirm).performClick();
        AppRobot.idle(1);
    }

    private String shownError() {
        return ((TextView) bind.findViewById(R.id.showError)).getText().toString();
    }

    /** The link screen's answer goes back to the login screen, which asks WeChat again; WeChat answers. */
    private MainActivity backToLogin(String action) {
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals(action, shadowOf(bind).getResultIntent().getAction());
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        AppRobot.idle(1);
        assertEquals("Please install the chat app first", ShadowToast.getTextOfLatestToast());
        LoginByOtherWayTest.weChatAnswers("wx-new");
        return (MainActivity) AppRobot.next(login);
    }

    /** Text of the error box shown last, null when none shows. */
    public static String errorBox() {
        AlertDialog box = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                box = (AlertDialog) d;
            }
        }
        return box == null ? null : shadowOf(box).getMessage().toString();
    }

    public static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void linkTheWeChatLoginToAnExistingAccount() {
        bind.findViewById(R.id.bind_account).performClick();
        AppRobot.idle(1);
        fill("demo", "demo1234", "demo1234");

        assertEquals("wx-new", Cloud.account("demo").wxOpenId);
        assertTrue(backToLogin("BindAccountSuccessfully") != null);
        assertTrue(ShadowToast.showedToast("Account linked"));
        assertEquals("demo", Cloud.current().user);
    }

    @Test
    public void skippingGivesTheWeChatLoginANewAccount() {
        withText(bind.findViewById(R.id.page_title), "Skip").performClick();
        assertTrue(backToLogin("JumpOverBindAccount") != null);
        String user = Cloud.current().user;
        assertTrue(user, user.startsWith("wx_Android_") && user.length() == 37);
        assertEquals("wx-new", Cloud.current().wxOpenId);
    }

    @Test
    public void registerANewAccountAndLinkIt() {
        bind.findViewById(R.id.bind_account_register).performClick();
        Intent reg = AppRobot.nextIntent(bind);
        RegisterAccountActivity register = AppRobot.start(RegisterAccountActivity.class, reg);
        ((TextView) register.findViewById(R.id.et_reg_username)).setText("lena_07");
        ((TextView) register.findViewById(R.id.register_passwd)).setText("secret123");
        ((TextView) register.findViewById(R.id.register_passwd2)).setText("secret123");
        ((TextView) register.findViewById(R.id.register_mobile)).setText("lena@example.org");
        register.findViewById(R.id.btn_get_code).performClick();
        AppRobot.idle(1);
        ((TextView) register.findViewById(R.id.etRegCode)).setText(Cloud.lastCode("lena@example.org"));
        register.findViewById(R.id.register_ok_btn).performClick();
        AppRobot.idle(1);

        // The new account comes back to the link screen, which fills in the form and links it.
        shadowOf(bind).receiveResult(reg, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        AppRobot.idle(2);
        assertEquals("wx-new", Cloud.account("lena_07").wxOpenId);
        backToLogin("BindAccountSuccessfully");
        assertEquals("lena_07", Cloud.current().user);
    }

    @Test
    public void formChecksAndAWrongPassword() {
        bind.findViewById(R.id.bind_account).performClick();
        AppRobot.idle(1);
        fill("", "demo1234", "demo1234");
        assertEquals("Please enter a user name", shownError());
        fill("12345", "demo1234", "demo1234");
        assertEquals("User name must be 4 to 15 letters, digits, _ or - and not only digits", shownError());
        fill("demo", "", "");
        assertEquals("Please enter a password", shownError());
        fill("demo", "12345678", "12345678");
        assertEquals("Password must be 8 to 32 characters with letters and digits", shownError());
        fill("demo", "demo1234", "demo1235");
        assertEquals("The passwords do not match", shownError());

        fill("demo", "demo12345", "demo12345");
        assertEquals(View.GONE, bind.findViewById(R.id.showError).getVisibility());
        assertEquals("Server authentication failed\n(-213630 8504)", errorBox());
        assertNull(Cloud.account("demo").wxOpenId);
        assertTrue(!bind.isFinishing());
    }
}
