/*
 * Keeps the five values in mTimes, which outlive the wheel views. The constructor and setTimes
 * write to mTimes, and they move the values onto the wheels only while a view exists; onCreateView
 * pushes them once the wheels are built. Subclasses choose the visible wheels and the window
 * placement through getShownFields and isBottomSheet, and may replace onPicked. Hidden wheels
 * still hold and return their values, so a time-only subclass reports the date stored in mTimes
 * unchanged.
 */
package com.sydevia.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.mobile.base.BaseActivity;
import com.xm.csee.R;

import java.util.Calendar;

/**
 * Picker of a date and time (year, month, day, hour, minute) on number wheels. setTimes sets
 * where the wheels open; OK reports the picked values with the seq given by setSeq, so one
 * listener can serve several fields. The day wheel follows the month's length.
 */
public class DateNumberPickDialog extends DialogFragment implements View.OnClickListener {

    public interface OnDatePickerListener {
        /** Year as 4 digits, the others as 2 (month 1..12), e.g. "2024", "03", "05", "09", "07". */
        void onTimePicked(String year, String month, String day, String hour, String minute, int seq);
    }

    /**
     * Indices into mTimes, mPickers, the wheel ranges and the getShownFields array; mPickers is
     * built in this same order.
     */
    protected static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4;

    /** year, month 1..12, day, hour, minute */
    protected final int[] mTimes = new int[5];
    /**
     * Handed back unchanged with each pick so one listener can tell which caller opened the
     * dialog.
     */
    protected int mSeq;
    private OnDatePickerListener mListener;
    /**
     * Null before onCreateView and after onDestroyView; wheel access is guarded by this check or
     * only reached while the view exists.
     */
    private NumberPicker[] mPickers;

    public DateNumberPickDialog() {
        Calendar now = Calendar.getInstance();
        // Calendar months run 0..11, hence the +1; the wheels do not exist yet, so only mTimes is
        // filled here.
        setTimes(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    public void setOnDatePickerListener(OnDatePickerListener listener) {
        mListener = listener;
    }

    public void setSeq(int seq) {
        mSeq = seq;
    }

    public void setTimes(int year, int month, int day, int hour, int minute) {
        mTimes[YEAR] = year;
        mTimes[MONTH] = month;
        mTimes[DAY] = day;
        mTimes[HOUR] = hour;
        mTimes[MINUTE] = minute;
        // Moves the values onto the wheels at once when the view exists; otherwise onCreateView
        // applies them later.
        showTimes();
    }

    /** Which wheels the dialog shows, in the order year, month, day, hour, minute. */
    protected boolean[] getShownFields() {
        // Must keep five entries, because onCreateView indexes it in step with mPickers.
        return new boolean[]{true, true, true, true, true};
    }

    /** True to sit at the bottom of the screen over its full width. */
    protected boolean isBottomSheet() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment_style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_number_pick, container, false);
        BaseActivity.InitItemLaguage((ViewGroup) view);
        mPickers = new NumberPicker[]{view.findViewById(R.id.np_year), view.findViewById(R.id.np_month),
                view.findViewById(R.id.np_day), view.findViewById(R.id.np_hour), view.findViewById(R.id.np_minute)};
        // Rows follow YEAR..MINUTE; the day row's 31 is only a start, and updateDayRange narrows
        // it to the shown month.
        int[][] ranges = {{1970, 2099}, {1, 12}, {1, 31}, {0, 23}, {0, 59}};
        boolean[] shown = getShownFields();
        for (int i = 0; i < mPickers.length; i++) {
            mPickers[i].setMinValue(ranges[i][0]);
            mPickers[i].setMaxValue(ranges[i][1]);
            // The year shows plainly; the other wheels are zero-padded, e.g. 7 shows as 07.
            mPickers[i].setFormatter(i == YEAR ? null : new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format("%02d", value);
                }
            });
            // A GONE wheel still keeps its value, and onClick reads it back into mTimes.
            mPickers[i].setVisibility(shown[i] ? View.VISIBLE : View.GONE);
        }
        NumberPicker.OnValueChangeListener monthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        // The year matters too: February has 29 days in 2024 but 28 in 2023.
        mPickers[YEAR].setOnValueChangedListener(monthChange);
        mPickers[MONTH].setOnValueChangedListener(monthChange);
        view.findViewById(R.id.pick_ok).setOnClickListener(this);
        view.findViewById(R.id.pick_cancel).setOnClickListener(this);
        showTimes();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        // getDialog is null when the fragment is not shown as a dialog; only bottom-sheet
        // subclasses change the window.
        if (window != null && isBottomSheet()) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        mPickers = null;
        super.onDestroyView();
    }

    private void showTimes() {
        if (mPickers == null) {
            return;
        }
        // Year and month go first, then the day range is fixed before the day is set; otherwise a
        // day of 31 could be clamped by the range of a month shown earlier, such as February.
        mPickers[YEAR].setValue(mTimes[YEAR]);
        mPickers[MONTH].setValue(mTimes[MONTH]);
        updateDayRange();
        mPickers[DAY].setValue(mTimes[DAY]);
        mPickers[HOUR].setValue(mTimes[HOUR]);
        mPickers[MINUTE].setValue(mTimes[MINUTE]);
    }

    private void updateDayRange() {
        Calendar month = Calendar.getInstance();
        month.clear();
        // clear drops the time fields so only year and month count; the month is 0-based here, so
        // wheel month 2 becomes 1 and 2024 gives 29.
        month.set(mPickers[YEAR].getValue(), mPickers[MONTH].getValue() - 1, 1);
        // If the day wheel sits above the new maximum, NumberPicker pulls it down, e.g. 31 becomes
        // 30 on moving to April.
        mPickers[DAY].setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View v) {
        // Any other click, the cancel button, only dismisses without reporting.
        if (v.getId() == R.id.pick_ok && mPickers != null) {
            for (int i = 0; i < mPickers.length; i++) {
                // Relies on mPickers being in mTimes order.
                mTimes[i] = mPickers[i].getValue();
            }
            onPicked();
        }
        dismiss();
    }

    /** Reports the picked values; subclasses with another listener override it. */
    protected void onPicked() {
        if (mListener != null) {
            // Year 5 would go out as 0005, and month 3 as 03.
            mListener.onTimePicked(String.format("%04d", mTimes[YEAR]), String.format("%02d", mTimes[MONTH]),
                    String.format("%02d", mTimes[DAY]), String.format("%02d", mTimes[HOUR]),
                    String.format("%02d", mTimes[MINUTE]), mSeq);
        }
    }
}
