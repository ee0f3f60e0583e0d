/*
 * Lays out a 7-by-7 grid of equal cells: row 0 holds weekday names, and day d sits in cell
 * firstColumn()+d-1 counted from row 1. onDraw and dayAt share this cell arithmetic, so what is
 * drawn and what is hit-tested always match. setCurrentMonth moves mMonth to day 1, so its
 * DAY_OF_WEEK gives the column of the first day. Touch down stores a point; touch up maps both
 * points to days and reports the day to the listener when both land on it. Calendar setters clone
 * their arguments and invalidate, while the file map is looked up per day on each draw.
 */
package com.sydevia.calendarpageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.sydevia.calendarpageview.support.OnDaySelectedChangedListener;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * One month of a calendar: a row of weekday names and up to six weeks of days. Days whose
 * "yyyy-MM-dd" key maps to true in the file map have records and are marked; the initial date is
 * circled; tapping a day of the month reports it.
 */
public class CalendarPageView extends View {

    private static final int COLOR_TEXT = 0xff333333;
    private static final int COLOR_WEEK = 0xff999999;
    private static final int COLOR_RECORD = 0xff2196f3;
    private static final int COLOR_SELECT = 0xffff9800;

    /**
     * Also supplies the year and month of the Calendar handed to the listener.
     */
    private Calendar mMonth;
    /**
     * Only its year, month and day are compared, so its time of day does not matter.
     */
    private Calendar mInit;
    /**
     * Lookups use String keys built in hasRecord.
     */
    private HashMap<Object, Boolean> mFiles;
    private OnDaySelectedChangedListener mListener;
    private Paint mTextPaint, mMarkPaint;
    private String[] mWeekNames;
    /**
     * Point of the last ACTION_DOWN, compared with the lift point on ACTION_UP.
     */
    private float mDownX, mDownY;

    public CalendarPageView(Context context) {
        super(context);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Scaled by density only, so the text is 14dp and ignores the user's font scale.
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
        mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The array is indexed by the Calendar weekday constants 1 to 7, and its index 0 is
        // unused.
        String[] names = DateFormatSymbols.getInstance(Locale.getDefault()).getShortWeekdays();
        // Sunday first, as Calendar counts the days of the week.
        mWeekNames = new String[7];
        for (int i = 0; i < 7; i++) {
            mWeekNames[i] = names[Calendar.SUNDAY + i];
        }
        mMonth = Calendar.getInstance();
    }

    /** The month shown: any day of it. */
    public void setCurrentMonth(Calendar month) {
        // Cloning keeps the set below from changing the caller's Calendar.
        mMonth = (Calendar) month.clone();
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        invalidate();
    }

    /** The date shown as selected (may be null). */
    public void setInitCalendar(Calendar init) {
        // Cloning keeps later changes by the caller from moving the circle.
        mInit = init == null ? null : (Calendar) init.clone();
        invalidate();
    }

    /** Day key "yyyy-MM-dd" to whether that day has records; read when drawing. */
    public void setFileCalendars(HashMap<Object, Boolean> files) {
        mFiles = files;
        invalidate();
    }

    public void setOnDaySelectListener(OnDaySelectedChangedListener listener) {
        mListener = listener;
    }

