/*
 * Keeps at most five PreloadReview previews, keyed by serial number. When the cache is full,
 * preload evicts the entry that compareEach selects, stopping and destroying it first. Stopped
 * entries stay in the map and still count toward the limit.
 */
package com.xm.device.idr.model;

import android.text.TextUtils;

import com.xm.device.idr.entity.PreloadReview;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PreloadReviewModel {
    private static final int MAX_PRELOAD = 5;
    private HashMap<String, PreloadReview> mPreloadMap;

    public PreloadReviewModel() {
        mPreloadMap = new HashMap<>();
    }

    public boolean preload(String sn) {
        // Empty or already cached serials return false without starting anything.
        if (TextUtils.isEmpty(sn) || mPreloadMap.containsKey(sn))
            return false;
        // With five entries, adding a sixth evicts one first, so the size stays at five.
        if (mPreloadMap.size() >= MAX_PRELOAD) {
            PreloadReview preloadReview = compareEach();
            preloadReview.stop();
            preloadReview.onDestroy();
            mPreloadMap.remove(preloadReview.getSN());
        }
        PreloadReview preloadReview = new PreloadReview(sn);
        preloadReview.preload();
        mPreloadMap.put(sn, preloadReview);
        return true;
    }

    public int getPreloadReviewHandle(String sn) {
        if (TextUtils.isEmpty(sn) || !mPreloadMap.containsKey(sn))
            return 0;
        return mPreloadMap.get(sn).getPreviewHandle();
    }

    public void stopPreload(String sn) {
        if (TextUtils.isEmpty(sn) || !mPreloadMap.containsKey(sn))
            return;
        // Stops only; the entry remains, so calling preload again with this serial returns false.
        mPreloadMap.get(sn).stop();
    }

    public void destroyPreload(String sn) {
        if (TextUtils.isEmpty(sn) || !mPreloadMap.containsKey(sn))
            return;
        // Removes the entry and destroys it without calling stop.
        mPreloadMap.remove(sn).onDestroy();
    }

    private PreloadReview compareEach() {
        PreloadReview picked = null;
        Set<Map.Entry<String, PreloadReview>> entrySet = mPreloadMap.entrySet();
        for (Map.Entry<String, PreloadReview> entry : entrySet) {
            if (picked == null)
                picked = entry.getValue();
            else if (picked.compareTo(entry.getValue()) == 1) {
                picked = entry.getValue();
            }
        }
        return picked;
    }

    public void onDestroy() {
        if (mPreloadMap == null || mPreloadMap.isEmpty())
            return;
        Set<Map.Entry<String, PreloadReview>> entrySet = mPreloadMap.entrySet();
        for (Map.Entry<String, PreloadReview> entry : entrySet) {
            entry.getValue().stop();
            entry.getValue().onDestroy();
        }
        // Clearing after the loop lets preload start again from an empty cache.
        mPreloadMap.clear();
    }
}
