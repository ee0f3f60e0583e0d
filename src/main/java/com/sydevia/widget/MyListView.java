package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView with pull-down refresh and pull-up load-more. Both start only when enabled and when a
 * listener is set; the list stays in the refreshing or loading state until the caller ends it
 * with stopRefresh or stopLoadMore.
 */
public class MyListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private PullRefreshHelper mPull;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public MyListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

    /** True from a released pull until stopRefresh. */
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
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean pull = mPull.onInterceptTouchEvent(ev);
        return super.onInterceptTouchEvent(ev) || pull;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPull.onTouchEvent(ev)) {
            // The list sees a cancel, so a pull never scrolls it or clicks a row.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mPull.draw(canvas);
    }
}
