/*
 * Tests the login screen's paths through its buttons and through stored SPUtil settings. These are
 * account login with its field checks and server refusals, auto-login on the next start (account,
 * WeChat-linked, and with no saved password), visitor login, and AP-mode login on a device
 * hotspot. Each path is checked by its results: the current Cloud user, the DataCenter login type
 * and user, the stored settings, toasts and error boxes, and which screen starts next. loginScreen
 * stands for each fresh app start, so a test that calls it twice checks what a first session
 * leaves behind for the second.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.sim.Cloud;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.sydevia.fragment.DeviceFragment;
import com.sydevia.service.AlarmPushService;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account login, auto-login, visitor and AP-mode login, and the login screen's checks. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        // DataCenter is reached through a shared Instance(), so its login type is set back to 0 to
        // keep the getLoginSType checks from depending on earlier tests.
        DataCenter.Instance().setLoginSType(0);
    }

    /** The login screen as the start screen opens it. */
    private static LoginPageActivity loginScreen() {
        // The fromActivity extra makes the launch look like one from the welcome page. The
        // auto-login tests call this helper once per simulated app start.
        return AppRobot.start(LoginPageActivity.class,
                AppRobot.intent(LoginPageActivity.class).putExtra("fromActivity", "WelcomePageActivity"));
    }

    private static void logIn(LoginPageActivity login, String user, String pwd) {
        ((EditText) login.findViewById(R.id.login_page_username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(pwd);
        // The tap is followed by idle(2), which gives the login time to run before toasts, dialogs
        // or started screens are read.
        login.findViewById(R.id.login_page_btn_login).performClick();
        AppRobot.idle(2);
    }

    /** Text of the error box shown last. */
    private static String errorBoxText() {
        // Every dialog shown so far is scanned, and the last AlertDialog still showing wins.
        // Dismissed boxes are skipped, and the result is null when none is open.
        AlertDialog box = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                box = (AlertDialog) d;
            }
        }
        return box == null ? null : shadowOf(box).getMessage().toString();
    }

    @Test
    public void accountLoginOpensTheHomeScreenWithTheAccountsDevices() {
        // loginDemo logs in as demo with demo1234, as the stored Users entry below confirms.
        MainActivity main = AppRobot.loginDemo();

        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0") instanceof DeviceFragment);
        assertEquals("demo", Cloud.current().user);
        // The demo account's device list holds four devices.
        assertEquals(4, DataCenter.Instance().GetDevList().size());
        assertEquals("demo", DataCenter.Instance().getCurrentLoginUser());
        // last_login_type is 1 after an account login; the WeChat test below uses 5.
        assertEquals(1, SPUtil.getInstance(main).getSettingParam("last_login_type", -1));
        // The user joins the drop-down of past users.
        assertEquals("demo1234", main.getSharedPreferences("Users", 0).getString("demo", null));
        // The alarm push service runs for the account.
        assertEquals(AlarmPushService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void emptyFieldsAndWrongAccountsAreRefused() {
        LoginPageActivity login = loginScreen();
        // The empty-field checks run before any server call: an empty user name gives one toast,
        // and an empty password gives the other.
        logIn(login, "", "demo1234");
        assertEquals("Please enter a user name", ShadowToast.getTextOfLatestToast());
        logIn(login, "demo", "");
        assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());

        // Wrong password: the server answers -213630.
        logIn(login, "demo", "wrong");
        // A wrong password is reported as a toast, while an unknown user gets an error box; the
        // two refusals show up in different places.
        assertEquals("Server authentication failed", ShadowToast.getTextOfLatestToast());
        // Unknown user: the error box names it with the code and request.
        logIn(login, "nobody", "demo1234");
        // The box text is the message, then a new line, then the error code and the request number
        // in brackets.
        assertEquals("User does not exist\n(-200001 5000)", errorBoxText());

        // After all four refusals, nobody is logged in, no screen has been started, and the login
        // screen stays open.
        assertNull(Cloud.current());
        assertNull(AppRobot.nextIntent(login));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void autoLoginLogsInOnTheNextStart() {
        AppRobot.loginDemo();
        // Next start of the app: no input, straight to the home screen.
        Activity next = AppRobot.next(loginScreen());
        assertTrue(next instanceof MainActivity);
        assertEquals("demo", Cloud.current().user);
    }

    @Test
    public void autoLoginAfterAWeChatLoginUsesTheLinkedAccount() {
        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        // A WeChat login keeps its linked account under separate keys. With last_login_type 5 and
        // auto-login on, the next start logs in with these keys.
        sp.setSettingParam("last_login_type", 5);
        sp.setSettingParam("user_is_auto_login", true);
        sp.setSettingParam("user_username_wechat", "guest");
        sp.setSettingParam("user_password_wechat", "guest1234");

        assertTrue(AppRobot.next(loginScreen()) instanceof MainActivity);
        assertEquals("guest", Cloud.current().user);
        assertEquals(5, DataCenter.Instance().getLoginSType(RuntimeEnvironment.getApplication()));
        // After that login, the linked user name is also stored under user_sys_username_wechat.
        assertEquals("guest", sp.getSettingParam("user_sys_username_wechat", ""));
    }

    @Test
    public void autoLoginWithoutASavedPasswordAsksForIt() {
        SPUtil sp = SPUtil.getInstance(RuntimeEnvironment.getApplication());
        sp.setSettingParam("last_login_type", 1);
        sp.setSettingParam("user_is_auto_login", true);
        sp.setSettingParam("user_username", "demo");
        // With remember-password off there is no stored password, so auto-login stops at the
        // password prompt and starts no screen.
        sp.setSettingParam("user_is_remember_pwd", false);

        LoginPageActivity login = loginScreen();
        AppRobot.idle(2);
        assertEquals("Please enter a password", ShadowToast.getTextOfLatestToast());
        assertNull(AppRobot.nextIntent(login));
    }

    @Test
    public void withoutAutoLoginTheNextStartWaitsWithTheFieldsFilled() {
        LoginPageActivity login = loginScreen();
        // One click switches auto-login off before the first login.
        login.findViewById(R.id.login_page_auto_login).performClick();
        logIn(login, "demo", "demo1234");
        // The screen started by the first login is read off and ignored, so the check on the
        // second screen only concerns that screen.
        AppRobot.nextIntent(login);

        LoginPageActivity again = loginScreen();
        AppRobot.idle(2);
        assertNull(AppRobot.nextIntent(again));
        assertEquals("demo", ((TextView) again.findViewById(R.id.login_page_username)).getText().toString());
        // Even with auto-login off, the user name and password come back prefilled.
        assertEquals("demo1234", ((TextView) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void visitorLoginOpensTheLocalDeviceList() {
        LoginPageActivity login = loginScreen();
        login.findViewById(R.id.login_page_btn_visit).performClick();
        AppRobot.idle(2);

        // A visitor login warns that alarm messages are unavailable, then opens the home screen as
        // login type 2 under local_login_user, with no cloud account.
        assertEquals("Alarm messages are not available in local login mode", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRobot.next(login) instanceof MainActivity);
        assertEquals(2, DataCenter.Instance().getLoginSType(login));
        assertEquals("local_login_user", DataCenter.Instance().getCurrentLoginUser());
        assertNull(Cloud.current());
    }

    @Test
    public void onADeviceHotspotVisitorLoginGoesStraightToApMode() {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The connected Wi-Fi is given this device-style name, quoted the way WifiInfo reports
        // SSIDs.
        shadowOf(wifi).setSSID("\"robot_1a2b3c\"");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        LoginPageActivity login = loginScreen();
        login.findViewById(R.id.login_page_btn_visit).performClick();

        // The intent is read right after the click with no idle. The visitor button then opens the
        // home screen as login type 3 and closes the login screen.
        Intent next = AppRobot.nextIntent(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, DataCenter.Instance().getLoginSType(login));
        assertTrue(login.isFinishing());
    }
}
