package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Round, endless progress indicator (the platform's circular ProgressBar), shown while a check
 * is running.
 */
public class CircularProgressView extends ProgressBar
{
    public CircularProgressView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setIndeterminate(true);
    }
}
