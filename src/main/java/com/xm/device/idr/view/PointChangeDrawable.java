/*
 * Draws a row of three small white squares that loops a loading-style animation. One animator
 * raises the number of drawn squares from 0 to 3. When it ends, a second animator fades the paint
 * alpha from 255 to 0, and that animator's end restores full alpha and restarts the first. The
 * shared isPlayAnim flag keeps the two end listeners chaining, and stopAnim clears it and resets
 * to three opaque squares. Animatable start, stop and isRunning map onto playAnim, stopAnim and
 * that flag.
 */
package com.xm.device.idr.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class PointChangeDrawable extends Drawable implements Animatable {
    /**
     * Count of rects, from the front of mRects, that draw paints; 3 shows every square.
     */
    private int mShowNum = 3;
    private int mRectW = 6;
    private int mSpace = 16;
    /**
     * After init, holds the squares in drawing order, so the first mShowNum entries decide which
     * squares appear.
     */
    private Rect[] mRects = new Rect[3];
    private Paint mPaint;
    private ValueAnimator mShowNumAnim;
    private ValueAnimator mAlphaAnim;
    private boolean isPlayAnim = false;

    public PointChangeDrawable() {
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        int l = 0;
        int r = mRectW;
        int t = 0;
        int b = mRectW;
        // Squares sit at x 0-6, 22-28 and 44-50 on the row y 0-6, each step being mRectW + mSpace
        // = 22 pixels.
        for (int i = 0; i < 3; ++i) {
            mRects[i] = new Rect(l, t, r, b);
            l += mRectW + mSpace;
            r += mRectW + mSpace;
        }
        // 绘制顺序：左、右、中
        Rect rect = mRects[1];
        // The swap puts the right square at index 1, so when mShowNum is 2 both ends show before
        // the middle fills in.
        mRects[1] = mRects[2];
        mRects[2] = rect;
    }

    /***   播放动画 */
    public void playAnim() {
        isPlayAnim = true;
        // Animators and their listeners are built on the first call and reused; later calls only
        // restart mShowNumAnim.
        if (mShowNumAnim == null) {
            // Each new int value triggers invalidateSelf, so the square count on screen follows
            // the animated value up to 3.
            mShowNumAnim = ValueAnimator.ofInt(0, 3);
            mShowNumAnim.setDuration(800);
            mShowNumAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mShowNum = (int) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            mShowNumAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The flag check stops the fade from starting once stopAnim has run.
                    if (isPlayAnim) {
                        mAlphaAnim.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        if (mAlphaAnim == null) {
            mAlphaAnim = ValueAnimator.ofInt(255, 0);
            mAlphaAnim.setDuration(700);
            mAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setAlpha((int) animation.getAnimatedValue());
                }
            });
            mAlphaAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isPlayAnim) {
                        // Full alpha is restored before the count restarts from 0; without it the
                        // next cycle would draw at alpha 0.
                        setAlpha(255);
                        mShowNumAnim.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        mShowNumAnim.start();
    }

    /***   停止动画 */
    public void stopAnim() {
        // The flag is cleared before cancel because ValueAnimator.cancel also calls
        // onAnimationEnd, and those listeners would otherwise start the other animator again.
        isPlayAnim = false;
        mShowNum = 3;
        setAlpha(255);
        if (mShowNumAnim != null) {
            mShowNumAnim.cancel();
        }
        if (mAlphaAnim != null) {
            mAlphaAnim.cancel();
        }
    }

    @Override
    public void start() {
        playAnim();
    }

    @Override
    public void stop() {
        stopAnim();
    }

    @Override
    public boolean isRunning() {
        return isPlayAnim;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // mShowNum 0 draws nothing; 2 draws mRects[0] and mRects[1], the left and right squares.
        for (int i = 0; i < mShowNum; ++i) {
            canvas.drawRect(mRects[i], mPaint);
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because the squares cover only part of the bounds and their alpha changes
        // during the fade.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return mRectW;
    }

    @Override
    public int getIntrinsicWidth() {
        // 3 × 6 + 2 × 16 = 50 pixels, matching the right edge of the last square; the height is
        // one square, 6.
        return mRectW * 3 + mSpace * 2;
    }
}
