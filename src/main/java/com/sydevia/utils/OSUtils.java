package com.sydevia.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Which vendor's system the phone runs, for the vendor-specific permission guides.
 */
public class OSUtils {
    public enum ROM_TYPE {
        MIUI, EMUI, FLYME, OPPO, VIVO, OTHER
    }

    private OSUtils() {
    }

    /** Decided from the phone's maker (and brand, for rebadged phones). */
    public static ROM_TYPE getRomType() {
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ENGLISH);
        if (maker.contains("xiaomi") || maker.contains("redmi")) {
            return ROM_TYPE.MIUI;
        } else if (maker.contains("huawei") || maker.contains("honor")) {
            return ROM_TYPE.EMUI;
        } else if (maker.contains("meizu")) {
            return ROM_TYPE.FLYME;
        } else if (maker.contains("oppo") || maker.contains("realme") || maker.contains("oneplus")) {
            return ROM_TYPE.OPPO;
        } else if (maker.contains("vivo")) {
            return ROM_TYPE.VIVO;
        }
        return ROM_TYPE.OTHER;
    }
}
