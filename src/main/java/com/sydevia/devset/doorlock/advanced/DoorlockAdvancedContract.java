/*
 * Contract binding the advanced-settings screen to its presenter. getConfig and saveConfig take a
 * device id and a channel. The View gets one onUpdate callback per setting, and the activity uses
 * each to enable its row. onSaveSuccess reports a completed save.
 */
package com.sydevia.devset.doorlock.advanced;

import android.support.annotation.NonNull;

import com.sydevia.devset.IDR.IDRBaseContract;

public class DoorlockAdvancedContract {
    public interface View extends IDRBaseContract.BaseView<Presenter> {
        void onSaveSuccess();

        void onUpdateStorage(int storage);

        void onUpdateRecordQuality(int quality);

        void onUpdateRecordLength(int length);

        void onUpdateRecordType(int type);

        void onUpdateCaptureQuality(int quality);

        void onUpdateCapturePriority(int priority);

        void onUpdateWifiWake(int wake);

        void onUpdateExternalPower(int power);

        void onUpdatePushIntervals(int interval);

        void onUpdateBatteryPush(boolean enable);

        void onUpdatePIRRecordLength(int length);

        void onUpdateRecordLocalSave(boolean localSave);

        void onUpdateCaptureLocalSave(boolean localSave);
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {
        void getConfig(String devId, int chnId);

        /**
         * saveBean must be non-null.
         */
        void saveConfig(String devId, int chnId, @NonNull DoorlockSaveBean saveBean);
    }
}
