/*
 * Reserves a strip below or right of each child through getItemOffsets and paints it in onDraw,
 * which runs before the children are drawn, so the strip fills the gap the offset leaves. Both
 * methods branch on the same orientation value, and any value other than VERTICAL is treated as
 * horizontal.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * One-pixel grey divider after every row of a RecyclerView; orientation is
 * LinearLayoutManager.VERTICAL (lines under rows) or HORIZONTAL (lines right of columns).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int COLOR_DIVIDER = 0xffdddddd;

    private final int mOrientation;
    private final int mSize;
    private final Paint mPaint;

    public DividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        // One dp rounded down, never below 1 px: density 2.75 gives 2 px, density 0.75 gives 1.
        mSize = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        mPaint = new Paint();
        mPaint.setColor(COLOR_DIVIDER);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                // Adding the translation keeps the line attached to a row while it is being moved
                // by an animation.
                int top = child.getBottom() + (int) child.getTranslationY();
                // The line spans the list inside its padding, not just the child's width.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize, mPaint);
            } else {
                int left = child.getRight() + (int) child.getTranslationX();
                c.drawRect(left, parent.getPaddingTop(), left + mSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
