package com.xm.device.idr.define;

/**
 * Door-bell flow logging, one logcat tag per flow so each can be followed on its own: network
 * configuration, stream preload, calls, wake-up, sleep and device state.
 */
public class Log {
    public static final String TAG_QUICK_CONFIG = "IDR_QuickConfig";
    public static final String TAG_PRELOAD = "IDR_Preload";
    public static final String TAG_CALL = "IDR_Call";
    public static final String TAG_WEAK = "IDR_WakeUp";
    public static final String TAG_SLEEP = "IDR_Sleep";
    public static final String TAG_STATE = "IDR_State";

    private Log() {
    }

    public static void quickConfig(String msg) {
        android.util.Log.d(TAG_QUICK_CONFIG, String.valueOf(msg));
    }

    public static void preloadLog(String msg) {
        android.util.Log.d(TAG_PRELOAD, String.valueOf(msg));
    }

    public static void callLog(String msg) {
        android.util.Log.d(TAG_CALL, String.valueOf(msg));
    }

    public static void weakLog(String msg) {
        android.util.Log.d(TAG_WEAK, String.valueOf(msg));
    }

    public static void sleepLog(String msg) {
        android.util.Log.d(TAG_SLEEP, String.valueOf(msg));
    }

    public static void stateLog(String msg) {
        android.util.Log.d(TAG_STATE, String.valueOf(msg));
    }
}
