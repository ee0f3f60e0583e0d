/*
 * Runs a small state machine in mState: idle, manual run, closing animation, done.
 * playManualProgressAnimation enters the manual state; the overridden setProgress watches for the
 * maximum and, only in that state, starts the 400 ms closing ValueAnimator, whose end listener
 * moves to done, picks success or error from mError and reports through the optional listener.
 * resetValues cancels any animator and returns to idle, and a new run needs
 * playManualProgressAnimation again, because setProgress alone starts the closing step only in the
 * manual state.
 */
package com.sydevia.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal download bar. playManualProgressAnimation starts a run whose progress the caller
 * sets; reaching the maximum plays a short closing animation that ends as a success, or as an
 * error when setErrorResultState was called before it finished. The bar turns green or red for
 * the result until resetValues.
 */
public class DownloadProgressBar extends ProgressBar {

    public interface OnProgressUpdateListener {
        /** During the closing animation; the time it has played, in ms. */
        void onProgressUpdate(float currentPlayTime);

        void onAnimationStarted();

        void onAnimationEnded();

        void onAnimationSuccess();

        void onAnimationError();

        void onManualProgressStarted();

        void onManualProgressEnded();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_MANUAL = 1;
    private static final int STATE_CLOSING = 2;
    private static final int STATE_DONE = 3;

    private static final int COLOR_RUNNING = 0xff2196f3;
    private static final int COLOR_SUCCESS = 0xff43a047;
    private static final int COLOR_ERROR = 0xffe53935;

    /**
     * Only STATE_MANUAL changes behaviour in setProgress; leaving it when closing starts keeps
     * later progress calls from starting a second animation.
     */
    private int mState = STATE_IDLE;
    /**
     * Set by setErrorResultState, cleared at the start of each run and on reset, and read only
     * when the closing animation ends.
     */
    private boolean mError;
    private ValueAnimator mAnimator;
    private OnProgressUpdateListener mListener;

    public DownloadProgressBar(Context context) {
        this(context, null);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        // Passes the horizontal style as the default style attribute, so the bar is a line rather
        // than a spinner even with no style in XML.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
        setColor(COLOR_RUNNING);
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        mListener = listener;
    }

    public void playManualProgressAnimation() {
        mState = STATE_MANUAL;
        mError = false;
        setColor(COLOR_RUNNING);
        if (mListener != null) {
            mListener.onAnimationStarted();
            mListener.onManualProgressStarted();
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Progress past the maximum also triggers, e.g. 105 with max 100; a repeated 100
        // afterwards passes through, since the state is no longer manual.
        if (mState == STATE_MANUAL && progress >= getMax()) {
            playClosingAnimation();
        }
    }

    public void setSuccessResultState() {
        mError = false;
        setColor(COLOR_SUCCESS);
    }

    public void setErrorResultState() {
        mError = true;
        setColor(COLOR_ERROR);
    }

    /** Back to an empty bar with no result and no running animation. */
    public void resetValues() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mState = STATE_IDLE;
        mError = false;
        setColor(COLOR_RUNNING);
        super.setProgress(0);
    }

    private void playClosingAnimation() {
        mState = STATE_CLOSING;
        if (mListener != null) {
            mListener.onManualProgressEnded();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The bar fades out and back in once to mark the end of the run.
                float f = animation.getAnimatedFraction();
                // The sine peaks halfway: alpha is 1 at fractions 0 and 1 and 0.4 at fraction 0.5.
                setAlpha(1f - 0.6f * (float) Math.sin(Math.PI * f));
                if (mListener != null) {
                    mListener.onProgressUpdate(animation.getCurrentPlayTime());
                }
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // onAnimationEnd still follows a cancel, so this flag keeps a reset from being
                // reported as a success or error.
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha is restored even after a cancel, so a reset bar is not left faded.
                setAlpha(1f);
                if (mCancelled) {
                    return;
                }
                mState = STATE_DONE;
                // On error the red set by setErrorResultState stays.
                if (!mError) {
                    setColor(COLOR_SUCCESS);
                }
                if (mListener != null) {
                    if (mError) {
                        mListener.onAnimationError();
                    } else {
                        mListener.onAnimationSuccess();
                    }
                    mListener.onAnimationEnded();
                }
            }
        });
        mAnimator.start();
    }

    private void setColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }
}
