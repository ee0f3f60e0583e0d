/*
 * Drives the wrong-password prompt under Robolectric. setUp gives the simulated hotspot device a
 * known password, and joinHotspot makes the phone join that hotspot from the network-switch
 * screen. answer then fills in and clicks the prompt by searching the dialog's view tree.
 * joinHotspot must come before answer, because prompt() throws an AssertionError when no
 * PasswordErrorDlg is among the shown dialogs. AppRobot.idle runs between each action and the
 * check that follows it, so queued work can finish first.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lib.sim.DeviceHost;
import com.sydevia.activity.MonitorActivity;
import com.sydevia.activity.SwitchNetWorkActivity;
import com.ui.controls.dialog.PasswordErrorDlg;
import com.xm.csee.AddRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.PhoneWifi;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.xm.csee.AddRobot.NEW_CAM;
import static com.xm.csee.AddRobot.HOTSPOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wrong-password prompt, where a device answers -11301: a camera's hotspot whose password the phone lacks. */
@RunWith(RobolectricTestRunner.class)
public class XMPromptDlgTest {

    @Before
    public void setUp() {
        AddRobot.atHome(true);
        // This is the only password the prompt accepts, so the test's first answer, "guess",
        // counts as wrong and the second is right.
        DeviceHost.device(NEW_CAM).setPassword("hot-pass");
    }

    @Test
    public void wrongPasswordIsAskedAgainUntilRight() throws Exception {
        // Opens the add-device flow with the direct-AP choice after a demo login; sw is the screen
        // that choice leads to, and both its list and the intents it starts are checked.
        Activity sw = AddRobot.openAddWay(AppRobot.loginDemo(), R.id.add_by_direct_ap);
        joinHotspot(sw);
        answer("guess", true);
        AppRobot.idle(2);
        // After a wrong answer the same prompt is still showing, so the user can try again.
        assertTrue(prompt().isShowing());
        answer("hot-pass", true);
        AppRobot.idle(2);
        // Once the right password is given, the flow moves on and starts live view.
        assertEquals(MonitorActivity.class.getName(), AppRobot.nextIntent(sw).getComponent().getClassName());
    }

    @Test
    public void cancellingClosesTheScreen() throws Exception {
        // Starts the switch screen directly, passing the fromActivity extra by hand instead of
        // going through the add flow.
        Activity sw = AppRobot.start(SwitchNetWorkActivity.class,
                AppRobot.intent(SwitchNetWorkActivity.class).putExtra("fromActivity", "APConfigNetWorkTip"));
        joinHotspot(sw);
        answer(null, false);
        AppRobot.idle(1);
        // Cancel finishes the screen, and no other activity is started afterwards.
        assertTrue(sw.isFinishing());
        assertNull(shadowOf(sw).peekNextStartedActivity());
    }

    private static Dialog prompt() {
        // Walks every dialog Robolectric has recorded as shown and returns the first
        // PasswordErrorDlg, skipping dialogs of any other kind.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof PasswordErrorDlg) {
                return d;
            }
        }
        throw new AssertionError("no password prompt");
    }

    /** Types the password into the prompt and taps OK, or taps Cancel. */
    private static void answer(String pwd, boolean ok) {
        Dialog d = prompt();
        assertTrue(d.isShowing());
        // The decor view holds the dialog's whole layout, so find can search it depth-first.
        View root = d.getWindow().getDecorView();
        if (pwd != null) {
            // A null pwd types nothing, which is how the cancel case calls this.
            find(root, EditText.class, null).setText(pwd);
        }
        find(root, Button.class, ok ? "OK" : "Cancel").performClick();
    }

    private static <T extends View> T find(View v, Class<T> cls, String text) {
        // A view matches when it is an instance of cls and, if text is given, its label equals
        // text. The label is read through a Button cast, so text must be null unless cls is Button
        // or a subclass of it.
        if (cls.isInstance(v) && (text == null || text.equals(((Button) v).getText().toString()))) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means nothing in this subtree matched. answer calls straight into the result, so a
        // missing view ends in a NullPointerException there.
        return null;
    }

    /** The user taps the hotspot in the scanned list; the phone joins it. */
    private static void joinHotspot(Activity sw) throws InterruptedException {
        ListView list = (ListView) sw.findViewById(R.id.wifi_list);
        // Polls up to 200 times, 100 ms apart (about 20 seconds), for the scan to fill the list.
        // Each round idles the looper so the adapter can pick up results.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            AppRobot.idle(1);
        }
        // Taps row 0 when the list text starts with HOTSPOT, otherwise row 1.
        shadowOf(list).performItemClick(AddRobot.texts(list).startsWith(HOTSPOT) ? 0 : 1);
        // Waits, again up to about 20 seconds, until the app has asked the shadowed WifiManager to
        // enable a network.
        for (int i = 0; i < 200 && shadowOf(PhoneWifi.wifi()).getLastEnabledNetwork() == null; i++) {
            Thread.sleep(100);
        }
        // Only after that is the phone reported as joined to the hotspot, which lets the app go on
        // to contact the device.
        PhoneWifi.join(HOTSPOT, 2412);
        AppRobot.idle(2);
    }
}
