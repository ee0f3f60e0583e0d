/*
 * Gives typed read and write access to one private SharedPreferences file through a single
 * instance tied to the application context. Writes use apply, which updates the in-memory values
 * at once and saves to disk in the background. Besides plain get and set by key, it removes keys
 * by substring, keeps one-shot first-use flags and reports the importance of the app's process.
 */
package com.mobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SPUtil {

    private static SPUtil sInstance;
    /**
     * The application context, compared on each getInstance call.
     */
    private final Context mApp;
    private final SharedPreferences mSp;

    private SPUtil(Context app) {
        mApp = app;
        mSp = app.getSharedPreferences("xm_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtil getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Holding the application context rather than the caller's keeps no screen alive; a new
        // instance is made only when that context differs.
        if (sInstance == null || sInstance.mApp != app) {
            sInstance = new SPUtil(app);
        }
        return sInstance;
    }

    public String getSettingParam(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    /**
     * A key read with a type other than the one it was written with makes SharedPreferences throw
     * ClassCastException.
     */
    public int getSettingParam(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public boolean getSettingParam(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public long getSettingParam(String key, long defValue) {
        return mSp.getLong(key, defValue);
    }

    public void setSettingParam(String key, String value) {
        mSp.edit().putString(key, value).apply();
    }

    public void setSettingParam(String key, int value) {
        mSp.edit().putInt(key, value).apply();
    }

    public void setSettingParam(String key, boolean value) {
        mSp.edit().putBoolean(key, value).apply();
    }

    public void setSettingParam(String key, long value) {
        mSp.edit().putLong(key, value).apply();
    }

    /**
     * Removes every setting whose key holds one of the given parts (per-device caches such as
     * "<sn>_LedAbility").
     */
    public void clearGeneralCache(String... parts) {
        SharedPreferences.Editor editor = mSp.edit();
        // The keys are copied because the map from getAll must not be modified. All removals go to
        // one editor applied at the end; with the part "abc", both "abc_LedAbility" and "x_abc"
        // go.
        for (String key : new ArrayList<String>(mSp.getAll().keySet())) {
            for (String part : parts) {
                if (key.contains(part)) {
                    editor.remove(key);
                    break;
                }
            }
        }
        editor.apply();
    }

    public boolean isFirstTimeUsePlayBack() {
        return isFirstTime("first_time_use_playback");
    }

    public boolean isFirstTimeUseXWorld() {
        return isFirstTime("first_time_use_xworld");
    }

    private boolean isFirstTime(String key) {
        // True only on the first call for a key; false is stored at once, so a second call in the
        // same run already returns false.
        boolean first = mSp.getBoolean(key, true);
        if (first) {
            setSettingParam(key, false);
        }
        return first;
    }

    public boolean getDeviceListDisplayAsSimple() {
        return mSp.getBoolean("DeviceListDisplayAsSimple", false);
    }

    public void setDeviceListDisplayAsSimple(boolean simple) {
        setSettingParam("DeviceListDisplayAsSimple", simple);
    }

    public static boolean isTopActivity(Activity activity) {
        return XUtils.isTopActivity(activity);
    }

    /**
     * The importance of the app's process (ActivityManager.RunningAppProcessInfo): 100 with a
     * screen in front, 300 when only a service runs.
     */
    public static int ApplicationRunningState(Application app) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (int i = 0; processes != null && i < processes.size(); i++) {
            // Matched by process name against the package name, so a process with another name is
            // ignored; if none matches, IMPORTANCE_GONE is returned.
            if (processes.get(i).processName.equals(app.getPackageName())) {
                return processes.get(i).importance;
            }
        }
        return ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE;
    }
}
