/*
 * Builds one checkbox per weekday, starting from firstDay, each tagged with its Calendar day
 * number and ticked from the incoming mask. The right title button rebuilds the mask from the tags
 * and returns it. getWeeks formats any mask for display elsewhere, using the short weekday names
 * of the default locale.
 */
package com.sydevia.devset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * Picks the weekdays of a week mask: bit 0 is Sunday, bit 6 Saturday (the days' Calendar
 * numbers less one). The days are listed from firstDay (a Calendar day, e.g. Calendar.MONDAY);
 * the result has "WeekMask".
 */
public class WeekSelectActivity extends BaseActivity {
    public static final int EVERY_DAY = 0x7F;

    private final CheckBox[] mDays = new CheckBox[7];

    public static void actionStart(Activity activity, int weekMask, int firstDay, int requestCode) {
        Intent intent = new Intent(activity, WeekSelectActivity.class);
        intent.putExtra("WeekMask", weekMask);
        intent.putExtra("firstDay", firstDay);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The days of the mask from Monday on, e.g. "Mon Wed", or every day / never. */
    public static String getWeeks(int weekMask) {
        // Bits above Saturday are dropped first, so 0xFF counts as every day.
        weekMask &= EVERY_DAY;
        if (weekMask == EVERY_DAY) {
            return FunSDK.TS("every_day");
        }
        if (weekMask == 0) {
            return FunSDK.TS("Never");
        }
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // Maps i to Calendar days Monday through Saturday, then Sunday: i=0 gives 2 and i=6
            // gives 1. A mask of 5 (bits 0 and 2) therefore reads as Tuesday, then Sunday.
            int day = (Calendar.MONDAY - 1 + i) % 7 + 1;
            if ((weekMask & (1 << (day - 1))) != 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                // getShortWeekdays is indexed by Calendar day, 1 to 7, so day is used directly as
                // the index.
                sb.append(names[day]);
            }
        }
        return sb.toString();
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.devset_week_select);
        XTitleBar title = (XTitleBar) findViewById(R.id.week_select_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        title.setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                Intent data = new Intent();
                data.putExtra("WeekMask", getMask());
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // A missing mask opens with no day ticked.
        int mask = getIntent().getIntExtra("WeekMask", 0);
        int firstDay = getIntent().getIntExtra("firstDay", Calendar.SUNDAY);
        // An out-of-range firstDay falls back to Sunday, which keeps day below within 1 to 7.
        if (firstDay < Calendar.SUNDAY || firstDay > Calendar.SATURDAY) {
            firstDay = Calendar.SUNDAY;
        }
        String[] names = DateFormatSymbols.getInstance().getWeekdays();
        LinearLayout list = (LinearLayout) findViewById(R.id.week_list);
        for (int i = 0; i < 7; i++) {
            // With firstDay MONDAY the rows run Monday to Sunday; each row's bit still comes from
            // its day number, not from its row position.
            int day = (firstDay - 1 + i) % 7 + 1;
            CheckBox cb = new CheckBox(this);
            cb.setText(names[day]);
            cb.setTag(day);
            cb.setChecked((mask & (1 << (day - 1))) != 0);
            list.addView(cb, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mDays[i] = cb;
        }
    }

    private int getMask() {
        int mask = 0;
        for (CheckBox cb : mDays) {
            if (cb.isChecked()) {
                // The tag holds the Calendar day, so row order never affects the mask, and the
                // result only ever uses bits 0 to 6.
                mask |= 1 << ((Integer) cb.getTag() - 1);
            }
        }
        return mask;
    }

    @Override
    public void OnClicked(int id) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }
}
