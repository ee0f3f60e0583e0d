package com.sydevia.devset.doorlock;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sim.Device;
import com.lib.sim.DeviceHost;
import com.sydevia.MainActivity;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.widget.PasswordView;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

/** Test helper: the demo account's door lock (1a2b3c4d5e6f0003, lock "0001", password 246810) and the way to its screens. */
public final class LockRobot {
    public static final String SN = "1a2b3c4d5e6f0003";
    public static final String CAMERA = "1a2b3c4d5e6f0001";

    private LockRobot() {
    }

    public static Device lock() {
        return DeviceHost.device(SN);
    }

    /** The lock entry "0001" as the device holds it. */
    public static JSONObject lockEntry(String sn) {
        return ((JSONArray) JSON.parse(DeviceHost.config(sn, "DoorLockList"))).getJSONObject(0);
    }

    public static JSONObject lockEntry() {
        return lockEntry(SN);
    }

    /** Sets the lock's temporary password as the lock would hold it. */
    public static void setTempPasswd(String pwd, int uses, String start, String end) {
        JSONObject t = new JSONObject();
        t.put("Passwd", pwd);
        t.put("VaildNum", uses);
        t.put("StartTime", start);
        t.put("EndTime", end);
        JSONArray locks = (JSONArray) JSON.parse(DeviceHost.config(SN, "DoorLockList"));
        locks.getJSONObject(0).put("TempPasswd", new JSONArray().fluentAdd(t));
        lock().setConfig("DoorLockList", -1, locks);
    }

    /** The lock's users of one open type ("PassWdManger", ...) and user type ("Admin", ...). */
    public static JSONArray users(String manager, String type) {
        JSONArray auths = (JSONArray) JSON.parse(DeviceHost.config(SN, "DoorLockAuthManage"));
        return auths.getJSONObject(0).getJSONObject(manager).getJSONArray(type);
    }

    /** The demo camera gets the lock paired to it (the camera then reports SupportDoorLock and the lock's data). */
    public static void pairLockWithCamera() {
        Device cam = DeviceHost.device(CAMERA);
        JSONObject f = (JSONObject) cam.config("SystemFunction");
        f.getJSONObject("OtherFunction").put("SupportDoorLock", true);
        cam.setConfig("SystemFunction", -1, f);
        for (String name : new String[]{"Consumer.IsDoorLockAdded", "DoorLockList", "DoorLockAuthManage"}) {
            cam.setConfig(name, -1, JSON.parse(DeviceHost.config(SN, name)));
        }
    }

    /** user has the lock shared by demo (not its master). */
    public static void shareWith(String user) {
        AppRobot.shareWith(user, SN);
    }

    /** Taps a device of the home screen's list: the first tap wakes a sleeping lock, the next opens its live view. */
    public static Intent liveViewIntent(MainActivity main, String sn, int taps) {
        ListView list = (ListView) main.findViewById(R.id.main_lv);
        for (int tap = 0; tap < taps; tap++) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (sn.equals(G.ToString(((SDBDeviceInfo) list.getAdapter().getItem(i)).st_0_Devmac))) {
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                }
            }
            AppRobot.idle(tap == taps - 1 ? 1 : 5);
        }
        return AppRobot.nextIntent(main);
    }

    /** Logs in as user and opens the lock's live view from the device list. */
    public static FragmentActivity openLiveView(String user, String password) {
        FragmentActivity live = (FragmentActivity) start(liveViewIntent(AppRobot.login(user, password), SN, 2));
        AppRobot.idle(5);
        // the screens asked for on the way are behind
        while (AppRobot.nextIntent(live) != null) {
            continue;
        }
        return live;
    }

    /** The lock's bottom bar of a live view. */
    public static DoorLockFragment bar(FragmentActivity live) {
        return (DoorLockFragment) live.getSupportFragmentManager().findFragmentByTag(DoorLockFragment.class.getName());
    }

    /** Types digits on a code field, as the number keyboard does. */
    public static void type(PasswordView view, String digits) {
        for (char c : digits.toCharArray()) {
            int code = KeyEvent.KEYCODE_0 + c - '0';
            view.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
    }

    /** Whether a shown view under root has this text. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Logs in and taps one of the lock's buttons on the device list (settings: 3, messages: 2). */
    public static Intent deviceListIntent(String user, String password, int funcType) {
        return AppRobot.deviceListIntent(user, password, SN, funcType);
    }

    public static Intent deviceListIntent(int funcType) {
        return deviceListIntent("demo", "demo1234", funcType);
    }

    /** Starts the screen an intent names and lets it wake the lock. */
    public static Activity start(Intent intent) {
        Activity a = AppRobot.start(intent);
        AppRobot.idle(2);
        return a;
    }

    /** The lock's settings hub, opened from the device list (it wakes the lock). */
    public static DoorLockMainSetActivity openHub() {
        return (DoorLockMainSetActivity) start(deviceListIntent(3));
    }
}
