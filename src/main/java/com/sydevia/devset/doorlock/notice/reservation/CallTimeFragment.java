/*
 * Lets the user pick a reservation's date and time in two rows backed by bottom-sheet pickers. The
 * host must pass a five-element array of year, month, day, hour and minute through updateTime
 * before the fragment starts or a row is tapped; otherwise a RuntimeException is thrown. Both
 * pickers report to onTimePicked, which tells them apart by seq. It writes into that same array,
 * redraws the rows and hands the array to a host that implements OnCallReservationListener.
 */
package com.sydevia.devset.doorlock.notice.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.base.BaseFragment;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.dialog.DatePickBottomDialog;
import com.sydevia.dialog.TimePickBottomDialog;

public class CallTimeFragment extends BaseFragment implements DateNumberPickDialog.OnDatePickerListener {
    private static final int TYPE_DATE = 1;
    private static final int TYPE_TIME = 2;
    private ListSelectItem lsiDate;
    private ListSelectItem lsiTime;

    private DatePickBottomDialog datePick;
    private TimePickBottomDialog timePick;

    /**
     * Kept by reference and changed in place by onTimePicked, so the array the caller passed
     * changes too.
     */
    private int[] times;   //初始时间
    private View root;

    public static CallTimeFragment newInstances() {
        return new CallTimeFragment();
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.idr_call_time_set_fra, container, false);
        initView();
        return root;
    }

    private void initView() {
        XTitleBar titleBar = (XTitleBar) root.findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // Only pops this page; each pick has already been reported to the host as it was
                // made.
                getFragmentManager().popBackStack();
            }
        });
        lsiDate = (ListSelectItem) root.findViewById(R.id.call_set_date);
        lsiTime = (ListSelectItem) root.findViewById(R.id.call_set_time);
        lsiDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (times == null) {
                    throw new RuntimeException("先调用updateTime来初始化时间");
                }
                // Pickers are created once and reused. setTimes runs on every show so they open on
                // the current values.
                if (datePick == null) {
                    datePick = new DatePickBottomDialog();
                    datePick.setSeq(TYPE_DATE);
                    datePick.setOnDatePickerListener(CallTimeFragment.this);
                }
                datePick.setTimes(times[0], times[1], times[2]);
                datePick.show(getChildFragmentManager(), "date");
            }
        });
        lsiTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (times == null) {
                    throw new RuntimeException("先调用updateTime来初始化时间");
                }
                if (timePick == null) {
                    timePick = new TimePickBottomDialog();
                    timePick.setSeq(TYPE_TIME);
                    timePick.setOnDatePickerListener(CallTimeFragment.this);
                }
                timePick.setTimes(times[3], times[4]);
                timePick.show(getChildFragmentManager(), "date");
            }
        });
        lsiTime.setOnRightClick(onRightClick);
        lsiDate.setOnRightClick(onRightClick);
    }

    private ListSelectItem.OnRightImageClickListener onRightClick = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem view, View ivRight) {
            view.performClick();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // updateUI reads all five entries, so the fragment cannot be shown without times.
        if (times == null) {
            throw new RuntimeException("先调用updateTime来初始化时间");
        }
        updateUI();
    }

    public void updateTime(int[] times) {
        this.times = times;
        if (isAdded() && lsiDate != null && lsiTime != null) {  //假如没有add到activity之前就会onStart，此时initView还未执行，会空指针
            updateUI();
        }
    }

    private void updateUI() {
        // Month, day, hour and minute below 10 get a leading zero; for example, month 3, day 7,
        // hour 9 and minute 5 show as -03-07 and 09:05.
        lsiDate.setRightText(times[0] + "-" + (times[1] < 10 ? "0" + times[1] : times[1]) + "-" + (times[2] < 10 ? "0" + times[2] : times[2]));
        lsiTime.setRightText((times[3] < 10 ? "0" + times[3] : times[3]) + ":" + (times[4] < 10 ? "0" + times[4] : times[4]));
    }

    @Override
    public void onTimePicked(final String year, final String month, final String day, final String hour, final String minute, int seq) {
        // The date picker changes only indices 0 to 2 and the time picker only 3 and 4. Values go
        // through Integer.parseInt, so non-numeric strings would throw NumberFormatException.
        switch (seq) {
            case TYPE_DATE:
                times[0] = Integer.parseInt(year);
                times[1] = Integer.parseInt(month);
                times[2] = Integer.parseInt(day);
                break;
            case TYPE_TIME:
                times[3] = Integer.parseInt(hour);
                times[4] = Integer.parseInt(minute);
                break;
        }
        updateUI();
        // If the host does not implement the listener, picks change only the local array and rows.
        if (mActivity instanceof OnCallReservationListener) {
            ((OnCallReservationListener) mActivity).onUpdateTimes(times);
        }
    }
}
