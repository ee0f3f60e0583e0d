/*
 * Shares one PullRefreshHelper between touch interception, touch handling and drawing:
 * dispatchDraw lets it paint after the rows, and the public refresh methods only forward to it.
 * mDragging, set when the parent class starts a drag and cleared on the next up or cancel event,
 * keeps the helper from seeing gestures while a row floats.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mobeta.android.dslv.DragSortListView;

/**
 * Drag-sort list (DragSortListView: setDragEnabled, setFloatViewManager, setDropListener) with the
 * same pull-down refresh and pull-up load-more as MyListView. No pull starts while a row is
 * being dragged.
 */
public class DragListView extends DragSortListView {

    /** Same callbacks as MyListView's listener. */
    public interface IXListViewListener extends MyListView.IXListViewListener {
    }

    private PullRefreshHelper mPull;
    private boolean mDragging;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPull = new PullRefreshHelper(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mPull.setListener(listener);
    }

    public void setPullRefreshEnable(boolean enable) {
        mPull.setRefreshEnable(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        mPull.setLoadEnable(enable);
    }

    public boolean isRefresh() {
        return mPull.isRefreshing();
    }

    public void stopRefresh() {
        mPull.stopRefresh();
    }

    public void stopLoadMore() {
        mPull.stopLoadMore();
    }

    @Override
    public boolean startDrag(int position, View floatView, int dragFlags, int deltaX, int deltaY) {
        boolean started = super.startDrag(position, floatView, dragFlags, deltaX, deltaY);
        // The OR keeps the flag set if another startDrag call fails while a drag is still running.
        mDragging |= started;
        return started;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean pull = !mDragging && mPull.onInterceptTouchEvent(ev);
        // The pull result is worked out before the parent's check so both see the event; written
        // the other way round, || would skip the helper whenever the parent intercepts.
        return super.onInterceptTouchEvent(ev) || pull;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging && mPull.onTouchEvent(ev)) {
            // Once the helper takes the gesture, the list gets a cancel copy so it drops its own
            // scroll, press or drag tracking; the copy comes from MotionEvent's pool, hence the
            // recycle.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        boolean ret = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Cleared after the parent has handled this event, so the drop completes before pulls are
        // allowed again.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
        }
        return ret;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mPull.draw(canvas);
    }
}
