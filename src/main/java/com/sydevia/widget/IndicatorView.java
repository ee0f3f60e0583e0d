/*
 * Builds one equal-width TextView per adapter page and keeps two values from the pager's scroll
 * callbacks, the page left of the visible edge and the fraction scrolled past it, which
 * dispatchDraw turns into the bar's position over the tabs. Page selection recolours the titles.
 * The adapter is read only during setupWithViewPager, so a change in page count needs another
 * call.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one title per page (the adapter's page titles), a bar under the
 * current title that follows the paging, and a tap on a title turns to its page.
 */
public class IndicatorView extends LinearLayout {

    private static final int COLOR_NORMAL = 0xff808080;
    private static final int COLOR_SELECT = 0xff2196f3;

    private ViewPager mPager;
    private Paint mBarPaint;
    private int mBarHeight;
    /**
     * mPosition and mOffset are the values onPageScrolled passes: moving from page 1 to page 2,
     * they run from 1 and 0.0 towards 1 and 1.0, then become 2 and 0.0.
     */
    private int mPosition;
    private float mOffset;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mBarHeight = (int) (3 * getResources().getDisplayMetrics().density);
        mBarPaint = new Paint();
        mBarPaint.setColor(COLOR_SELECT);
    }

    public void setupWithViewPager(ViewPager pager) {
        mPager = pager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter no tabs are built, and dispatchDraw then draws no bar.
        int count = adapter == null ? 0 : adapter.getCount();
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, pad, 0, pad);
            // Each listener keeps its own page through this final copy of the loop index.
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 shares the strip equally; the bar's sliding relies on every
            // tab having the same width.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mPosition = position;
                mOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
            }
        });
        // No scroll callback arrives until the pager moves, so the bar is placed under the current
        // page here.
        mPosition = pager.getCurrentItem();
        mOffset = 0;
        updateTabColors(mPosition);
    }

    private void updateTabColors(int selected) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? COLOR_SELECT : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Guards a position beyond the tabs, e.g. when the adapter has more pages than tabs were
        // built for.
        if (getChildCount() == 0 || mPosition >= getChildCount()) {
            return;
        }
        View tab = getChildAt(mPosition);
        // The bar slides by the offset times one tab's width: tabs 120 px wide, position 1 and
        // offset 0.25 give a bar from 150 to 270 px.
        float left = tab.getLeft() + tab.getWidth() * mOffset;
        canvas.drawRect(left, getHeight() - mBarHeight, left + tab.getWidth(), getHeight(), mBarPaint);
    }
}
