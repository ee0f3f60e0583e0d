/*
 * Draws water inside a circle. onDraw builds a filled path whose top edge is one sine period
 * across the circle, clips it to the circle and strokes a rim over it. initWaveAnim sets the fill
 * level and repaints. startWaveAnim runs a repeating animator that shifts the sine's phase so the
 * waves travel, and detaching from the window stops and discards that animator.
 */
package com.sydevia.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Round gauge filled with moving water: initWaveAnim sets how full it is (0 empty .. 1 full) and
 * startWaveAnim sets the waves moving.
 */
public class WaveView extends View {

    private static final int COLOR_WATER = 0xff4fc3f7;
    private static final int COLOR_RIM = 0xffb0bec5;

    private float mLevel;
    /**
     * Phase of the sine in radians, from 0 to 2π, advanced by the animator.
     */
    private float mPhase;
    private ValueAnimator mAnimator;
    private Paint mWaterPaint, mRimPaint;
    private Path mWave = new Path();
    private Path mClip = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWaterPaint.setColor(COLOR_WATER);
        mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mRimPaint.setColor(COLOR_RIM);
    }

    /** level: filled share, clamped to 0..1. */
    public void initWaveAnim(float level) {
        mLevel = Math.max(0f, Math.min(1f, level));
        invalidate();
    }

    public void startWaveAnim() {
        // Returns early while an animator is running, so repeated calls do not stack animators.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        // One full phase turn every 1500ms, linear and endless, so the wave moves at an even
        // speed.
        mAnimator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        mAnimator.setDuration(1500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            // The animator is dropped here, so after reattaching the waves stay still until
            // startWaveAnim is called again.
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int want = (int) (120 * getResources().getDisplayMetrics().density);
        int width = resolveSize(want, widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(Math.min(width, want), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The rim width is kept inside the view, and a view too small for any circle draws
        // nothing.
        float r = Math.min(cx, cy) - mRimPaint.getStrokeWidth();
        if (r <= 0) {
            return;
        }
        // Surface Y runs from the circle's bottom at level 0 to its top at level 1. With cy 120, r
        // 100 and level 0.3, it is 120 + 100 - 60 = 160.
        float surface = cy + r - 2 * r * mLevel;
        // Waves show only when the gauge is partly filled; empty or full water stays flat. At r
        // 100 the amplitude is about 8px.
        float amplitude = mLevel > 0 && mLevel < 1 ? r / 12 : 0;
        mWave.reset();
        mWave.moveTo(cx - r, cy + r);
        // Points are placed every 2px from the bottom-left corner of the circle's square. The
        // lineTo after the loop reaches the right edge even if the last step falls short of it.
        for (float x = cx - r; x <= cx + r; x += 2) {
            // x maps to 0..2π across the diameter, so exactly one sine period spans the circle,
            // shifted by the phase.
            double angle = (x - cx + r) / (2 * r) * 2 * Math.PI + mPhase;
            mWave.lineTo(x, surface + amplitude * (float) Math.sin(angle));
        }
        mWave.lineTo(cx + r, cy + r);
        mWave.close();
        mClip.reset();
        mClip.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        // Clipping to the circle trims the square bottom and the ends of the wave. The rim is
        // drawn after restore, so it is not clipped.
        canvas.clipPath(mClip);
        canvas.drawPath(mWave, mWaterPaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, r, mRimPaint);
    }
}
