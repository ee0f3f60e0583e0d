/*
 * Turns vertical drags at either end of a ListView into a refresh or load-more request. The owning
 * list forwards its intercept, touch and draw calls here. onInterceptTouchEvent claims a drag that
 * starts at the top or bottom. onTouchEvent then grows the header or footer by changing the list's
 * padding and moves each strip through the states none, pull, ready and busy. On release, the
 * strip either starts its job through the listener or animates shut. A busy strip stays open at
 * the trigger height until stopRefresh, stopLoadMore or disabling closes it.
 */
package com.sydevia.widget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.lib.FunSDK;

/**
 * Pull-to-refresh header and pull-up load-more footer shared by MyListView and DragListView.
 * Both are drawn in extra top or bottom padding of the list rather than added as header or
 * footer views, so item positions in click listeners stay the adapter's positions.
 */
class PullRefreshHelper {
    private static final int STATE_NONE = 0;
    private static final int STATE_PULL = 1; // pulled, not far enough
    private static final int STATE_READY = 2; // releasing now starts the job
    private static final int STATE_BUSY = 3; // refreshing or loading until stopped

    private final ListView mList;
    /**
     * Height a strip must reach to become ready, and also the height it rests at while busy: 60dp.
     */
    private final int mTrigger;
    private final int mTouchSlop;
    private final Paint mPaint;
    /**
     * Padding the list had before any strip opened; an mBaseTop of -1 means it has not been read
     * yet.
     */
    private int mBaseTop = -1, mBaseBottom;
    private boolean mRefreshEnable, mLoadEnable;
    private int mHeaderState, mFooterState;
    /**
     * Current header and footer heights in pixels, added on top of the base padding.
     */
    private int mHeader, mFooter;
    /**
     * mDownY is where the gesture started and is used for the slop test; mLastY is the last point
     * used and gives the step between moves.
     */
    private float mDownY, mLastY;
    private ValueAnimator mHeaderAnim, mFooterAnim;
    private MyListView.IXListViewListener mListener;

    PullRefreshHelper(ListView list) {
        mList = list;
        float density = list.getResources().getDisplayMetrics().density;
        mTrigger = (int) (60 * density);
        mTouchSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextSize(14 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    void setListener(MyListView.IXListViewListener listener) {
        mListener = listener;
    }

    void setRefreshEnable(boolean enable) {
        mRefreshEnable = enable;
        // Disabling closes the header even while it is busy, and a later stopRefresh then finds no
        // busy state and does nothing.
        if (!enable) {
            mHeaderState = STATE_NONE;
            animateHeader(0);
        }
    }

    void setLoadEnable(boolean enable) {
        mLoadEnable = enable;
        if (!enable) {
            mFooterState = STATE_NONE;
            animateFooter(0);
        }
    }

    boolean isRefreshing() {
        return mHeaderState == STATE_BUSY;
    }

    void stopRefresh() {
        if (mHeaderState == STATE_BUSY) {
            mHeaderState = STATE_NONE;
            animateHeader(0);
        }
    }

    void stopLoadMore() {
        if (mFooterState == STATE_BUSY) {
            mFooterState = STATE_NONE;
            animateFooter(0);
        }
    }

    /** True when a vertical pull at the top or the bottom should take the gesture from the rows. */
    boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - mDownY;
                // The drag must pass the touch slop from the down point and head toward an end the
                // list is resting at. mLastY is reset here so that the first step in onTouchEvent
                // counts from this point, not from the down.
                if ((dy > mTouchSlop && canPullDown()) || (dy < -mTouchSlop && canPullUp())) {
                    mLastY = ev.getRawY();
                    return true;
                }
                break;
        }
        return false;
    }

    /** True when the event was used by a pull, so the list must not scroll or click with it. */
    boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE: {
                // Half the finger's travel, so the header follows with some resistance.
                float dy = (ev.getRawY() - mLastY) / 2;
                mLastY = ev.getRawY();
                // The header is checked first. While it is open, moves in either direction resize
                // it, and it opens only when pulling down at the top. With density 2 the trigger
                // is 120px, so 240px of finger travel down gives a 120px header and the ready
                // state; moving back up 2px gives 119px and pull again.
                if (mHeaderState != STATE_BUSY && (mHeader > 0 || (dy > 0 && canPullDown()))) {
                    setHeader(Math.max(0, (int) (mHeader + dy)));
                    mHeaderState = mHeader >= mTrigger ? STATE_READY : STATE_PULL;
                    return true;
                }
                if (mFooterState != STATE_BUSY && (mFooter > 0 || (dy < 0 && canPullUp()))) {
                    // The footer grows as the finger moves up, so dy is subtracted. Heights are
                    // clamped at zero, so a strip can close but never goes negative.
                    setFooter(Math.max(0, (int) (mFooter - dy)));
                    mFooterState = mFooter >= mTrigger ? STATE_READY : STATE_PULL;
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is handled like a release, so a ready strip still starts its
            // job.
            case MotionEvent.ACTION_CANCEL:
                boolean used = false;
                if (mHeader > 0 && mHeaderState != STATE_BUSY) {
                    used = true;
                    // The state turns busy before the listener is called, so a stopRefresh made
                    // inside onRefresh closes the strip again. Without a listener, a ready strip
                    // just closes.
                    if (mHeaderState == STATE_READY && mListener != null) {
                        mHeaderState = STATE_BUSY;
                        animateHeader(mTrigger);
                        mListener.onRefresh();
                    } else {
                        mHeaderState = STATE_NONE;
                        animateHeader(0);
                    }
                }
                if (mFooter > 0 && mFooterState != STATE_BUSY) {
                    used = true;
                    if (mFooterState == STATE_READY && mListener != null) {
                        mFooterState = STATE_BUSY;
                        animateFooter(mTrigger);
                        mListener.onLoadMore();
                    } else {
                        mFooterState = STATE_NONE;
                        animateFooter(0);
                    }
                }
                // True only when a strip was open and not busy, so taps and ordinary scrolls still
                // reach the list.
                return used;
        }
        return false;
    }

