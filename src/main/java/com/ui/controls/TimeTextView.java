package com.ui.controls;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a device's clock as "yyyy-MM-dd HH:mm:ss": setDevSysTime gives the device time, and
 * onStartTimer lets it run on, refreshed every second while the view is attached.
 */
public class TimeTextView extends TextView
{
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private long mDevTime;
    /** elapsedRealtime when mDevTime was set, so the shown time does not drift with the ticks. */
    private long mSetAt;

    private final Runnable mTick = new Runnable()
    {
        @Override
        public void run()
        {
            showTime();
            postDelayed(this, 1000);
        }
    };

    public TimeTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setDevSysTime(long millis)
    {
        mDevTime = millis;
        mSetAt = SystemClock.elapsedRealtime();
        showTime();
    }

    public void onStartTimer()
    {
        removeCallbacks(mTick);
        postDelayed(mTick, 1000);
    }

    private void showTime()
    {
        setText(mFormat.format(new Date(mDevTime + SystemClock.elapsedRealtime() - mSetAt)));
    }

    @Override
    protected void onDetachedFromWindow()
    {
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
