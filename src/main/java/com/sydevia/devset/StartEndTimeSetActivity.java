/*
 * Opens with two 24-hour time pickers set from the "startTime" and "endTime" extras, each {hour,
 * minute}. The title's right button returns both as int arrays under the same keys with RESULT_OK,
 * plus the "interDay" flag. The left button closes without setting a result.
 */
package com.sydevia.devset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TimePicker;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

/**
 * Picks a daily period: start and end as {hour, minute}. The result has "startTime", "endTime"
 * and "interDay" (the end is not after the start, so the period ends on the next day).
 */
public class StartEndTimeSetActivity extends BaseActivity {
    public static final int REQUEST_CODE = 241;

    private TimePicker mStart;
    private TimePicker mEnd;

    /**
     * Uses REQUEST_CODE, so the caller's onActivityResult should check for 241.
     */
    public static void actionStart(Activity activity, String devId, int[] startTime, int[] endTime) {
        actionStart(activity, devId, startTime, endTime, REQUEST_CODE);
    }

    public static void actionStart(Activity activity, String devId, int[] startTime, int[] endTime, int requestCode) {
        Intent intent = new Intent(activity, StartEndTimeSetActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.devset_start_end_time);
        XTitleBar title = (XTitleBar) findViewById(R.id.start_end_time_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        title.setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                save();
            }
        });
        mStart = (TimePicker) findViewById(R.id.start_time_picker);
        mEnd = (TimePicker) findViewById(R.id.end_time_picker);
        show(mStart, getIntent().getIntArrayExtra("startTime"));
        show(mEnd, getIntent().getIntArrayExtra("endTime"));
    }

    private static void show(TimePicker picker, int[] time) {
        picker.setIs24HourView(true);
        if (time != null && time.length >= 2) {
            // The hour is taken modulo 24, so 24 shows as 0; a null or shorter array opens the
            // picker at 00:00.
            picker.setHour(time[0] % 24);
            picker.setMinute(time[1]);
        } else {
            picker.setHour(0);
            picker.setMinute(0);
        }
    }

    private void save() {
        // Read straight from the pickers, so the returned hour is always 0 to 23, whatever came
        // in.
        int[] start = {mStart.getHour(), mStart.getMinute()};
        int[] end = {mEnd.getHour(), mEnd.getMinute()};
        Intent data = new Intent();
        data.putExtra("startTime", start);
        data.putExtra("endTime", end);
        // Compared in minutes since midnight: start 22:00 (1320) and end 06:00 (360) give true.
        // Equal times such as 08:00 to 08:00 also count as crossing into the next day.
        data.putExtra("interDay", end[0] * 60 + end[1] <= start[0] * 60 + start[1]);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void OnClicked(int id) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }
}
