package com.sydevia.utils;

import com.lib.sdk.struct.SDK_FishEyeFrame;

import java.util.HashMap;
import java.util.Map;

/**
 * Fish-eye lens frames reported by each device's stream, kept by serial number for the life of
 * the app so a player can set up dewarping before the device reports its frame again.
 */
public class FishEyeParamsCache {
    private static FishEyeParamsCache sInstance;

    private final Map<String, SDK_FishEyeFrame> mFrames = new HashMap<>();

    private FishEyeParamsCache() {
    }

    public static synchronized FishEyeParamsCache getInstance() {
        if (sInstance == null) {
            sInstance = new FishEyeParamsCache();
        }
        return sInstance;
    }

    /** The cached frame of the device, or null. */
    public synchronized SDK_FishEyeFrame getFishFrame(String devId) {
        return devId == null ? null : mFrames.get(devId);
    }

    public synchronized void setFishFrame(String devId, SDK_FishEyeFrame frame) {
        if (devId == null) {
            return;
        }
        if (frame == null) {
            mFrames.remove(devId);
        } else {
            mFrames.put(devId, frame);
        }
    }

    /** Forgets the device's frame, e.g. after the device is deleted. */
    public synchronized void delete(String devId) {
        if (devId != null) {
            mFrames.remove(devId);
        }
    }
}
