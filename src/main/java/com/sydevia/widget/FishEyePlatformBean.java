package com.sydevia.widget;

import java.util.ArrayList;

/**
 * Reply of the device command "FishEyePlatform" (cmd 1360), read through HandleConfigData:
 * {"Name":"FishEyePlatform","FishEyePlatform":{"LedAbility":1,"Mask":"0x0000001F"},"Ret":100}.
 * LedAbility 1 means the lens has a bulb the app can switch; bit n of Mask set means fish-eye
 * mode n is supported.
 */
public class FishEyePlatformBean {
    public int LedAbility;
    /** Hex text "0x..." or a decimal number. */
    public String Mask;

    /**
     * The supported mode values in rising order, e.g. Mask "0x0000000B" gives [0, 1, 3]. An
     * absent or unreadable mask gives an empty list.
     */
    public ArrayList<Integer> getParseMask() {
        ArrayList<Integer> modes = new ArrayList<>();
        long mask;
        try {
            String text = Mask == null ? "" : Mask.trim();
            mask = text.startsWith("0x") || text.startsWith("0X")
                    ? Long.parseLong(text.substring(2), 16) : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return modes;
        }
        for (int i = 0; i < 32; i++) {
            if ((mask & (1L << i)) != 0) {
                modes.add(i);
            }
        }
        return modes;
    }
}
