/*
 * Draws a radar-style view: a white background, a disc filled with a sweep gradient that turns 5
 * degrees each frame, a stroked inner ring and centered countdown text. Two message chains on
 * mHandler drive it. Each onDraw sends message 0 after 20 ms, and that message's invalidate causes
 * the next frame. Message 1 sets the text from its arg1 and schedules itself a second later with
 * the next lower second. The countdown starts in the constructor; stop and detaching remove all
 * pending messages.
 */
package com.sydevia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.xm.csee.R;

/**
 * 雷达扫描动画效果自定义View
 *
 */
public class SearchView extends View {

    // 每帧旋转角度的增量
    private float offset = 5;
    // 当前旋转角度
    private float degree;

    //渐变色的起始和结束颜色
    private int mStartColor;
    private int mStopColor;

    // 扫描渐变
    private SweepGradient sweepGradient;

    //圆内文字及大小颜色
    private String mCenterText = "180'";
    private int mCenterTextColor;
    private float mCenterTextSize = 40;

    //圆内文字是否显示
    private boolean isDrawCenterText = false;

    //View边距到圆的边框间距
    private float mPadding = 20;
    private float mCircleWidth = 3;
    //圆的颜色
    private int mCircleColor;
    //圆内圆间距
    private float mTwoCircleInterval;


    private Paint mPaint;

    // 倒计时秒数
    private final int MAX_TIME = 180;
    /**
     * Next second to show; it is read and decremented each time message 1 is rescheduled.
     */
    private int currentTime = 180;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    invalidate();
                    break;

                case 1://更新时间
                    mCenterText = String.valueOf(msg.arg1) + "'";
                    // Drops any other pending tick, so a repeated start() still leaves a single
                    // countdown chain.
                    mHandler.removeMessages(1);
                    // Trace: start() sends arg1 0, so the text briefly reads "0'", currentTime
                    // resets to 180 and the next tick shows "180'". It then counts down to "1'",
                    // which resets again, so "180'" follows.
                    if (msg.arg1 <= 1){
                        // 倒计时结束后重新开始
                        currentTime = MAX_TIME;
                    }
                    Message message = Message.obtain();
                    message.what = 1;
                    message.arg1 = currentTime--;
                    mHandler.sendMessageDelayed(message, 1000);
                    break;
            }
        }
    };

    public SearchView(Context context) {
        this(context, null);

    }

    public SearchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SearchView);
        // Attributes are read by position in R.styleable.SearchView, so these indexes must follow
        // its declaration order; colors fall back to the literals given here.
        mStartColor = typedArray.getInteger(17, Color.parseColor("#FFDEF2F2"));
        mStopColor = typedArray.getInteger(18, Color.parseColor("#FFB0D1DF"));
        mCircleColor = typedArray.getInteger(20, Color.WHITE);
        mTwoCircleInterval = typedArray.getInteger(21, 50);
        mCenterTextColor = typedArray.getInteger(22, Color.BLACK);
        typedArray.recycle();
        mPaint = new Paint();

        start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        int width, height;
        switch (widthMode) {
            // Both bounded modes take the offered size, so wrap_content fills the space given;
            // only UNSPECIFIED falls back to 500 pixels.
            case MeasureSpec.AT_MOST://wrap_content
                width = wSize;
                break;
            case MeasureSpec.EXACTLY://match_parent或者固定值
                width = wSize;
                break;
            default:
                //默认一个值
                width = 500;
                break;
        }
        switch (heightMode) {
            case MeasureSpec.AT_MOST://wrap_content
                height = hSize;
                break;
            case MeasureSpec.EXACTLY://match_parent或者固定值
                height = hSize;
                break;
            default:
                //默认一个值
                height = 500;
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 定义渐变颜色
        if (sweepGradient == null) {
            // Built once from the measured center and cached; the color setters null it so the
            // next draw rebuilds it.
            sweepGradient = new SweepGradient(
                    getMeasuredWidth() / 2,
                    getMeasuredHeight() / 2,
                    mStartColor,
                    mStopColor);
        }
        // The rotation set in drawOutCircle applies to both circles; restore undoes it so the text
        // is drawn upright.
        canvas.save();
        drawOutCircle(canvas);
        drawInCircle(canvas);
        canvas.restore();
        drawCenterText(canvas);
        // Keeps the frame loop going at about 50 frames a second for as long as the view draws;
        // stop() removes the pending frame, but any later draw starts the loop again.
        mHandler.sendEmptyMessageDelayed(0, 20);
    }

    private void drawOutCircle(Canvas canvas) {
        // Wraps after a full turn: 355 + 5 reaches 360, which is reset to 0 on the next frame.
        if (degree >= 360) {
            degree = 0;
        }
        // 画圆
        float r = Math.min(getMeasuredHeight(), getMeasuredWidth()) / 2f;
        canvas.rotate(degree, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
        degree += offset;

        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Fills the whole canvas white first, covering the previous frame.
        canvas.drawColor(Color.WHITE);
        //设置抗锯齿
        mPaint.setAntiAlias(true);

        // 表明用渐变色来填充图形内部
        mPaint.setShader(sweepGradient);

        // 画圆
        float f = r - mPadding;

        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, f, mPaint);
        mPaint.setShader(null);

        // 设置描边样式
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);

        mPaint.setStrokeWidth(mCircleWidth);
    }

    private void drawInCircle(Canvas canvas) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mCircleColor);
        mPaint.setStrokeWidth(mCircleWidth);
        float r = Math.min(getMeasuredHeight(), getMeasuredWidth()) / 2f;
        // 画圆
        float f = r - mPadding - mTwoCircleInterval;
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, f, mPaint);
    }

    private void drawCenterText(Canvas canvas) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mCenterTextSize);
        mPaint.setColor(mCenterTextColor);
        mPaint.setStrokeWidth(0);
        float textWidth = mPaint.measureText(mCenterText);
        float textHeight = mPaint.descent() - mPaint.ascent();
        // x centers the measured text width; y places the baseline so that the ascent-to-descent
        // box is centered, with its bottom at (height + textHeight) / 2.
        canvas.drawText(mCenterText, (getMeasuredWidth() - textWidth) / 2f, (getMeasuredHeight() + textHeight) / 2f - mPaint.descent(), mPaint);
    }

    public void stop(){
        // Removes both the pending frame and the next countdown tick; the text keeps its last
        // value.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void start(){
        // Sent with arg1 0, which resets currentTime, so start always restarts the countdown from
        // 180.
        mHandler.sendEmptyMessage(1);
    }

    public int getStartColor() {
        return mStartColor;
    }

    public void setStartColor(int mStartColor) {
        this.mStartColor = mStartColor;
        sweepGradient = null;
    }

    public int getStopColor() {
        return mStopColor;
    }

    public void setStopColor(int mStopColor) {
        this.mStopColor = mStopColor;
        sweepGradient = null;
    }

    public String getCenterText() {
        return mCenterText;
    }

    public void setCenterText(String mCenterText) {
        // While the countdown runs, the next tick replaces this text within a second.
        this.mCenterText = mCenterText;
    }

    public boolean isDrawCenterText() {
        return isDrawCenterText;
    }

    public void setDrawCenterText(boolean drawCenterText) {
        isDrawCenterText = drawCenterText;
    }

    public float getCircleWidth() {
        return mCircleWidth;
    }

    public void setCircleWidth(float mCircleWidth) {
        this.mCircleWidth = mCircleWidth;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeCallbacksAndMessages(null);
    }


}
