/*
 * Draws a battery icon from a background bitmap with a coloured fill whose width follows a 0–100
 * progress value. Appearance is set in initData, and onSizeChanged centres the bitmap. Progress is
 * changed either by setProgress, which animates it and recolours the fill, or by setLevel, which
 * maps a discrete level to a fixed value. setCharging switches to a single-thread scheduler that
 * widens mChargeRect every 500 ms from a background thread and posts redraws. The draw path reads
 * shared fields that these calls and the scheduler update, and stopCharge runs on detach so the
 * scheduler is shut down.
 */
package com.ui.controls;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ui.libs.R;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BatteryView extends View
{
    /** 表示未充电 */
    public static final int UNCHARGED = 0;
    /** 表示正在充电 */
    public static final int CHARGING = 1;
    /** 表示电池充电完成，手机电量满值 */
    public static final int FULL_POWER = 2;

    /** 充电动画的刷新间隔（毫秒） */
    public static final int UPDATE_CHARGE_PROGRESS_TIME = 500;
    /** 充电动画的填充区域 */
    private Rect mChargeRect = new Rect();
    /** 电池背景图片 */
    private Bitmap mBackgroundBitmap;
    /** 电池低电量环境的背景图片 */
    private Bitmap mEleLowBgBitmap;
    /** 电池框内的填充 */
    private Paint mFillPaint;
    /** 闪电图标画笔 */
    private Paint mLightningPaint;

    /**
     * Closed outline traced in the bitmap's own coordinates, as fractions of its width and height,
     * built once in initData.
     */
    private Path mLightningPath;
    /** 更新电池电量 */
    private BatteryTask mBatteryTask;
    /**
     * Runs BatteryTask at a fixed rate while charging; it is created in startCharge and shut down
     * and cleared in stopCharge.
     */
    private ScheduledExecutorService mBatteryService;

    /**
     * Read from the progress_type attribute.
     */
    private int mProgressType;

    /**
     * Progress on a 0–100 scale; draw and drawCharge divide it by 100 to get the filled fraction
     * of the inner width.
     */
    private float mProgress = 0, mMaxProgress = 100;

    /**
     * Last level accepted by setLevel, from 0 up to mMaxLevel.
     */
    private int mLevel = 0;

    /**
     * Upper bound checked by setLevel; levels above it are ignored.
     */
    private int mMaxLevel = 6;

    /** 电量变化动画 */
    private ValueAnimator mProgressAnimation;

    /** 填充颜色 */
    private int mFillColor;
    /**
     * Fill colour used when progress is at or below mBatteryLow during setProgress animation, and
     * for levels 0 and 1.
     */
    private int mFillLowColor;

    /** 是否正在充电 */
    private boolean mIsCharging = false;

    /** 电池x坐标 */
    private float mCenterX;
    /** 电池y坐标 */
    private float mCenterY;
    /** 电池内部填充的边框。内部填充区域在这个边框包围的内部 */
    private float mFramePadding;

    /** 低电量阈值 */
    private int mBatteryLow;

    /**
     * Set only by setLevel, true for level 0; while not charging it makes draw use the low-battery
     * bitmap.
     */
    private boolean mbBatteryLow;

    /**
     * Kept so initData can read the styled attributes and the colour resource.
     */
    private Context mContext;

    public BatteryView(Context context)
    {
        // Delegates with no attributes, so every styled value falls back to its default.
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Must be assigned before initData, which reads attributes through it.
        mContext = context;

        initData(attrs);

    }

    /**
     * Reads the styled attributes, decodes both bitmaps, and prepares the paints and lightning
     * path; the bitmaps must be decoded here because measuring, sizing and drawing all read their
     * dimensions.
     */
    private void initData(AttributeSet attrs)
    {
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.BatteryView);
        mMaxProgress = typedArray.getInteger(R.styleable.BatteryView_battery_max, 100);
        mProgress = typedArray.getInteger(R.styleable.BatteryView_progress_now, 0);

        mLevel = typedArray.getInteger(R.styleable.BatteryView_battery_level, 0);

        mMaxLevel = typedArray.getInteger(R.styleable.BatteryView_battery_max_level, 6);
        mProgressType = typedArray.getInteger(R.styleable.BatteryView_progress_type, 0);
        int battery_background = typedArray.getResourceId(R.styleable.BatteryView_battery_background,
                R.drawable.battery_normal_bg);
        mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), battery_background);

        mEleLowBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.battery_low_bg);

        mFillColor = typedArray.getInteger(R.styleable.BatteryView_fill_color, mContext.getResources().getColor(
                R.color.makingrecord_qing));
        mFillLowColor = typedArray.getInteger(R.styleable.BatteryView_fill_low_color, Color.RED);
        mBatteryLow = typedArray.getInteger(R.styleable.BatteryView_progress_low, 10);
        mFramePadding = typedArray.getDimension(R.styleable.BatteryView_frame_padding, 0);
        // Recycled once all values are copied into fields; the array must not be read after this.
        typedArray.recycle();

        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setTextAlign(Paint.Align.CENTER);
        mFillPaint.setColor(mFillColor);
        mFillPaint.setStyle(Paint.Style.FILL);

        mLightningPaint = new Paint();
        mLightningPaint.setAntiAlias(true);
        mLightningPaint.setColor(Color.WHITE);
        mLightningPaint.setStyle(Paint.Style.FILL);

        mLightningPath = new Path();
        // Six segments that start and end at (width/6, height/2), closing the shape.
        mLightningPath.moveTo(mBackgroundBitmap.getWidth() / 6f, mBackgroundBitmap.getHeight() / 2f);
        mLightningPath.lineTo(mBackgroundBitmap.getWidth() * 5f / 12f, mBackgroundBitmap.getHeight() / 2f);
        mLightningPath.lineTo(mBackgroundBitmap.getWidth() / 2f, mBackgroundBitmap.getHeight() * 3f / 4f);
        mLightningPath.lineTo(mBackgroundBitmap.getWidth() * 5f / 6f, mBackgroundBitmap.getHeight() / 2f);
        mLightningPath.lineTo(mBackgroundBitmap.getWidth() * 7f / 12f, mBackgroundBitmap.getHeight() / 2f);
        mLightningPath.lineTo(mBackgroundBitmap.getWidth() / 2f, mBackgroundBitmap.getHeight() / 4f);
        mLightningPath.lineTo(mBackgroundBitmap.getWidth() / 6f, mBackgroundBitmap.getHeight() / 2f);
    }

    /**
     * 设置电池的充电状态
     * 
     * @param isCharging boolean
     */
    public void setCharging(boolean isCharging)
    {
        // Acts only on a real change of state, so repeated calls with the same value neither
        // restart nor stop the scheduler.
        synchronized (this)
        {
            if (isCharging && !mIsCharging)
            {
                mIsCharging = isCharging;
                startCharge();
            }
            else if (!isCharging && mIsCharging)
            {
                mIsCharging = isCharging;
                stopCharge();
            }
        }
    }

    /**
     * When not charging, fills from the inner left edge to a width proportional to mProgress, then
     * draws the bitmap over it; while charging, draws mChargeRect, which the scheduler widens, in
     * the normal fill colour.
     */
    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
        if (mIsCharging == false)
        {
            // Example: bitmap width 100, mFramePadding 4, mProgress 50 gives right = 0.5 × (100 −
            // 10) + 4 + mCenterX = 49 + mCenterX.
            float blockProgress = mProgress / 100;
            float left = mCenterX + mFramePadding;
            float top = mCenterY + mFramePadding;
            float right = blockProgress * (mBackgroundBitmap.getWidth() - mFramePadding * 2.5f) + mFramePadding
                    + mCenterX;
            float bottom = mBackgroundBitmap.getHeight() - mFramePadding + mCenterY;

            canvas.drawRect(left, top, right, bottom, mFillPaint);
            // The bitmap is drawn after the fill so its frame covers the fill's edges.
            canvas.drawBitmap(mbBatteryLow ? mEleLowBgBitmap : mBackgroundBitmap, mCenterX, mCenterY, mFillPaint);
        }
        else
        {
            // Resets the colour because setProgress or setLevel may have left it on the low
            // colour.
            mFillPaint.setColor(mFillColor);
            canvas.drawRect(mChargeRect, mFillPaint);
            canvas.drawBitmap(mBackgroundBitmap, mCenterX, mCenterY, mFillPaint);

        }
    }

    /***
     * 设置电量进度，以动画过渡到新值
     * 
     * @param progress 电量进度（0 到 100）
     */
    public synchronized void setProgress(int progress)
    {
        // Skips the animation only when the value is already at a bound and the request goes past
        // that bound; other out-of-range values are still animated.
        if ((progress < 0 && mProgress == 0) || (progress > 100 && mProgress == 100))
        {
            return;
        }

        // Animates from the current value to the target over 600 ms; each frame stores the value
        // in mProgress, picks the fill colour against mBatteryLow and redraws.
        mProgressAnimation = ValueAnimator.ofFloat(mProgress, progress);
        mProgressAnimation.setDuration(600);
        mProgressAnimation.setStartDelay(0);
        mProgressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        mProgressAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    if (mProgress < 0)
                    {
                        mProgress = 0;
                    }
                    if (mProgress > 100)
                    {
                        mProgress = 100;
                    }

                    mProgress = (Float) animation.getAnimatedValue();
                    if (mProgress <= mBatteryLow)
                    {
                        mFillPaint.setColor(mFillLowColor);
                    }
                    else
                    {
                        mFillPaint.setColor(mFillColor);
                    }
                    invalidate();
                }

            });
        mProgressAnimation.start();

    }

    /**
     * Maps a level to a fixed progress without animation: 0 gives 0 and the low bitmap, 1 gives 10
     * in the low colour, 2–5 give (level − 1) × 20, so 3 gives 40, and 6 gives 100, or 90 while
     * charging. Level 7 is reached only if mMaxLevel is at least 7.
     */
    public synchronized void setLevel(int level)
    {
        if ((level >= 0) && (level <= mMaxLevel))
        {

            mLevel = level;
            switch (mLevel)
            {
                case 7:
                    mbBatteryLow = false;
                    mFillPaint.setColor(mFillColor);
                    mProgress = 100f;
                    break;
                case 6:
                    mbBatteryLow = false;
                    mFillPaint.setColor(mFillColor);
                    mProgress = mIsCharging ? 90f : 100f;
                    break;
                case 1:
                    mbBatteryLow = false;
                    mFillPaint.setColor(mFillLowColor);
                    mProgress = 10f;
                    break;
                case 0:
                    mbBatteryLow = true;
                    mFillPaint.setColor(mFillLowColor);
                    mProgress = 0f;
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    mbBatteryLow = false;
                    mFillPaint.setColor(mFillColor);
                    mProgress = (mLevel - 1) * 20;
                    break;
                default:
                    mbBatteryLow = true;
                    mFillPaint.setColor(mFillLowColor);
                    mProgress = 0f;
                    break;
            }
            invalidate();
        }
    }

    public int getBatteryState()
    {
        // Progress of exactly 100 counts as full even while charging; otherwise the charging flag
        // decides.
        return (mProgress == 100) ? FULL_POWER : mIsCharging ? CHARGING : UNCHARGED;
    }

    /**
     * Scheduled task that advances the charging fill once per tick on the scheduler's thread.
     */
    class BatteryTask implements Runnable
    {
        @Override
        public void run()
        {
            drawCharge();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldh)
    {
        super.onSizeChanged(w, h, oldW, oldh);
        // Offsets that centre the bitmap in the view; draw and the charging rectangle add them to
        // every coordinate.
        mCenterX = (w - mBackgroundBitmap.getWidth()) / 2f;
        mCenterY = (h - mBackgroundBitmap.getHeight()) / 2f;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Shuts down the scheduler so it stops posting redraws for a detached view.
        stopCharge();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Takes the exact size when given; otherwise uses the bitmap width plus horizontal padding,
     * capped by the limit under AT_MOST.
     */
    private int measureWidth(int measureSpec)
    {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY)
        {
            result = specSize;
        }
        else
        {
            result = mBackgroundBitmap.getWidth() + getPaddingLeft() + getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST)
            {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Same rule as measureWidth, using the bitmap height and vertical padding.
     */
    private int measureHeight(int measureSpec)
    {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY)
        {
            result = specSize;
        }
        else
        {
            result = mBackgroundBitmap.getHeight() + getPaddingTop() + getPaddingBottom();
            if (specMode == MeasureSpec.AT_MOST)
            {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private void startCharge()
    {
        synchronized (this)
        {
            // Starts the charging rectangle at the current fill width, using the same formula as
            // draw.
            float blockProgress = mProgress / 100;
            mChargeRect = new Rect((int) (mCenterX + mFramePadding), (int) (mCenterY + mFramePadding),
                    (int) (blockProgress * (mBackgroundBitmap.getWidth() - mFramePadding * 2.5f) + mFramePadding
                            + mCenterX), (int) (mBackgroundBitmap.getHeight() - mFramePadding + mCenterY));

            // Shuts down any earlier scheduler before a new one is created, so only one runs at a
            // time.
            if (mBatteryService != null && mBatteryService != null)
            {
                mBatteryService.shutdown();
                mBatteryService = null;
                mBatteryTask = null;
            }
            mBatteryTask = new BatteryTask();
            mBatteryService = Executors.newScheduledThreadPool(1);
            // First run is immediate, then every UPDATE_CHARGE_PROGRESS_TIME milliseconds.
            mBatteryService.scheduleAtFixedRate(mBatteryTask, 0, UPDATE_CHARGE_PROGRESS_TIME, TimeUnit.MILLISECONDS);
        }
    }

    private void stopCharge()
    {
        synchronized (this)
        {
            // Clears the flag as well, because onDetachedFromWindow calls this directly and draw
            // must fall back to the normal fill.
            mIsCharging = false;
            if (mBatteryService != null && mBatteryService != null)
            {
                mBatteryService.shutdown();
                mBatteryService = null;
                mBatteryTask = null;
            }
        }
    }

    /**
     * Widens the rectangle by 5 px per tick until it reaches the full inner width, then snaps it
     * back to the current progress width, so the fill sweeps repeatedly. Example: full width 95,
     * progress width 49, right edge 92 becomes 97, is capped to 95, and on the next tick resets to
     * 49.
     */
    private void drawCharge()
    {
        int last = (int) (mBackgroundBitmap.getWidth() - mFramePadding * 2.5f + mFramePadding + mCenterX);
        if (mChargeRect.right < last)
        {
            mChargeRect.right += 5;
        }
        else
        {
            mChargeRect.right = (int) ((mBackgroundBitmap.getWidth() - mFramePadding * 2.5f) * (mProgress / 100F)
                    + mFramePadding + mCenterX);
        }
        mChargeRect.right = mChargeRect.right > last ? last : mChargeRect.right;
        // postInvalidate is used because this runs on the scheduler's thread, not the UI thread.
        postInvalidate();
    }

}
