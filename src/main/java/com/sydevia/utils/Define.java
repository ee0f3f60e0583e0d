package com.sydevia.utils;

/**
 * App-wide build flags and device-type rules.
 */
public class Define {
    /**
     * Neutral (white-label) build: no vendor advert or vendor video login, the "CSFile.db" local
     * database, and the simple/detailed device list switch. This app ships under its own brand.
     */
    public static final boolean IS_NEUTRAL = true;

    /**
     * Device types whose status lamp is switched through "FbExtraStateCtrl": the fly eye (9) and
     * the fish-eye bulb (10).
     */
    private static final int[] DEVICE_LIGHT_TYPES = {9, 10};

    private Define() {
    }

    /**
     * Whether a device of this type has a status lamp. The device's own ability
     * (OtherFunction/SupportStatusLed) still decides what the settings screen shows.
     */
    public static boolean IsSupportDeviceLight(int devType) {
        for (int type : DEVICE_LIGHT_TYPES) {
            if (type == devType) {
                return true;
            }
        }
        return false;
    }
}
