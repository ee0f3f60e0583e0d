/*
 * Covers renaming the user name the server gives a new account made by a WeChat login. setUp
 * presses the login screen's WeChat button, skips linking in BindOtherAccount, hands that result
 * back to the login screen, and takes the MainActivity the login then starts; it records the
 * made-up name from Cloud and opens the Me tab. openDialog taps the user name there to get the
 * EditTextDialog, type enters a name key by key, and tip and canConfirm read the dialog's hint and
 * confirm button. One test renames the user and checks the cloud, the preferences and the tab; the
 * other checks two rejected names.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.sim.Cloud;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.sydevia.activity.BindOtherAccount;
import com.sydevia.activity.BindOtherAccountTest;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.loginotherway.LoginByOtherWayTest;
import com.sydevia.widget.MarqueeView;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user name the server made up for a WeChat login (wx_Android_...) is renamed once. */
@RunWith(RobolectricTestRunner.class)
public class EditTextDialogTest {

    private MainActivity main;
    private View tab;
    /**
     * The name the server assigned, read from Cloud right after login and compared against in both
     * tests.
     */
    private String made;

    @Before
    public void setUp() {
        AppRobot.reset();
        // A WeChat login that skips linking gets a new account with a made-up name.
        LoginPageActivity login = LoginByOtherWayTest.loginScreen();
        login.findViewById(R.id.wechat_login).performClick();
        LoginByOtherWayTest.weChatAnswers("wx-kate");
        // The bind screen is started from the intent the login screen sent, and its result is fed
        // back under that same intent so the login screen takes it as the answer to its own
        // request.
        Intent asked = AppRobot.nextIntent(login);
        BindOtherAccount bind = AppRobot.start(BindOtherAccount.class, asked);
        BindOtherAccountTest.withText(bind.findViewById(R.id.page_title), "Skip").performClick();
        shadowOf(login).receiveResult(asked, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        AppRobot.idle(1);
        // A second WeChat answer is set up before the login that follows the skipped link.
        LoginByOtherWayTest.weChatAnswers("wx-kate");
        main = (MainActivity) AppRobot.next(login);
        made = Cloud.current().user;

        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(MainActivity.TAB_ME).performClick();
        AppRobot.idle(2);
        // TAB_ME is both the tab bar's child index and the suffix of the tab fragment's tag.
        tab = main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_ME).getView();
    }

    private EditTextDialog openDialog() {
        // The tab must show the made-up name before the dialog is opened from it.
        assertEquals(made, ((MarqueeView) tab.findViewById(R.id.local_user)).getDrawText());
        tab.findViewById(R.id.local_user).performClick();
        // The dialog sits in the framework fragment manager, not the support one, so its pending
        // transactions run first and it is then found by its tag "cnm".
        main.getFragmentManager().executePendingTransactions();
        return (EditTextDialog) main.getFragmentManager().findFragmentByTag("cnm");
    }

    /** Types the name one character at a time, as on the keyboard. */
    private static void type(EditTextDialog dialog, String name) {
        EditText edit = dialog.getView().findViewById(R.id.edit_text);
        // Clears the field, then appends one character per idle, so checks run on each change see
        // every step of the text.
        edit.setText("");
        for (char c : name.toCharArray()) {
            edit.append(String.valueOf(c));
            AppRobot.idle(1);
        }
    }

    private static String tip(EditTextDialog dialog) {
        return ((TextView) dialog.getView().findViewById(R.id.tip)).getText().toString();
    }

    private static boolean canConfirm(EditTextDialog dialog) {
        return dialog.getView().findViewById(R.id.modify_ok).isEnabled();
    }

    @Test
    public void renameTheMadeUpUserName() {
        EditTextDialog dialog = openDialog();
        // Before typing, the tip says the name can be changed only once.
        assertEquals("A user name can be changed only once", tip(dialog));
        type(dialog, "kate_05");
        assertTrue(canConfirm(dialog));
        dialog.getView().findViewById(R.id.modify_ok).performClick();
        AppRobot.idle(2);

        // After saving, the tab, the WeChat user-name preference and the cloud all carry kate_05;
        // the WeChat open id moves to the new account and the made-up name no longer exists.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertNull(BindOtherAccountTest.errorBox());
        assertEquals("kate_05", ((MarqueeView) tab.findViewById(R.id.local_user)).getDrawText());
        assertEquals("kate_05", SPUtil.getInstance(main).getSettingParam("user_sys_username_wechat", ""));
        assertEquals("wx-kate", Cloud.account("kate_05").wxOpenId);
        assertNull(Cloud.account(made));
    }

    @Test
    public void illegalAndTakenNamesCannotBeConfirmed() {
        EditTextDialog dialog = openDialog();
        // "1234" is only digits, so it breaks the name rule; "demo" keeps the rule but is already
        // the demo account's name.
        type(dialog, "1234");
        assertEquals("User name must be 4 to 15 letters, digits, _ or - and not only digits", tip(dialog));
        assertFalse(canConfirm(dialog));
        type(dialog, "demo");
        assertEquals("This user name is already taken", tip(dialog));
        assertFalse(canConfirm(dialog));
    }
}
