package com.sydevia.config;

/**
 * Fixed tables of the app's settings screens.
 */
public class MyConfig {
    /**
     * Labels of the fish-eye scene modes ("Secene" of "Camera.FishEye"), indexed by mode value.
     * A device lists the values it supports; values past the end of this table get no label.
     */
    public static final String[] Fish_Mode = makeFishModeLabels(13);

    private MyConfig() {
    }

    private static String[] makeFishModeLabels(int count) {
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            labels[i] = "Mode " + i;
        }
        return labels;
    }
}
