/*
 * Inflates a layout of image views and runs looping animations for the doorbell states that
 * setState selects. Two animation sets share the clock, the background and the three Z images. The
 * sleep set is three infinitely reversing alpha fades. In the connect set, an 800 ms clock shake
 * and an 800 ms fade start each other from their end listeners while mIsCancelConnectAnim is
 * false. Each start method stops both sets first, so only one set runs at a time, and each
 * animator array is built once and then reused. stopAll hides the view and also runs on detach.
 */
package com.xm.device.idr.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.xm.device.idr.R;

public class IDRWeakWaitNoTxtView extends FrameLayout {

    public IDRWeakWaitNoTxtView(Context context) {
        super(context);

        initView();
    }

    public IDRWeakWaitNoTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public IDRWeakWaitNoTxtView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IDRWeakWaitNoTxtView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }

    /**
     * Filled by findView after inflation; setState treats a null mImgBg as not yet usable.
     */
    ImageView mImgClock, mImgSZ, mImgMZ, mImgBZ, mImgBg, mImgShowZZZZ;

    /**
     * 初始化
     */
    private void initView() {
        // Inflated with a null parent and then added, so the root's layout_ attributes are ignored
        // and FrameLayout's default params apply.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_idr_wait_weak_notxt, null);
        addToViewGroup(viewGroup);

        // Must follow addView, because findViewById only searches views already attached to this
        // layout.
        findView();
    }

    /**
     * 初始化控件
     */
    private void findView() {
        mImgClock = (ImageView) findViewById(R.id.imgClock);
        mImgSZ = (ImageView) findViewById(R.id.imgSZ);
        mImgMZ = (ImageView) findViewById(R.id.imgMZ);
        mImgBZ = (ImageView) findViewById(R.id.imgBZ);
        mImgBg = (ImageView) findViewById(R.id.imgBg);
        mImgShowZZZZ = (ImageView) findViewById(R.id.imgShowZZZZ);
    }

    /**
     * 添加到父容器
     * @param viewGroup
     */
    private void addToViewGroup(ViewGroup viewGroup) {
        addView(viewGroup);
    }

    @Override
    public void setVisibility(int visibility) {
        // Skips the call when the visibility is unchanged.
        if (getVisibility() != visibility)
            super.setVisibility(visibility);
    }

    /**
     * 开始唤醒动画
     */
    private void startWeak() {
        // Shows the view and runs the connect set of shake and fade.
        setVisibility(VISIBLE);
        startConnectAnim();
    }

    /**
     * 开始休眠
     */
    private void startSleepAnim() {
        setVisibility(VISIBLE);
        startWeakAnim();
    }

    /**
     * 停止休眠动画
     */
    private void stopWeakAnim() {
        // The array is null until a fade set has first started. cancel leaves the alpha values
        // where they stopped, so the Z images are hidden instead.
        if (mWeakAnims != null) {
            mWeakAnims[0].cancel();
            mWeakAnims[1].cancel();
            mWeakAnims[2].cancel();
        }
        mImgSZ.setVisibility(INVISIBLE);
        mImgMZ.setVisibility(INVISIBLE);
        mImgBZ.setVisibility(INVISIBLE);
    }

    /**
     * 休眠动画
     */
    private Animator[] mWeakAnims;

    /**
     * The three fades share the 2000 ms duration and reverse repeat, so they cycle in step. mImgSZ
     * fades out while mImgMZ fades in, and mImgBZ starts its animated value at -0.4, so it reaches
     * 0 only partway through each pass.
     */
    private void startWeakAnim() {
        stopWeakAnim();
        stopConnectAnim();

        mImgClock.setImageResource(R.drawable.idr_sleep_anim_doorbell);
        mImgBg.setImageResource(R.drawable.idr_sleep_anim_bg);

        // Built only once. startUnWeakAnim builds the same array when it is null, so whichever
        // method runs first creates it and both reuse it.
        if (mWeakAnims == null) {
            mWeakAnims = new Animator[3];

            ObjectAnimator sAlphaAnim = ObjectAnimator.ofFloat(mImgSZ, "alpha", 1, 0);
            sAlphaAnim.setDuration(2000);
            sAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            sAlphaAnim.setRepeatMode(ValueAnimator.REVERSE);
            mWeakAnims[0] = sAlphaAnim;

            ObjectAnimator mAlphaAnim = ObjectAnimator.ofFloat(mImgMZ, "alpha", 0, 1);
            mAlphaAnim.setDuration(2000);
            mAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            mAlphaAnim.setRepeatMode(ValueAnimator.REVERSE);
            mWeakAnims[1] = mAlphaAnim;

            ObjectAnimator bAlphaAnim = ObjectAnimator.ofFloat(mImgBZ, "alpha", -0.4f, 1);
            bAlphaAnim.setDuration(2000);
            bAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            bAlphaAnim.setRepeatMode(ValueAnimator.REVERSE);
            mWeakAnims[2] = bAlphaAnim;
        }

        mImgSZ.setVisibility(VISIBLE);
        mImgMZ.setVisibility(VISIBLE);
        mImgBZ.setVisibility(VISIBLE);

        for (Animator animator : mWeakAnims) {
            animator.start();
        }
    }

    /**
     * 开始无法唤醒动画
     */
    private void startUnWeakAnim() {
        // Runs the same fade set as startWeakAnim over a different background; setState then sets
        // that background again.
        stopWeakAnim();
        stopConnectAnim();

        mImgClock.setImageResource(R.drawable.idr_sleep_anim_doorbell);
        mImgBg.setImageResource(R.drawable.idr_state_un_wake_up_bg);

        if (mWeakAnims == null) {
            mWeakAnims = new Animator[3];

            ObjectAnimator sAlphaAnim = ObjectAnimator.ofFloat(mImgSZ, "alpha", 1, 0);
            sAlphaAnim.setDuration(2000);
            sAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            sAlphaAnim.setRepeatMode(ValueAnimator.REVERSE);
            mWeakAnims[0] = sAlphaAnim;

            ObjectAnimator mAlphaAnim = ObjectAnimator.ofFloat(mImgMZ, "alpha", 0, 1);
            mAlphaAnim.setDuration(2000);
            mAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            mAlphaAnim.setRepeatMode(ValueAnimator.REVERSE);
            mWeakAnims[1] = mAlphaAnim;

            ObjectAnimator bAlphaAnim = ObjectAnimator.ofFloat(mImgBZ, "alpha", -0.4f, 1);
            bAlphaAnim.setDuration(2000);
            bAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            bAlphaAnim.setRepeatMode(ValueAnimator.REVERSE);
            mWeakAnims[2] = bAlphaAnim;
        }

        mImgSZ.setVisibility(VISIBLE);
        mImgMZ.setVisibility(VISIBLE);
        mImgBZ.setVisibility(VISIBLE);

        for (Animator animator : mWeakAnims) {
            animator.start();
        }
    }

    /**
     * Read by both end listeners to decide whether the chain continues. It starts true so that
     * nothing loops before startConnectAnim.
     */
    private boolean mIsCancelConnectAnim = true;

    /**
     * 唤醒动画
     */
    private Animator[] mConnectAnims;

    private void startConnectAnim() {
        stopConnectAnim();
        stopWeakAnim();
        // Cleared only after the stop calls, because stopConnectAnim sets it back to true.
        mIsCancelConnectAnim = false;

        mImgClock.setImageResource(R.drawable.idr_awaken_anim_doorbell);
        mImgBg.setImageResource(R.drawable.idr_awaken_anim_bg);

        if (mConnectAnims == null) {
            mConnectAnims = new Animator[2];
            // 4 dp converted to pixels; for example, 12 px at density 3.0.
            int mhactiveconnectnum = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

            // Twelve keyframes make three left-right swings that settle at 0. The value is used as
            // the scrollTo x offset, so the clock's content shifts inside its own bounds.
            ValueAnimator clockShakeAnim = ValueAnimator.ofInt(mhactiveconnectnum, 0, -mhactiveconnectnum, 0, mhactiveconnectnum, 0, -mhactiveconnectnum, 0, mhactiveconnectnum, 0, -mhactiveconnectnum, 0);
            clockShakeAnim.setDuration(800);
            clockShakeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mImgClock.scrollTo((int) animation.getAnimatedValue(), 0);
                }
            });
            mConnectAnims[0] = clockShakeAnim;

            clockShakeAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Shake end starts the fade, and the fade end below restarts the shake. This
                    // is what makes the connect set loop.
                    if (!mIsCancelConnectAnim)
                        mConnectAnims[1].start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Returns the clock content to its rest position when a shake is cut short.
                    mImgClock.scrollTo(0, 0);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            ValueAnimator showZZZZAlphaAnim = ValueAnimator.ofFloat(1, 0);
            showZZZZAlphaAnim.setDuration(800);
            showZZZZAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    mImgShowZZZZ.setAlpha(alpha);
                }
            });
            mConnectAnims[1] = showZZZZAlphaAnim;

            showZZZZAlphaAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mIsCancelConnectAnim)
                        mConnectAnims[0].start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Hides the Z image when the fade is cancelled.
                    mImgShowZZZZ.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }


        // Alpha 0 keeps the Z image hidden during the first shake; the fade then jumps it to 1 and
        // fades it out.
        mImgShowZZZZ.setAlpha(0);
        mImgShowZZZZ.setVisibility(VISIBLE);

        mConnectAnims[0].start();
    }

    /**
     * 停止唤醒动画
     */
    private void stopConnectAnim() {
        // Set before cancelling, because cancel() on a running animator also calls onAnimationEnd;
        // the flag stops that call from restarting the other animator.
        mIsCancelConnectAnim = true;
        if (mConnectAnims != null) {
            mConnectAnims[0].cancel();
            mConnectAnims[1].cancel();
        }
        // Runs even when the array is still null, so the Z image is hidden and the clock reset in
        // every case.
        mImgShowZZZZ.setVisibility(INVISIBLE);
        mImgClock.scrollTo(0, 0);
    }

    /**
     * 停止所有动画
     */
    public void stopAll() {
        // Hides the view first, then stops both sets.
        this.setVisibility(GONE);
        stopWeakAnim();
        stopConnectAnim();
    }

    private void stopAllAnimation() {
        stopWeakAnim();
        stopConnectAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinitely repeating animators once the view leaves the window.
        stopAll();
    }

    /**
     * Does nothing while mImgBg is null. Otherwise it shows the view first, even for
     * IDR_WEAK_SUCCESS, where stopAll hides it again at once.
     */
    public void setState(State e) {
        if (mImgBg != null) {
            setVisibility(VISIBLE);

            switch (e) {
                case IDR_AWAKEN: {
                    startWeak();
                }
                break;

                case IDR_WEAK_SUCCESS: {
                    stopAll();
                }
                break;

                case IDR_WEAK_FAILURE: {
                    // IDR_WEAK_FAILURE and IDR_SLEEP both run the sleep fade set.
                    startSleepAnim();
                }
                break;

                case IDR_NO_WEAK: {
                    // Only the background changes; any set already running keeps going.
                    mImgBg.setImageResource(R.drawable.idr_awaken_anim_bg);
                }
                break;

                case IDR_SLEEP: {
                    startSleepAnim();
                }
                break;
                case IDR_UN_WEAK_UP:{
                    startUnWeakAnim();
                    mImgBg.setImageResource(R.drawable.idr_state_un_wake_up_bg);
                }
                break;

                case IDR_OFF_LINE: {
                    // Stops both sets but leaves the view visible with the offline background.
                    stopAllAnimation();
                    mImgBg.setImageResource(R.drawable.idr_state_offline_bg);
                }
                break;
            }
        }
    }

    /**
     * Each state carries an int code in nativeInt; setState switches on the constant itself and
     * does not read the code.
     */
    public enum State {
        IDR_AWAKEN(10000),
        IDR_WEAK_SUCCESS(10001),
        IDR_WEAK_FAILURE(10002),
        IDR_NO_WEAK(10003),
        IDR_SLEEP(10004),
        IDR_UN_WEAK_UP(1005),
        IDR_OFF_LINE(1006);

        final int nativeInt;

        State(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }
}
