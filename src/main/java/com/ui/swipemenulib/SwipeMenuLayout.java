/*
 * Shows a row whose menu slides in from the right. onMeasure gives the first child the full row
 * width and gives each other child its own width at the first child's height. onLayout places the
 * children side by side, so the menu starts at the right edge, and it sums the menu widths into
 * mMenuWidth. Touch handling then moves scrollX between 0 (closed) and mMenuWidth (open).
 * onInterceptTouchEvent decides whether a gesture is a swipe, onTouchEvent follows the finger, and
 * slideTo settles the row on release. One shared animator is cancelled whenever a touch starts or
 * the row is closed at once.
 */
package com.ui.swipemenulib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/**
 * List row that slides left to show a menu. The first child is the row's content and fills the
 * width; the other children are the menu, laid out to its right. A sideways drag opens or closes
 * the menu (it snaps open past half its width); a tap on the content of an open row closes it.
 */
public class SwipeMenuLayout extends ViewGroup
{
    /**
     * Distance a finger must move before a move counts as a drag; getScaledTouchSlop scales it to
     * the screen density.
     */
    private int mTouchSlop;
    private boolean mSwipeEnable = true;
    /**
     * The down position is the reference for the slop and direction tests. mLastX is the previous
     * x, so each move scrolls by the change since the last event.
     */
    private float mDownX, mDownY, mLastX;
    /**
     * Set once a sideways drag is recognised in the current gesture. On release it chooses between
     * snapping and closing, and it is reset on each down and each release.
     */
    private boolean mDragging;
    /**
     * The total width of the visible menu children, set in onLayout and used as the largest
     * scrollX. It is 0 before the first layout, so the row cannot open until it has been laid out.
     */
    private int mMenuWidth;
    /**
     * The slide in progress, if any. It is cancelled before any other scroll change so that its
     * frames do not overwrite that change.
     */
    private ValueAnimator mAnimator;

    public SwipeMenuLayout(Context context)
    {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean enable)
    {
        mSwipeEnable = enable;
        if (!enable)
        {
            // Closes the row so it does not stay open after dragging is turned off.
            quickClose();
        }
    }

    /** Closes the menu at once, without sliding. */
    public void quickClose()
    {
        if (mAnimator != null)
        {
            // Without the cancel, the next animation frame would scroll the row open again.
            mAnimator.cancel();
        }
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0)
        {
            View content = getChildAt(0);
            // The content is forced to exactly the row width, and its measured height becomes the
            // row height.
            measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < getChildCount(); i++)
        {
            // Each menu child is given an unconstrained width, so it takes the width it asks for,
            // and the content's exact height. For example, with content 120 px high, every menu
            // item is 120 px high.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeight);
        }
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        // Recomputed on every layout, so hiding or showing a menu child changes how far the row
        // opens.
        mMenuWidth = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
            {
                continue;
            }
            // With the content at full width, the menu lies past the right edge. For example, with
            // a row 1080 wide and menu items of 200 and 150, the menu spans 1080 to 1430 and
            // mMenuWidth is 350.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
            if (i > 0)
            {
                mMenuWidth += child.getMeasuredWidth();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            // With scrollX 350 on a 1080-wide row, the content is visible up to x 730. A down at x
            // 500 is intercepted to close the row, while a down at x 900 reaches the menu item.
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                if (mAnimator != null)
                {
                    // A new touch stops a running slide, so the finger takes over from the current
                    // position.
                    mAnimator.cancel();
                }
                // A tap on the content of an open row closes it instead of reaching the content.
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                // The move counts only when it is past the slop and more sideways than vertical. A
                // vertical move is left to the parent, for example so a list can scroll.
                if (mSwipeEnable && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY))
                {
                    mDragging = true;
                    // Restarts the delta from here, so the first scroll step does not jump by the
                    // slop distance already travelled.
                    mLastX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mSwipeEnable)
                {
                    // A drag can also start here, when no child took the down. This path checks
                    // only the horizontal slop.
                    if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop)
                    {
                        mDragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (mDragging)
                    {
                        // Moving the finger left raises scrollX. For example, scrollX 100, last x
                        // 500 and new x 460 give 140.
                        int x = (int) (getScrollX() + mLastX - ev.getX());
                        // Clamped so the content never slides right and the menu never slides past
                        // its own end.
                        scrollTo(Math.max(0, Math.min(mMenuWidth, x)), 0);
                    }
                }
                // Updated even while not dragging, so a drag that starts later scrolls from the
                // latest point.
                mLastX = ev.getX();
                return true;
            // Cancel is handled like release. With mMenuWidth 350, a release at scrollX 180 (more
            // than 175) opens the row, and a release at 170 closes it.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without a drag the touch was a tap on an open row: it closes.
                slideTo(mDragging && getScrollX() > mMenuWidth / 2 ? mMenuWidth : 0);
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** Interpolator of the opening or closing slide; null keeps the animator's default. */
    protected Interpolator getSlideInterpolator(boolean open)
    {
        // Subclasses may override this. open is true when the slide goes to a position greater
        // than 0.
        return null;
    }

    private void slideTo(int x)
    {
        if (mAnimator != null)
        {
            mAnimator.cancel();
        }
        // Starts from the current scroll, so a slide that begins halfway only covers the rest of
        // the distance.
        mAnimator = ValueAnimator.ofInt(getScrollX(), x);
        // The slide takes 200 ms whatever the distance.
        mAnimator.setDuration(200);
        Interpolator interpolator = getSlideInterpolator(x > 0);
        if (interpolator != null)
        {
            mAnimator.setInterpolator(interpolator);
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
    }
}
