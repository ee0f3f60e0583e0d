package com.sydevia.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * RecyclerView of SwipeMenuLayout rows. It keeps the interpolators its adapter hands to each
 * row, closes an open row when a touch starts on another one, and with a swipe direction other
 * than DIRECTION_LEFT turns row swiping off (the rows reveal their menu on the right only).
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    /** Swipe left to reveal the menu on the right. */
    public static final int DIRECTION_LEFT = 1;

    private Interpolator mOpenInterpolator;
    private Interpolator mCloseInterpolator;
    private int mDirection = DIRECTION_LEFT;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        mOpenInterpolator = interpolator;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        mCloseInterpolator = interpolator;
    }

    public Interpolator getOpenInterpolator() {
        return mOpenInterpolator;
    }

    public Interpolator getCloseInterpolator() {
        return mCloseInterpolator;
    }

    public void setSwipeDirection(int direction) {
        mDirection = direction;
        for (int i = 0; i < getChildCount(); i++) {
            applyDirection(getChildAt(i));
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        applyDirection(child);
    }

    private void applyDirection(View child) {
        if (child instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) child).setSwipeEnable(mDirection == DIRECTION_LEFT);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != touched && child instanceof SwipeMenuLayout && child.getScrollX() != 0) {
                    ((SwipeMenuLayout) child).quickClose();
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
