package com.sydevia.entity;

import com.sydevia.model.DevEncodeSetModel;

/**
 * Between a device's resolution names ("D1", "720P", "1080P" ...) and their index, which is the
 * bit of the device's resolution masks. The names are DevEncodeSetModel.s_res_str_0.
 */
public class ResolutionInfo {
    private ResolutionInfo() {
    }

    /** Index of the resolution name (case and spaces ignored), or -1 when unknown. */
    public static int GetIndex(String resolution) {
        if (resolution == null) {
            return -1;
        }
        String name = resolution.trim();
        String[] names = DevEncodeSetModel.s_res_str_0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Name of the resolution index, or "" when out of range. */
    public static String GetString(int index) {
        String[] names = DevEncodeSetModel.s_res_str_0;
        return index >= 0 && index < names.length ? names[index].trim() : "";
    }
}
