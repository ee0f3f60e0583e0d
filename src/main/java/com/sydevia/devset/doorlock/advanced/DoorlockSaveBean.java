/*
 * Groups the settings saved from one screen into three holders: recording, capture, and other
 * device options. Each is a nested static class with package-private fields.
 */
package com.sydevia.devset.doorlock.advanced;

import android.support.annotation.NonNull;

public class DoorlockSaveBean {
    @NonNull
    public Record record;
    @NonNull
    public Capture capture;
    @NonNull
    public Other other;

    static class Record {
        int type;
        int quality;
        int PIRRecordLength;
        int length;
        boolean recordLocalSave;
    }

    static class Capture {
        int priority;
        int quality;
        boolean captureLoaclSave;
    }

    static class Other {
        int externalPower;
        int wifiWake;
        boolean enableLowBatteryPush;
        int pushIntervals;
    }
}
