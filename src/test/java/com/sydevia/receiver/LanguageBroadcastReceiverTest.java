/*
 * Checks that the login screen's button text follows the default locale after a locale-change
 * broadcast. Each switch sets the JVM default locale, broadcasts ACTION_LOCALE_CHANGED and runs
 * the main looper for a second so receivers can react. The login screen is then started afresh to
 * read its button. setUp records the locale in force so tearDown can switch back to it, leaving
 * later tests in the same JVM on their starting locale.
 */
package com.sydevia.receiver;

import android.content.Intent;
import android.widget.TextView;

import com.sydevia.activity.LoginPageActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The app's texts follow a change of the phone's language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageBroadcastReceiverTest {
    private Locale mBefore;

    @Before
    public void setUp() {
        AppRobot.reset();
        // Saved before any test changes it and restored through changeLocale, so the broadcast is
        // also sent on the way back.
        mBefore = Locale.getDefault();
    }

    @After
    public void tearDown() {
        changeLocale(mBefore);
    }

    private static void changeLocale(Locale locale) {
        Locale.setDefault(locale);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // One second of looper time lets the broadcast reach its receivers before the next screen
        // is built.
        AppRobot.idle(1);
    }

    private static String loginButton() {
        // A new activity on each call, so the text reflects the locale at the time of the call
        // rather than one already laid out; the extra opens it as if from the welcome screen, as
        // AppRobot.login does.
        LoginPageActivity login = AppRobot.start(LoginPageActivity.class,
                AppRobot.intent(LoginPageActivity.class).putExtra("fromActivity", "WelcomePageActivity"));
        return ((TextView) login.findViewById(R.id.login_page_btn_login)).getText().toString();
    }

    @Test
    public void frenchPhoneShowsFrenchTexts() {
        changeLocale(Locale.FRANCE);
        assertEquals("Se connecter", loginButton());
        // A language without its own table falls back to English.
        changeLocale(new Locale("nl", "NL"));
        assertEquals("Log in", loginButton());
    }
}
