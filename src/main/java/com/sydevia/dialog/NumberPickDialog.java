package com.sydevia.dialog;

import com.sydevia.componentview.TimeSettingListener;

/**
 * Hour and minute picker for a light schedule. updateTime opens it at a time and says whether
 * that is the switch-on or the switch-off time; OK hands the pick back through
 * TimeSettingListener.setTime with the same flag.
 */
public class NumberPickDialog extends DateNumberPickDialog {

    private TimeSettingListener mTimeSettingListener;
    private boolean mIsOpenTime;

    public void setTimeSettingListener(TimeSettingListener listener) {
        mTimeSettingListener = listener;
    }

    public void updateTime(int hour, int min, boolean isOpenTime) {
        mIsOpenTime = isOpenTime;
        setTimes(mTimes[YEAR], mTimes[MONTH], mTimes[DAY], hour, min);
    }

    @Override
    protected boolean[] getShownFields() {
        return new boolean[]{false, false, false, true, true};
    }

    @Override
    protected void onPicked() {
        if (mTimeSettingListener != null) {
            mTimeSettingListener.setTime(mTimes[HOUR], mTimes[MINUTE], mIsOpenTime);
        }
    }
}
