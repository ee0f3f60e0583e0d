package com.sydevia.devset.preset.model;

import android.content.Context;

import com.mobile.utils.SPUtil;
import com.sydevia.devset.preset.listener.PresetDataSource;

import java.io.File;

/**
 * Keeps the snapshot of each preset of one device channel on the phone: the picture file's path
 * in the app settings ("preset_img_<devId>_<chn>_<preset>"). A replaced or deleted snapshot's
 * file is removed.
 */
public class LocalDataSouce implements PresetDataSource {
    private Context mContext;
    private String mDevId;
    private int mChn;

    public LocalDataSouce(Context ctx, String devId, int chn) {
        init(ctx, devId, chn);
    }

    @Override
    public void init(Context ctx, String devId, int chn) {
        mContext = ctx.getApplicationContext();
        mDevId = devId;
        mChn = chn;
    }

    private String key(int presetIndex) {
        return "preset_img_" + mDevId + "_" + mChn + "_" + presetIndex;
    }

    @Override
    public boolean savePresetImg(int presetIndex, String presetImgPath) {
        if (presetImgPath == null) {
            return false;
        }
        SPUtil.getInstance(mContext).setSettingParam(key(presetIndex), presetImgPath);
        return true;
    }

    @Override
    public boolean updatePresetImg(int presetIndex, String presetImgPath) {
        String old = getPresetImg(presetIndex);
        if (old != null && !old.equals(presetImgPath)) {
            new File(old).delete();
        }
        return savePresetImg(presetIndex, presetImgPath);
    }

    @Override
    public boolean deletePresetImg(int presetIndex) {
        String old = getPresetImg(presetIndex);
        if (old == null) {
            return false;
        }
        new File(old).delete();
        SPUtil.getInstance(mContext).setSettingParam(key(presetIndex), "");
        return true;
    }

    /** The snapshot's path, null when none is kept or its file is gone. */
    @Override
    public String getPresetImg(int presetIndex) {
        String path = SPUtil.getInstance(mContext).getSettingParam(key(presetIndex), "");
        return path.isEmpty() || !new File(path).exists() ? null : path;
    }
}