    /** Draws the header and footer texts into the padding they open up. */
    void draw(Canvas canvas) {
        // Subtracting half of ascent plus descent from a middle Y gives the baseline that centres
        // the text vertically.
        float textMiddle = (mPaint.descent() + mPaint.ascent()) / 2;
        if (mHeader > 0) {
            // The key passed to FunSDK.TS is chosen by the header state.
            String text = FunSDK.TS(mHeaderState == STATE_BUSY ? "Refreshing"
                    : mHeaderState == STATE_READY ? "Release_To_Refresh" : "Pull_To_Refresh");
            // The text sits in the middle of the header strip, which starts below the base top
            // padding.
            canvas.drawText(text, mList.getWidth() / 2f, mBaseTop + mHeader / 2f - textMiddle, mPaint);
        }
        if (mFooter > 0) {
            String text = FunSDK.TS(mFooterState == STATE_BUSY ? "Loading"
                    : mFooterState == STATE_READY ? "Release_To_Load_More" : "Pull_To_Load_More");
            // The footer strip ends at the base bottom padding above the list's bottom edge.
            canvas.drawText(text, mList.getWidth() / 2f,
                    mList.getHeight() - mBaseBottom - mFooter / 2f - textMiddle, mPaint);
        }
    }

    private boolean canPullDown() {
        if (!mRefreshEnable || mHeaderState == STATE_BUSY) {
            return false;
        }
        // An empty list can always be pulled down, while canPullUp refuses an empty list.
        if (mList.getChildCount() == 0) {
            return true;
        }
        // The first row must be adapter position 0 and fully shown. Its top is compared with the
        // current top padding, which already includes any open header.
        return mList.getFirstVisiblePosition() == 0 && mList.getChildAt(0).getTop() >= mList.getPaddingTop();
    }

    private boolean canPullUp() {
        if (!mLoadEnable || mFooterState == STATE_BUSY || mList.getChildCount() == 0) {
            return false;
        }
        View last = mList.getChildAt(mList.getChildCount() - 1);
        // The last adapter row must be visible and end at or above the inner bottom edge, so a
        // pull up starts only once the list has scrolled to its end.
        return mList.getLastVisiblePosition() == mList.getCount() - 1
                && last.getBottom() <= mList.getHeight() - mList.getPaddingBottom();
    }

    private void setHeader(int height) {
        keepBasePadding();
        mHeader = height;
        applyPadding();
    }

    private void setFooter(int height) {
        keepBasePadding();
        // setSelection runs only while the footer grows, so closing or shrinking the footer does
        // not make the list jump.
        boolean opening = height > mFooter;
        mFooter = height;
        applyPadding();
        if (height > 0 && opening) {
            // Keeps the last row in sight while the footer opens below it.
            mList.setSelection(mList.getCount() - 1);
        }
    }

    /**
     * Reads the list's own padding once, on the first strip change. Later strip heights are always
     * added to these values, not to the padding that applyPadding sets.
     */
    private void keepBasePadding() {
        if (mBaseTop < 0) {
            mBaseTop = mList.getPaddingTop();
            mBaseBottom = mList.getPaddingBottom();
        }
    }

    private void applyPadding() {
        // Left and right padding are kept as they are, and invalidate makes draw run again for the
        // moved strip text.
        mList.setPadding(mList.getPaddingLeft(), mBaseTop + mHeader, mList.getPaddingRight(), mBaseBottom + mFooter);
        mList.invalidate();
    }

    private void animateHeader(int to) {
        // Cancelling first stops a running animation from writing old values. If the strip is
        // already at the target, no animation is left running.
        if (mHeaderAnim != null) {
            mHeaderAnim.cancel();
        }
        if (mHeader == to) {
            return;
        }
        // Each frame of the 200ms animation goes through setHeader, so the padding and the text
        // follow the animated height.
        mHeaderAnim = ValueAnimator.ofInt(mHeader, to).setDuration(200);
        mHeaderAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeader((Integer) animation.getAnimatedValue());
            }
        });
        mHeaderAnim.start();
    }

    private void animateFooter(int to) {
        if (mFooterAnim != null) {
            mFooterAnim.cancel();
        }
        if (mFooter == to) {
            return;
        }
        mFooterAnim = ValueAnimator.ofInt(mFooter, to).setDuration(200);
        mFooterAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setFooter((Integer) animation.getAnimatedValue());
            }
        });
        mFooterAnim.start();
    }
}
