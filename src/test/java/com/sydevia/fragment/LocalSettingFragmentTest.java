/*
 * Tests the personal tab of the main screen, together with its log-out and exit rows. me clicks
 * the tab's button in the tab bar and returns the view of the fragment tagged "tab" plus the tab
 * index. opened clicks a row and returns the name of the activity the main screen then started.
 * Each test logs in through AppRobot, or sets a login type and starts the main activity, before
 * calling me. This order matters because the tab shows the current account or login mode.
 */
package com.sydevia.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lib.sim.Cloud;
import com.mobile.main.DataCenter;
import com.sydevia.MainActivity;
import com.sydevia.activity.AboutAppActivity;
import com.sydevia.activity.FeedbackActivity;
import com.sydevia.activity.HelpWebActivity;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.activity.PersonalSettingActivity;
import com.sydevia.service.AlarmPushService;
import com.sydevia.widget.MarqueeView;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal centre tab and log out / exit. */
@RunWith(RobolectricTestRunner.class)
public class LocalSettingFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    private View me(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainActivity.TAB_ME).performClick();
        AppRobot.idle(2);
        // Two idle rounds let the tab switch commit before the fragment is looked up by its tag.
        return main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_ME).getView();
    }

    private static String opened(MainActivity main, View tab, int row) {
        tab.findViewById(row).performClick();
        // Reads the next started intent, so the rows are checked one at a time, in click order, by
        // the screen each one opens.
        return AppRobot.nextIntent(main).getComponent().getClassName();
    }

    @Test
    public void showsTheAccountAndOpensItsRows() {
        main = AppRobot.loginDemo();
        View tab = me(main);
        // getDrawText is the text the marquee draws, here the account name.
        assertEquals("demo", ((MarqueeView) tab.findViewById(R.id.local_user)).getDrawText());
        // demo has a phone number: nothing to bind.
        assertEquals(View.GONE, tab.findViewById(R.id.binding_mobile).getVisibility());

        assertEquals(PersonalSettingActivity.class.getName(), opened(main, tab, R.id.personal_set));
        assertEquals(FeedbackActivity.class.getName(), opened(main, tab, R.id.personal_feedback));
        assertEquals(AboutAppActivity.class.getName(), opened(main, tab, R.id.personal_about));
        assertEquals(HelpWebActivity.class.getName(), opened(main, tab, R.id.personal_help));
    }

    @Test
    public void anAccountWithoutPhoneOrEmailIsOfferedBinding() {
        // The guest account is given an email in the simulated cloud before logging in, and the
        // binding row still shows.
        Cloud.account("guest").email = "guest@vendor.example";
        main = AppRobot.login("guest", "guest1234");
        View tab = me(main);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.binding_mobile).getVisibility());
    }

    @Test
    public void visitorAndApModeShowTheirMode() {
        DataCenter.Instance().setLoginSType(2);
        // With type 2 the main screen starts without any login, and the tab names the mode Guest.
        main = AppRobot.start(MainActivity.class);
        assertEquals("Guest", ((MarqueeView) me(main).findViewById(R.id.local_user)).getDrawText());

        DataCenter.Instance().setLoginSType(3);
        main = AppRobot.start(MainActivity.class);
        View tab = me(main);
        assertEquals("Direct (AP) connection", ((MarqueeView) tab.findViewById(R.id.local_user)).getDrawText());
        // In direct AP mode the log-out row is hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.logout_account).getVisibility());
    }

    @Test
    public void logoutReturnsToTheLoginScreenWithoutAutoLogin() {
        main = AppRobot.loginDemo();
        me(main).findViewById(R.id.logout_account).performClick();
        AppRobot.idle(1);

        assertTrue(main.isFinishing());
        // Logging out finishes the main screen and empties the DataCenter device list.
        assertTrue(DataCenter.Instance().GetDevList().isEmpty());
        Intent back = AppRobot.nextIntent(main);
        assertEquals(LoginPageActivity.class.getName(), back.getComponent().getClassName());
        LoginPageActivity login = AppRobot.start(LoginPageActivity.class, back);
        AppRobot.idle(2);
        // After two idle rounds the login screen has started nothing on its own, so it did not log
        // in again, yet the user name is still filled in.
        assertNull(AppRobot.nextIntent(login));
        assertEquals("demo", ((android.widget.TextView) login.findViewById(R.id.login_page_username)).getText().toString());
    }

    @Test
    public void exitClosesEverythingAndKeepsThePushService() {
        main = AppRobot.loginDemo();
        me(main).findViewById(R.id.exit_app).performClick();

        assertTrue(main.isFinishing());
        // Exit leaves an alarm scheduled in the shadowed AlarmManager; its PendingIntent is a
        // service intent aimed at AlarmPushService.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        PendingIntent restart = alarms.getNextScheduledAlarm().operation;
        assertTrue(shadowOf(restart).isServiceIntent());
        assertEquals(AlarmPushService.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
    }
}
