package com.xm.csee;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.lib.sim.Sim;
import com.sydevia.MainActivity;
import com.sydevia.activity.LoginPageActivity;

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
        if (intent == null) {
            return null;
        }
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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
