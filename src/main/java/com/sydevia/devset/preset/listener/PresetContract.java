/*
 * Pairs the preset list screen with its presenter. The presenter loads, adds, edits, clears and
 * acts on presets by index, and it reports results through the view's load, added, update, deleted
 * and failed callbacks. The view supplies presets by index and says whether it is active or
 * playing.
 */
package com.sydevia.devset.preset.listener;

import android.content.Context;
import android.support.annotation.Nullable;

import com.sydevia.devset.preset.model.bean.PresetBean;

import java.util.List;

public class PresetContract {
    public interface IPresetPresenter {
        void initPreset();

        void clearPreset();

        void addPreset(int index);

        void editPreset(int index);

        boolean supportSetName();

        void turnPreset(int index);

        void onDestroy();

        void onResume(Context context);
    }

    public interface IPresetView {
        PresetBean getPreset(int index);

        boolean isActive();

        boolean isPlaying();

        void onLoadPreset(List<PresetBean> presets);

        boolean onAddedPreset(PresetBean bean);

        boolean onUpdatePreset(PresetBean bean);

        boolean onDeletedPreset(int presetId);

        void onEditPreset(int presetId);

        void onFailed(@Nullable String msg);
    }
}
