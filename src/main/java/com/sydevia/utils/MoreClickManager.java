package com.sydevia.utils;

import android.app.Activity;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts repeated taps on one item so a quick second tap can be ignored. Taps on the same key
 * within CLICK_INTERVAL_MS of the previous one add up; a later tap starts again at 1.
 */
public class MoreClickManager {
    public static final long CLICK_INTERVAL_MS = 1000;

    private static MoreClickManager sInstance;

    private final Map<String, long[]> mClicks = new HashMap<>();

    private MoreClickManager() {
    }

    public static synchronized MoreClickManager getInstance() {
        if (sInstance == null) {
            sInstance = new MoreClickManager();
        }
        return sInstance;
    }

    /**
     * Records a tap on key in the given screen and returns how many taps in a row it is: 1 for a
     * first tap, more for taps that follow quickly.
     */
    public synchronized int addClick(Activity activity, String key) {
        String fullKey = (activity == null ? "" : activity.getClass().getName()
                + "@" + System.identityHashCode(activity)) + "/" + key;
        long now = SystemClock.elapsedRealtime();
        // Forget taps that can no longer be followed up.
        java.util.Iterator<Map.Entry<String, long[]>> it = mClicks.entrySet().iterator();
        while (it.hasNext()) {
            if (now - it.next().getValue()[0] > CLICK_INTERVAL_MS) {
                it.remove();
            }
        }
        long[] entry = mClicks.get(fullKey);
        if (entry == null) {
            entry = new long[]{now, 1};
            mClicks.put(fullKey, entry);
        } else {
            entry[0] = now;
            entry[1]++;
        }
        return (int) entry[1];
    }
}
