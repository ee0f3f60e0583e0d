package com.sydevia.utils;

import android.util.Log;

/**
 * Error-level logging used while tracking download tasks.
 */
public class Debug {
    private Debug() {
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
