/*
 * Pairs the preset edit screen with its presenter: the presenter loads sensors and removes or
 * updates presets, and the view receives sensors, update or delete results, or a failure. isActive
 * tells the presenter whether to deliver them.
 */
package com.sydevia.devset.preset.listener;

import android.content.Context;

import com.lib.sdk.bean.SensorDevCfgList;
import com.sydevia.devset.preset.model.bean.PresetBean;

import java.util.List;

public class PresetEditContract {
    public interface IPresetEditPresenter {
        void loadSensorDev();

        void removePreset(int presetId);

        void updatePreset(PresetBean updatePresetBean, boolean supportSetName);

        void onDestroy();

        void onResume(Context context);
    }

    public interface IPresetEditView {
        boolean onLoadSensors(List<SensorDevCfgList> sensors);

        boolean onUpdatePreset(PresetBean presetBean);

        boolean onDeletedPreset(int presetId);

        void onFailed();

        boolean isActive();
    }
}
