package com.sydevia.devset.IDR;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.sim.Cloud;
import com.lib.sim.Device;
import com.lib.sim.DeviceHost;
import com.mobile.main.DataCenter;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the demo account's door bell and the way to its settings screens. */
public final class BellRobot {
    public static final String SN = "1a2b3c4d5e6f0002";

    private BellRobot() {
    }

    public static Device bell() {
        return DeviceHost.device(SN);
    }

    /** The bell has left the account and the server, which refuse any change to it from now on. */
    public static void gone() {
        Cloud.account("demo").devices.removeIf(d -> d.getSN().equals(SN));
        DeviceHost.all().remove(bell());
    }

    public static JSONObject config(String name) {
        Object v = JSON.parse(DeviceHost.config(SN, name));
        return v instanceof JSONObject ? (JSONObject) v : ((com.alibaba.fastjson.JSONArray) v).getJSONObject(0);
    }

    /** Logs in and taps one of the bell's buttons on the device list (settings: 3, messages: 2); the screen it asks for. */
    public static Intent deviceListIntent(String user, String password, int funcType) {
        return AppRobot.deviceListIntent(user, password, SN, funcType);
    }

    /** Taps the bell's button on the device list and starts the screen it opens. */
    public static Activity tapOnDeviceList(String user, String password, int funcType) {
        Intent intent = deviceListIntent(user, password, funcType);
        Activity next = intent == null ? null : AppRobot.start(intent);
        AppRobot.idle(2);
        return next;
    }

    public static IDRMainSetActivity openHub(String user, String password) {
        return (IDRMainSetActivity) tapOnDeviceList(user, password, 3);
    }

    public static IDRMainSetActivity openHub() {
        return openHub("demo", "demo1234");
    }

    /** Taps the switch (right image) of a row. */
    public static void toggle(Activity screen, int rowId) {
        screen.findViewById(rowId).findViewById(R.id.icon2).performClick();
    }

    /** Starts the screen the activity asked a result of. */
    public static <T extends Activity> T startForResult(Activity from, Class<T> cls) {
        ShadowActivity.IntentForResult req = shadowOf(from).peekNextStartedActivityForResult();
        return Robolectric.buildActivity(cls, req.intent).setup().get();
    }

    /** Hands the result of a finished screen back to the one that asked for it. */
    public static void returnResult(Activity from, Activity started) {
        ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(req.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** demo shares the bell with another account of the cloud (not its master). */
    public static void shareWith(String user) {
        AppRobot.shareWith(user, SN);
    }

    /** Logs in as demo and starts a screen of the bell through its plain intent (the legacy screens nothing opens). */
    public static <T extends Activity> T startForBell(Class<T> cls) {
        AppRobot.loginDemo();
        DataCenter.Instance().strOptDevID = SN;
        T screen = AppRobot.start(cls);
        AppRobot.idle(2);
        return screen;
    }
}
