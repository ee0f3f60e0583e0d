/*
 * Draws a radar target that can sweep. onDraw paints three evenly spaced rings and, while
 * searching, a gradient beam rotated by mAngle. setSearching creates or drops a repeating
 * ValueAnimator whose updates write mAngle and repaint. The attach and detach callbacks stop and
 * restart that animator along with the window.
 */
package com.sydevia.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Radar shown while the app looks for a device: three rings, and while searching a beam that
 * turns once every two seconds. Without searching only the rings are drawn.
 */
public class RadarSearchLayout extends View {

    private static final int COLOR_RING = 0xff4fc3f7;

    private Paint mRingPaint, mBeamPaint;
    private ValueAnimator mAnimator;
    /**
     * Beam rotation in degrees, from 0 to 360, written only by the animator.
     */
    private float mAngle;
    private boolean mSearching;

    public RadarSearchLayout(Context context) {
        this(context, null);
    }

    public RadarSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mRingPaint.setColor(COLOR_RING);
        mBeamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setSearching(boolean searching) {
        // Repeated calls with the same value do nothing, so a second true never starts a second
        // animator.
        if (mSearching == searching) {
            return;
        }
        mSearching = searching;
        if (searching) {
            // One turn of 360 degrees every 2000ms, repeated without end; the linear interpolator
            // keeps the turning speed even.
            mAnimator = ValueAnimator.ofFloat(0, 360);
            mAnimator.setDuration(2000);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mAngle = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mAnimator.start();
        } else if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A square as wide as allowed, 240dp when nothing limits it.
        int want = (int) (240 * getResources().getDisplayMetrics().density);
        int width = resolveSize(want, widthMeasureSpec);
        // The height asks for no more than the resolved width, so a view narrower than 240dp asks
        // for a square of its own width.
        setMeasuredDimension(width, resolveSize(Math.min(width, want), heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator is cancelled but kept, so onAttachedToWindow can start it again if
        // searching is still on.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSearching && mAnimator != null && !mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // Stroke width is taken off the radius so the outer ring is not cut at the view edge. A
        // 300px square at density 2 gives radius 148, with rings at about 49, 99 and 148.
        float radius = Math.min(cx, cy) - mRingPaint.getStrokeWidth();
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, mRingPaint);
        }
        if (mSearching) {
            // A new shader on each draw keeps the sweep centred on the current size, and rotating
            // the canvas turns the gradient's seam with mAngle.
            mBeamPaint.setShader(new SweepGradient(cx, cy, Color.TRANSPARENT, 0x884fc3f7));
            canvas.save();
            canvas.rotate(mAngle, cx, cy);
            canvas.drawCircle(cx, cy, radius, mBeamPaint);
            canvas.restore();
        }
    }
}
