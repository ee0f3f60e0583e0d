package com.sydevia.utils;

import android.util.Log;

/**
 * Debug logging that long messages (device replies) survive: logcat cuts an entry at about 4000
 * characters, so longer text is written in parts.
 */
public class LogUtil {
    private static final int MAX_LEN = 3000;

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        if (msg == null) {
            Log.d(tag, "null");
            return;
        }
        for (int i = 0; i < msg.length(); i += MAX_LEN) {
            Log.d(tag, msg.substring(i, Math.min(msg.length(), i + MAX_LEN)));
        }
    }
}
