package com.sydevia.dialog;

/**
 * Hour and minute picker at the bottom of the screen; the listener also gets the date the dialog
 * was made on.
 */
public class TimePickBottomDialog extends DateNumberPickDialog {

    public void setTimes(int hour, int minute) {
        setTimes(mTimes[YEAR], mTimes[MONTH], mTimes[DAY], hour, minute);
    }

    @Override
    protected boolean[] getShownFields() {
        return new boolean[]{false, false, false, true, true};
    }

    @Override
    protected boolean isBottomSheet() {
        return true;
    }
}
