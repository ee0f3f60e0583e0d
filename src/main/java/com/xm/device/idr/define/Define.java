package com.xm.device.idr.define;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Door-bell (IDR) rules and the door-bell settings the app keeps on the phone, per device serial
 * number: talk mode, vibration and ring on a call, low-battery warning, and what the app last
 * learned of the device (battery level, preload state, fish-eye frame). It also tracks which
 * devices are being watched now and which one must not ring through a call screen.
 */
public class Define {
    private static final String PREFS = "idr_define";

    private static final String KEY_TALK_MODE = "_talk_mode";
    private static final String KEY_CALL_SHOCK = "_call_shock";
    private static final String KEY_RING = "_ring";
    private static final String KEY_LOW_BATTERY_PUSH = "_low_battery_push";
    private static final String KEY_POWER = "_power";
    private static final String KEY_BUFFER_END = "_buffer_end_state";
    private static final String KEY_FISH_FRAME = "_fish_frame";
    private static final String KEY_LOGGED_IN = "logged_in_";
    private static final String KEY_NAME = "name_";

    /** Door bell (DEV_IDR) and peephole device types. */
    public static final int DEV_DOOR_BELL = 21;
    public static final int DEV_PEEPHOLE = 26;
    /** High byte of the battery-device family (0x11xxxxxx): low-power cameras, bells, door locks. */
    private static final int LOW_POWER_FAMILY = 0x11;

    // Serial numbers of the devices whose video is open now.
    private static final Set<String> sPlayDevices = new HashSet<>();
    // Serial numbers whose calls must not open the call screen (their live view is in front).
    private static final Set<String> sNotShowCall = new HashSet<>();

    private Define() {
    }

    /**
     * Whether the device type is a battery device that sleeps and must be woken before use: door
     * bells (21), peepholes (26) and every type of the 0x11xxxxxx family (e.g. 285409282 low-power
     * camera, 286326823 door lock, 286457857 bell).
     */
    public static boolean isIDR(int devType) {
        return devType == DEV_DOOR_BELL || devType == DEV_PEEPHOLE
                || (devType >>> 24) == LOW_POWER_FAMILY;
    }

    /** Whether an alarm from a device of this type may open the incoming-call screen. */
    public static boolean isShowCallUI(int devType) {
        return isIDR(devType);
    }

    /** Two-way talk (true: each press toggles talk) or press-to-talk (false, the default). */
    public static boolean getTalkMode(Context context, String devId) {
        return prefs(context).getBoolean(devId + KEY_TALK_MODE, false);
    }

    public static void putTalkMode(Context context, String devId, boolean twoWay) {
        prefs(context).edit().putBoolean(devId + KEY_TALK_MODE, twoWay).apply();
    }

    /** Whether the phone vibrates on a call from the device; on by default. */
    public static boolean getCallShock(Context context, String devId) {
        return prefs(context).getBoolean(devId + KEY_CALL_SHOCK, true);
    }

    public static void putCallShock(Context context, String devId, boolean shock) {
        prefs(context).edit().putBoolean(devId + KEY_CALL_SHOCK, shock).apply();
    }

    /** Position of the phone ringtone chosen for calls from the device; 0 (the first) by default. */
    public static int getRing(Context context, String devId) {
        return prefs(context).getInt(devId + KEY_RING, 0);
    }

    public static void putRing(Context context, String devId, int ringPos) {
        prefs(context).edit().putInt(devId + KEY_RING, ringPos).apply();
    }

    /** Whether a low battery of the device is announced; on until the device says otherwise. */
    public static boolean getLowBatteryPush(Context context, String devId) {
        return prefs(context).getBoolean(devId + KEY_LOW_BATTERY_PUSH, true);
    }

    public static void putLowBatteryPush(Context context, String devId, boolean enable) {
        prefs(context).edit().putBoolean(devId + KEY_LOW_BATTERY_PUSH, enable).apply();
    }

    /**
     * Last battery report of the device (callers read the level from the low byte; 0 to 2 is
     * low), or -1 when it never reported.
     */
    public static int getPower(Context context, String devId) {
        return prefs(context).getInt(devId + KEY_POWER, -1);
    }

    /** Stores the battery report of the device, as read by getPower. */
    public static void putPower(Context context, String devId, int power) {
        prefs(context).edit().putInt(devId + KEY_POWER, power).apply();
    }

    /**
     * State of the device's preloaded stream: > 0 once its buffer was filled (its first picture
     * can be shown at once), 0 otherwise.
     */
    public static int getBufferEndState(Context context, String devId) {
        return prefs(context).getInt(devId + KEY_BUFFER_END, 0);
    }

    /** Stores the preload state read by getBufferEndState. */
    public static void putBufferEndState(Context context, String devId, int state) {
        prefs(context).edit().putInt(devId + KEY_BUFFER_END, state).apply();
    }

    /**
     * Fish-eye frame the device's preloaded stream reported, as "<frame type>___<frame>", or ""
     * when there is none.
     */
    public static String getFishFrame(Context context, String devId) {
        return prefs(context).getString(devId + KEY_FISH_FRAME, "");
    }

    /** Stores the text read by getFishFrame. */
    public static void putFishFrame(Context context, String devId, String frame) {
        prefs(context).edit().putString(devId + KEY_FISH_FRAME, frame).apply();
    }

    /** Marks the devices as being watched, so they are not put back to sleep. */
    public static void addToPlayDevices(String... devIds) {
        if (devIds == null) {
            return;
        }
        synchronized (sPlayDevices) {
            for (String devId : devIds) {
                if (devId != null) {
                    sPlayDevices.add(devId);
                }
            }
        }
    }

    /** The device is no longer being watched. */
    public static void exitPlayDevices(String devId) {
        synchronized (sPlayDevices) {
            sPlayDevices.remove(devId);
        }
    }

    public static boolean playDevicesContains(String devId) {
        synchronized (sPlayDevices) {
            return devId != null && sPlayDevices.contains(devId);
        }
    }

    /** Calls from the device do not open the call screen until clearNotShowCall. */
    public static void setNotShowCall(String devId) {
        synchronized (sNotShowCall) {
            if (devId != null) {
                sNotShowCall.add(devId);
            }
        }
    }

    public static void clearNotShowCall() {
        synchronized (sNotShowCall) {
            sNotShowCall.clear();
        }
    }

    public static boolean isNotShowCall(String devId) {
        synchronized (sNotShowCall) {
            return devId != null && sNotShowCall.contains(devId);
        }
    }

    /**
     * Whether this is the account's first login on this phone; the login is recorded, so the
     * next call for the same account answers false.
     */
    public static boolean isFirstLogin(Context context, String userName) {
        String key = KEY_LOGGED_IN + userName;
        SharedPreferences sp = prefs(context);
        boolean first = !sp.getBoolean(key, false);
        if (first) {
            sp.edit().putBoolean(key, true).apply();
        }
        return first;
    }

    /** Stores the display name kept for the account ("" clears it). */
    public static void putName(Context context, String userName, String name) {
        prefs(context).edit().putString(KEY_NAME + userName, name == null ? "" : name).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
