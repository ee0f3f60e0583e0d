package com.sydevia.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout that needs a longer pull before it refreshes (160dp instead of the support
 * library's 64dp), so scrolling a web page back to its top does not reload it by accident.
 */
public class EnlargeDistanceSwipeRefreshLayout extends SwipeRefreshLayout {

    public EnlargeDistanceSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public EnlargeDistanceSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDistanceToTriggerSync((int) (160 * getResources().getDisplayMetrics().density));
    }
}
