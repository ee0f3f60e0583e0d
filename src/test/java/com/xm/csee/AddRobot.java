package com.xm.csee;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.ui.controls.XTitleBar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper for the add-device screens: opens them the way the user does, reads what a screen or
 * dialog shows, runs quick configuration up to the screen after it.
 */
public final class AddRobot {

    /** The camera of devices.json that waits to be added, and the hotspot it opens in AP mode. */
    public static final String NEW_CAM = "1a2b3c4d5e6f0005";
    public static final String HOTSPOT = "ipc_" + NEW_CAM;

    private AddRobot() {
    }

    /**
     * A fresh world for adding a device: the device list's first-use guide seen, location allowed,
     * the phone on the router "HomeWiFi", which a scan finds (with the new camera's hotspot if asked).
     */
    public static void atHome(boolean hotspotInRange) {
        AppRobot.reset();
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).isFirstTimeUseXWorld();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PhoneWifi.join("HomeWiFi", 2437);
        if (hotspotInRange) {
            PhoneWifi.scan(PhoneWifi.network("HomeWiFi", 2437), PhoneWifi.network(HOTSPOT, 2412));
        } else {
            PhoneWifi.scan(PhoneWifi.network("HomeWiFi", 2437));
        }
    }

    /** The home screen's "+" : the screen of the ways to add a device. */
    public static Activity openAdd(MainActivity main) {
        ((XTitleBar) main.findViewById(R.id.device_title)).getRightBtn().performClick();
        return AppRobot.next(main);
    }

    /** Taps a row of the add screen and returns the screen it opens. */
    public static Activity openAddWay(MainActivity main, int rowId) {
        Activity add = openAdd(main);
        add.findViewById(rowId).performClick();
        return AppRobot.next(add);
    }

    /**
     * Quick configuration as the user runs it: the location tip, the router's password, then the
     * radar screen while the device joins. Returns the radar screen (QuickConfigResultActivity).
     */
    public static Activity quickConfig(MainActivity main, String routerPwd) {
        Activity remind = openAddWay(main, R.id.add_by_quick_config);
        remind.findViewById(R.id.remind_btn_nextstep).performClick();
        AppRobot.idle(1);
        Activity route = AppRobot.next(remind);
        ((EditText) route.findViewById(R.id.wifi_psd)).setText(routerPwd);
        route.findViewById(R.id.btn_route_set).performClick();
        waitMain(route);
        return AppRobot.next(route);
    }

    /** Lets a background thread of the screen post its result, then runs the main looper. */
    public static void waitMain(Activity activity) {
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            AppRobot.idle(1);
        }
    }

    /** Every text shown in the view tree, joined by "|". */
    public static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join("|", out);
    }

    /** Texts of the dialog shown last, "" when none is showing. */
    public static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /** The showing dialog (the last one shown) that holds a view with this id, null when none. */
    public static Dialog dialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
