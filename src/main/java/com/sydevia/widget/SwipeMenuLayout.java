package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

/**
 * Row of a SwipeMenuRecyclerView: the swipe-menu row of com.ui.swipemenulib (first child the
 * content, the others the menu revealed by a left swipe) with the list's own open and close
 * interpolators.
 */
public class SwipeMenuLayout extends com.ui.swipemenulib.SwipeMenuLayout {

    private Interpolator mOpenInterpolator;
    private Interpolator mCloseInterpolator;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        mOpenInterpolator = interpolator;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        mCloseInterpolator = interpolator;
    }

    @Override
    protected Interpolator getSlideInterpolator(boolean open) {
        return open ? mOpenInterpolator : mCloseInterpolator;
    }
}