    private int firstColumn() {
        // For a month starting on a Wednesday, DAY_OF_WEEK 4 minus SUNDAY 1 gives column 3.
        return mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private float cellHeight() {
        // One row of names plus six week rows.
        return getHeight() / 7f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Without a width limit the view falls back to 300dp.
            width = (int) (300 * getResources().getDisplayMetrics().density);
        }
        // Seven rows (names and six weeks) of cells a bit flatter than square.
        setMeasuredDimension(width, resolveSize((int) (width / 7f * 0.8f * 7), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f, cellH = cellHeight();
        // Half of ascent plus descent is usually negative; subtracting it from a row's centre
        // places the text vertically centred there.
        float textMiddle = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        // Resets the bold that the last drawn day may have left on the shared paint.
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setColor(COLOR_WEEK);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(mWeekNames[i], cellW * (i + 0.5f), cellH / 2 - textMiddle, mTextPaint);
        }
        int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        int year = mMonth.get(Calendar.YEAR), month = mMonth.get(Calendar.MONTH);
        // 40% of the smaller cell side keeps the circle inside its cell.
        float radius = Math.min(cellW, cellH) * 0.4f;
        for (int day = 1; day <= days; day++) {
            // With firstColumn 3, day 10 gives cell 12: column 5, week row 1, so cy = cellH*2.5,
            // the third grid row, because row 0 holds the names.
            int cell = firstColumn() + day - 1;
            float cx = cellW * (cell % 7 + 0.5f);
            float cy = cellH * (cell / 7 + 1.5f);
            boolean selected = mInit != null && mInit.get(Calendar.YEAR) == year
                    && mInit.get(Calendar.MONTH) == month && mInit.get(Calendar.DAY_OF_MONTH) == day;
            boolean hasRecord = hasRecord(year, month, day);
            if (selected) {
                mMarkPaint.setColor(COLOR_SELECT);
                canvas.drawCircle(cx, cy, radius, mMarkPaint);
            }
            if (hasRecord) {
                // The record dot sits below the number and turns white so it stays visible on the
                // orange selection circle.
                mMarkPaint.setColor(selected ? Color.WHITE : COLOR_RECORD);
                canvas.drawCircle(cx, cy + radius * 0.7f, radius * 0.12f, mMarkPaint);
            }
            // Precedence is: selected first, then has a record, then plain.
            mTextPaint.setColor(selected ? Color.WHITE : hasRecord ? COLOR_RECORD : COLOR_TEXT);
            mTextPaint.setTypeface(hasRecord ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(String.valueOf(day), cx, cy - textMiddle, mTextPaint);
        }
    }

    private boolean hasRecord(int year, int month, int day) {
        if (mFiles == null) {
            return false;
        }
        // MONTH is zero-based, hence +1, so MONTH 2 and day 5 give a key ending in "-03-05".
        // Locale.ENGLISH keeps the digits ASCII.
        Boolean has = mFiles.get(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day));
        // A missing key counts as no records, and the null check avoids unboxing a null.
        return has != null && has;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // Returning true is needed for the view to receive the matching ACTION_UP.
                return true;
            case MotionEvent.ACTION_UP:
                // dayAt gives 0 on the names row and on empty cells, and the day > 0 test below
                // drops those taps.
                int day = dayAt(event.getX(), event.getY());
                // A tap only: finger lifted on the day it went down on.
                if (day > 0 && day == dayAt(mDownX, mDownY) && mListener != null) {
                    // The clone keeps mMonth's year and month; the time is cleared so listeners
                    // get that day at midnight.
                    Calendar picked = (Calendar) mMonth.clone();
                    picked.set(Calendar.DAY_OF_MONTH, day);
                    picked.set(Calendar.HOUR_OF_DAY, 0);
                    picked.set(Calendar.MINUTE, 0);
                    picked.set(Calendar.SECOND, 0);
                    picked.set(Calendar.MILLISECOND, 0);
                    mListener.onDaySelectedChanged(picked);
                }
                return true;
        }
        // Other actions, such as MOVE and CANCEL, get the default View handling.
        return super.onTouchEvent(event);
    }

    /** Day of the month under the point, or 0 outside the days. */
    private int dayAt(float x, float y) {
        // Subtracting 1 skips the names row.
        int row = (int) (y / cellHeight()) - 1;
        int col = (int) (x / (getWidth() / 7f));
        // No upper row limit is checked here; cells after the last day fail the range test below.
        if (row < 0 || col < 0 || col > 6) {
            return 0;
        }
        // With firstColumn 3, row 1 and column 5 give 7+5-3+1 = 10, and row 0 with column 2 gives
        // 0, which is rejected.
        int day = row * 7 + col - firstColumn() + 1;
        return day >= 1 && day <= mMonth.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
    }
}
