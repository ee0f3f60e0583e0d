package com.sydevia.dialog;

/**
 * Year, month and day picker at the bottom of the screen.
 */
public class DatePickBottomDialog extends DateNumberPickDialog {

    public void setTimes(int year, int month, int day) {
        setTimes(year, month, day, mTimes[HOUR], mTimes[MINUTE]);
    }

    @Override
    protected boolean[] getShownFields() {
        return new boolean[]{true, true, true, false, false};
    }

    @Override
    protected boolean isBottomSheet() {
        return true;
    }
}
