package com.sydevia.devset.doorlock;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sim.Device;
import com.lib.sim.DeviceHost;
import com.sydevia.MainActivity;
import com.sydevia.fragment.DeviceFragment;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

/** Test helper: the demo account's door lock and the way to its screens. */
public final class LockRobot {
    public static final String SN = "1a2b3c4d5e6f0003";

    private LockRobot() {
    }

    public static Device lock() {
        return DeviceHost.device(SN);
    }

    /** The lock entry "0001" as the device holds it. */
    public static JSONObject lockEntry() {
        return ((JSONArray) JSON.parse(DeviceHost.config(SN, "DoorLockList"))).getJSONObject(0);
    }

    /** The lock's users of one open type ("PassWdManger", ...) and user type ("Admin", ...). */
    public static JSONArray users(String manager, String type) {
        JSONArray auths = (JSONArray) JSON.parse(DeviceHost.config(SN, "DoorLockAuthManage"));
        return auths.getJSONObject(0).getJSONObject(manager).getJSONArray(type);
    }

    /** Logs in as demo and taps one of the lock's buttons on the device list (settings: 3, messages: 2). */
    public static Intent deviceListIntent(int funcType) {
        MainActivity main = AppRobot.loginDemo();
        DeviceFragment devices = (DeviceFragment) main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_DEVICE);
        ListAdapter list = ((ListView) devices.getView().findViewById(R.id.main_lv)).getAdapter();
        for (int i = 0; i < list.getCount(); i++) {
            if (SN.equals(G.ToString(((SDBDeviceInfo) list.getItem(i)).st_0_Devmac))) {
                devices.onFunClick(funcType, i);
            }
        }
        return AppRobot.nextIntent(main);
    }

    /** Logs in as demo and taps the lock on the device list: the first tap wakes it, the second opens its live view. */
    public static Intent liveViewIntent() {
        MainActivity main = AppRobot.loginDemo();
        ListView list = (ListView) main.findViewById(R.id.main_lv);
        for (int tap = 0; tap < 2; tap++) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (SN.equals(G.ToString(((SDBDeviceInfo) list.getAdapter().getItem(i)).st_0_Devmac))) {
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                }
            }
            AppRobot.idle(tap == 0 ? 5 : 1);
        }
        return AppRobot.nextIntent(main);
    }

    public static Activity start(Intent intent) {
        try {
            Activity a = AppRobot.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            AppRobot.idle(2);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The lock's settings hub, opened from the device list (it wakes the lock). */
    public static DoorLockMainSetActivity openHub() {
        return (DoorLockMainSetActivity) start(deviceListIntent(3));
    }

    /** Taps a row of a screen and starts (and wakes) the screen it asks for. */
    public static Activity open(Activity from, int rowId) {
        from.findViewById(rowId).performClick();
        Intent next = AppRobot.nextIntent(from);
        return next == null ? null : start(next);
    }
}
