/*
 * Stores one picture path per preset index, for the device ID and channel given to init.
 */
package com.sydevia.devset.preset.listener;

import android.content.Context;

public interface PresetDataSource {
    void init(Context ctx,String devId,int chn);

    boolean savePresetImg(int presetIndex,String presetImgPath);

    boolean updatePresetImg(int presetIndex,String presetImgPath);

    boolean deletePresetImg(int presetIndex);

    String getPresetImg(int presetIndex);
}
