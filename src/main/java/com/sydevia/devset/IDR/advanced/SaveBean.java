/*
 * Groups capture, record and other settings values into three nested holders. @NonNull only
 * annotates the three fields, so each one stays null until assigned.
 */
package com.sydevia.devset.IDR.advanced;

import android.support.annotation.NonNull;

public class SaveBean {
    @NonNull
    public Capture capture;
    @NonNull
    public Record record;
    @NonNull
    public Other other;

    static class Capture {
        boolean captureLoaclSave;

        int priority;
        int quality;

    }

    static class Record {
        boolean recordLocalSave;

        int PIRRecordLength;
        int length;

        int type;
        int quality;

    }

    static class Other {
        int shutDownMode;
        boolean enableLowBatteryPush;
        boolean enableNotifyLight;
        int pushIntervals;
        int wifiWake;
        int externalPower;
    }
}
