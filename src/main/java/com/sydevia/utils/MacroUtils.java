package com.sydevia.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Feature switches of this build, read from the manifest's application meta-data. A switch that
 * the manifest does not set takes the default given here.
 */
public class MacroUtils {
    /** Meta-data names of the switches. */
    public static final String RECORD_DISPLAY_AS_WORD = "RECORD_DISPLAY_AS_WORD";
    public static final String NETWORK_SPEED_RATE_DISPLAY = "NETWORK_SPEED_RATE_DISPLAY";
    public static final String SUPPORT_ALARM_MESSAGE_DELETE = "SUPPORT_ALARM_MESSAGE_DELETE";

    private MacroUtils() {
    }

    /** The boolean meta-data value of key; false when it is not set. */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /** Whether the record button shows a word instead of the icon. Off unless set. */
    public static boolean recordDisplayAsWord(Context context) {
        return getBoolean(context, RECORD_DISPLAY_AS_WORD, false);
    }

    /** Whether live view shows the stream's network speed. On unless set otherwise. */
    public static boolean networkSpeedRateDisplay(Context context) {
        return getBoolean(context, NETWORK_SPEED_RATE_DISPLAY, true);
    }

    /** Whether alarm messages may be deleted from the alarm picture list. On unless set otherwise. */
    public static boolean supportAlarmMessageDelete(Context context) {
        return getBoolean(context, SUPPORT_ALARM_MESSAGE_DELETE, true);
    }

    private static boolean getBoolean(Context context, String key, boolean def) {
        if (context == null || key == null) {
            return def;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta == null || !meta.containsKey(key)) {
                return def;
            }
            Object value = meta.get(key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            return value != null && Boolean.parseBoolean(value.toString().trim());
        } catch (PackageManager.NameNotFoundException e) {
            return def;
        }
    }
}
