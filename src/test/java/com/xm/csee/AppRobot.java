package com.xm.csee;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sim.Cloud;
import com.lib.sim.Device;
import com.lib.sim.DeviceHost;
import com.lib.sim.Sim;
import com.sydevia.MainActivity;
import com.sydevia.activity.LoginPageActivity;
import com.sydevia.fragment.DeviceFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper that plays the phone: starts screens the way the app asks for them, lets time pass
 * on the main looper, and logs in through the login screen.
 */
public final class AppRobot {

    private AppRobot() {
    }

    /** A fresh stand-in world (accounts, devices, players) as on first start. */
    public static void reset() {
        Sim.reset();
        // FileProvider keeps the folders it resolved in a static cache; each test has new folders.
        try {
            java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
            // The app's memory of which bells and locks it woke; the new world's battery devices sleep.
            for (String name : new String[]{"sWeakDevs", "sUnWeakUpDevs", "sSleepQueue"}) {
                java.lang.reflect.Field f = com.xm.device.idr.model.IDRModel.class.getDeclaredField(name);
                f.setAccessible(true);
                Object v = f.get(null);
                if (v instanceof java.util.Map) {
                    ((java.util.Map<?, ?>) v).clear();
                } else {
                    ((java.util.Set<?>) v).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, intent(cls));
    }

    /** Runs the main looper for the given time: device replies and timers arrive. */
    public static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next screen the activity asked for, or null. */
    public static Intent nextIntent(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the next screen the activity asked for. */
    public static Activity next(Activity from) {
        Intent intent = nextIntent(from);
        return intent == null ? null : start(intent);
    }

    /** Taps a row of a screen and starts (and wakes) the screen it asks for. */
    public static Activity open(Activity from, int rowId) {
        from.findViewById(rowId).performClick();
        Activity next = next(from);
        idle(2);
        return next;
    }

    /** Starts the screen an intent names. */
    public static Activity start(Intent intent) {
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the shown text (a title-bar word, a button) under root. */
    public static void tapText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tapText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Logs in and taps one of a device's buttons on the device list (settings: 3, messages: 2); the screen it asks for. */
    public static Intent deviceListIntent(String user, String password, String sn, int funcType) {
        MainActivity main = login(user, password);
        DeviceFragment devices = (DeviceFragment) main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_DEVICE);
        ListAdapter list = ((ListView) devices.getView().findViewById(R.id.main_lv)).getAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            if (sn.equals(G.ToString(((SDBDeviceInfo) list.getItem(i)).st_0_Devmac))) {
                devices.onFunClick(funcType, i);
            }
        }
        return nextIntent(main);
    }

    /** user has the device sn shared by demo (not its master). */
    public static void shareWith(String user, String sn) {
        Device device = DeviceHost.device(sn);
        SDBDeviceInfo info = new SDBDeviceInfo();
        G.SetValue(info.st_0_Devmac, sn);
        G.SetValue(info.st_1_Devname, device.name);
        G.SetValue(info.st_4_loginName, "admin");
        G.SetValue(info.st_5_loginPsw, "");
        info.st_7_nType = device.type;
        Cloud.account(user).devices.add(info);
    }

    /** Logs in on the login screen with an account of the stand-in cloud and opens the home screen. */
    public static MainActivity login(String user, String password) {
        LoginPageActivity login = start(LoginPageActivity.class, intent(LoginPageActivity.class).putExtra("fromActivity", "WelcomePageActivity"));
        ((EditText) login.findViewById(R.id.login_page_username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_page_btn_login).performClick();
        idle(2);
        MainActivity main = (MainActivity) next(login);
        idle(2);
        return main;
    }

    /** The demo account of accounts.json, which owns the camera, the bell, the lock and the fish-eye camera. */
    public static MainActivity loginDemo() {
        return login("demo", "demo1234");
    }
}
