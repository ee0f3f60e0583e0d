/*
 * Draws a tip bubble: a translucent rectangle with a downward triangular pointer, and one line of
 * text centred above it. A caller passes a window x coordinate to setTriangleTopPositionInWindow,
 * and onDraw turns it into a view x for the pointer's apex. onMeasure sets the 10dp text size on
 * the shared mPaint that drawCenterText later draws with, so measuring must happen before drawing.
 * The tip hides itself on any touch-down, or after a delay through showViewAndDelayDisappear,
 * which posts this view as a Runnable; detaching removes that pending post.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.sydevia.utils.ViewUtils;

/**
 * 指引提示
 *
 */
public class TipView extends View implements Runnable {

    private String drawText = "当前模式比较耗费手机流量，建议降低视频分辨率!";
    //左边padding
    private float paddingLeft = 20;
    //右边padding
    private float paddingRight = 20;
    //底部padding
    private float paddingBottom;
    //等边三角形的边长
    private float mTriangleLength = 40;
    /**
     * Pointer height in pixels; onDraw computes it and copies it into paddingBottom.
     */
    private float distance;
    //三角形的中点坐标
    private float mTrianglePosition;
    private float mTrianglePositionXInWindows = 0;
    private float mTrianglePositionYInWindows = 0;
    /**
     * Reused on every draw so that getLocationInWindow does not allocate.
     */
    private final int[] mLocationInWindow = new int[2];
    private Path mPath;
    private Paint mPaint;
    /**
     * Gap left under the pointer's apex, and the stroke width of the shadow line drawn along the
     * bubble's lower edge.
     */
    private float shaderWidth = 2;
    private Path shaderPath;

    public TipView(Context context) {
        this(context,null);
    }

