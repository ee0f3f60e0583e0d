package com.sydevia.manager;

import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;

/**
 * Remembers the tips the user has dismissed (by key, e.g. a device's serial number for the
 * mobile-data tip of live view), so that they are not shown again.
 */
public class TipManager {
    private static TipManager sInstance;

    public static synchronized TipManager getInstance() {
        if (sInstance == null) {
            sInstance = new TipManager();
        }
        return sInstance;
    }

    public void insertTipRecord(String key) {
        SPUtil.getInstance(MyApplication.getInstance()).setSettingParam("tip_record_" + key, true);
    }

    /** True once the tip of the key was dismissed. */
    public boolean getTipRecord(String key) {
        return SPUtil.getInstance(MyApplication.getInstance()).getSettingParam("tip_record_" + key, false);
    }
}