    public TipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPath = new Path();
        // The paint and both paths are created once and reset on each draw.
        shaderPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With mTriangleLength 40 this is 20 / sin(60°) ≈ 23.09 px.
        distance = (float) (mTriangleLength / 2 / Math.sin(Math.toRadians(60)));
        Log.i("TipView", "distance  :" + distance);
        paddingBottom = distance;
        // Apex x in view coordinates: the window x given to setTriangleTopPositionInWindow minus
        // this view's left edge in the window.
        getLocationInWindow(mLocationInWindow);
        mTrianglePosition = mTrianglePositionXInWindows - mLocationInWindow[0];
        drawPath(canvas);
        drawCenterText(canvas);
    }

    /**
     * 画底部背景气泡
     *
     * @param canvas
     */
    private void drawPath(Canvas canvas) {
        // Both paths are rebuilt on every draw; without reset the new segments would be added to
        // the previous outline.
        mPath.reset();
        shaderPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(getMeasuredWidth(), 0);
        // The rectangle stops paddingBottom + shaderWidth above the bottom. With height 100 that
        // is 100 - 23.09 - 2 = 74.91, and the apex below it sits at 98.
        mPath.lineTo(getMeasuredWidth(), getMeasuredHeight() - paddingBottom - shaderWidth);
        mPath.lineTo(mTrianglePosition + mTriangleLength / 2, getMeasuredHeight() - paddingBottom - shaderWidth);
        mPath.lineTo(mTrianglePosition, getMeasuredHeight() - shaderWidth);
        mPath.lineTo(mTrianglePosition - mTriangleLength / 2, getMeasuredHeight() - paddingBottom - shaderWidth);
        mPath.lineTo(0, getMeasuredHeight() - paddingBottom - shaderWidth);
        mPath.close();

        // Open path along the lower edge and the pointer only, without the top, so it can be
        // stroked as a shadow line.
        shaderPath.moveTo(getMeasuredWidth(), getMeasuredHeight() - paddingBottom - shaderWidth);
        shaderPath.lineTo(mTrianglePosition + mTriangleLength / 2, getMeasuredHeight() - paddingBottom - shaderWidth);
        shaderPath.lineTo(mTrianglePosition, getMeasuredHeight() - shaderWidth);
        shaderPath.lineTo(mTrianglePosition - mTriangleLength / 2, getMeasuredHeight() - paddingBottom - shaderWidth);
        shaderPath.lineTo(0, getMeasuredHeight() - paddingBottom - shaderWidth);
        // Fills the outline in translucent black, then strokes the same outline in white at width
        // 4.
        mPaint.setStrokeWidth(4);
        mPaint.setColor(Color.parseColor("#50000000"));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mPath, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawPath(mPath, mPaint);

        mPaint.setColor(Color.parseColor("#50000000"));
        mPaint.setStrokeWidth(shaderWidth);
        canvas.drawPath(shaderPath, mPaint);
    }

    /**
     * 画中间内容
     *
     * @param canvas
     */
    private void drawCenterText(Canvas canvas) {
        // The text size was set in onMeasure on this shared paint.
        mPaint.setColor(Color.WHITE);
        float length = mPaint.measureText(drawText);
        //获得文字高度
        float textHeight = mPaint.descent() - mPaint.ascent();
        float x = (getMeasuredWidth() - length) / 2;
        // Centres the text box in the area above the pointer; subtracting the negative ascent
        // turns the box top into a baseline. For example, height 100 and text height 30 with
        // ascent -24 give (100 - 23.09 - 30) / 2 + 24 ≈ 47.45.
        float y = ((getMeasuredHeight() - paddingBottom - textHeight) / 2) - mPaint.ascent();
        mPaint.setStrokeWidth(0);
        canvas.drawText(drawText, x, y, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int measureWidth = 0;
        int measureHeight = 0;
        mPaint.setTextSize(ViewUtils.dp2px(getContext(), 10));
        float textWidth = mPaint.measureText(drawText);
        switch (widthSpecMode) {
            case MeasureSpec.AT_MOST:
                // When the spec leaves room, the width is the text width plus 40 of padding, so a
                // spec of 300 and text of 200 give 240. Otherwise the width is clamped to the spec
                // size with no padding.
                measureWidth = widthSpecSize > textWidth ? (int) textWidth : widthSpecSize;
                if (widthSpecSize > textWidth) {
                    measureWidth += paddingRight + paddingLeft;
                }
                break;
            case MeasureSpec.EXACTLY:
                measureWidth = widthSpecSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                measureWidth = (int) (textWidth + paddingRight + paddingLeft);
                break;
        }

        switch (heightSpecMode) {
            case MeasureSpec.AT_MOST:
                // Three text heights, with each height truncated to an int before multiplying;
                // heightSpecSize is not used here.
                measureHeight = (int) ((mPaint.descent() - mPaint.ascent())) * 3;
                break;
            case MeasureSpec.UNSPECIFIED:
                measureHeight = (int) (mPaint.descent() - mPaint.ascent());
                // paddingBottom is only assigned in onDraw, so it is 0 for any measure that comes
                // before the first draw.
                measureHeight += paddingLeft + paddingRight + paddingBottom;
                break;
            case MeasureSpec.EXACTLY:
                measureHeight = heightSpecSize;
                break;
        }
        setMeasuredDimension(measureWidth, measureHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any touch-down hides the tip; the return value still comes from View.
                setVisibility(GONE);
                break;
        }
        return super.onTouchEvent(event);
    }

    public void showViewAndDelayDisappear(long delayTime) {
        setVisibility(VISIBLE);
        // With no handler, as before the view is attached, the tip is shown but no automatic hide
        // is scheduled.
        if (getHandler() != null) {
            // Cancels an earlier pending hide, so repeated calls restart the delay instead of
            // stacking hides.
            getHandler().removeCallbacks(this);
            getHandler().postDelayed(this, delayTime);
        }
    }


    @Override
    public void run() {
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Only x is read by onDraw; invalidate redraws the pointer at the new place.
     */
    public void setTriangleTopPositionInWindow(int x, int y) {
        mTrianglePositionXInWindows = x;
        mTrianglePositionYInWindows = y;
        invalidate();
    }

    /**
     * Measures again, so a wrap_content tip fits the new text.
     */
    public void setText(String text) {
        drawText = text;
        requestLayout();
        invalidate();
    }
}
