/*
 * Draws a single line of text that stays centered when it fits and, when it is wider than the
 * view, scrolls left 2 pixels every 100 ms. The scrolling drives itself: each onDraw that draws a
 * scrolling frame posts a delayed message whose handler only invalidates, so the next onDraw moves
 * startPosition on. The first flag makes onDraw take its start point from the gravity again; the
 * setters raise it through reInit so the text starts over. Detaching clears the queued messages,
 * which ends the loop.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.xm.csee.R;
import com.sydevia.utils.ViewUtils;

/**
 * 水平滚动显示文字的View
 */

public class MarqueeView extends View {
    private boolean isUnderLine;//是否是下划线
    private int textColor;//字体颜色
    private float textSize;//字体大小
    /**
     * Starts as an empty string so that measureText works before setDrawText is called.
     */
    private String drawText = "";//填入文字
    private float offset = 0;//偏移量
    /**
     * Only LEFT, RIGHT and CENTER set a start point; any other gravity keeps the previous
     * startPosition, which starts at 0.
     */
    private int mGravity = Gravity.CENTER;
    private static final int refreshTime = 100;//刷新间隔(毫秒)
    /**
     * Created on the thread that builds the view, and that thread's looper delivers the redraw
     * messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            invalidate();
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };
    private Paint paint;
    private float startPosition;
    private float textWidth;
    private boolean first = true;

    public MarqueeView(Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarqueeView);
        // The size is read as an integer in dp, 14 by default, and converted to pixels for the
        // paint.
        textSize = typedArray.getInteger(0, 14);
        textColor = typedArray.getColor(1, Color.BLACK);
        isUnderLine = typedArray.getBoolean(2, false);
        mGravity = typedArray.getInt(3, Gravity.CENTER);
        typedArray.recycle();
        paint = new Paint();
        paint.setStrokeWidth(0f);
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(ViewUtils.dp2px(getContext(), (int) textSize));
        paint.setUnderlineText(isUnderLine);

    }

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, @NonNull AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textWidth = paint.measureText(drawText);
        // The start point is reset only on the first frame after a reset: a width of 300 with
        // CENTER starts the text at x=150.
        if (first) {
            switch (mGravity) {
                case Gravity.LEFT:
                    startPosition = 0;
                    break;
                case Gravity.RIGHT:
                    startPosition = getMeasuredWidth();
                    break;
                case Gravity.CENTER:
                    startPosition = getMeasuredWidth() / 2;
                    break;
            }
        }
        if (getMeasuredWidth() < textWidth) {
            // A draw not caused by the handler would otherwise start a second chain of frames.
            mHandler.removeMessages(0);
            // When the text's right end reaches the view's right edge, this frame draws nothing
            // and sets first, so the next frame starts over. For a width of 300 and text 500px
            // wide starting at 150, that is 350px at 2px per frame, 175 frames of at least 100 ms
            // each.
            if (startPosition <= getMeasuredWidth() - textWidth) {
                first = true;
                mHandler.sendEmptyMessageDelayed(0, refreshTime);
            } else {
                // Vertically centers the text's line box; ascent is negative, so subtracting it
                // moves the baseline down.
                canvas.drawText(drawText, startPosition, (getMeasuredHeight() - (paint.descent() - paint.ascent())) / 2 - paint.ascent(), paint);
                offset = 2;
                startPosition -= offset;
                first = false;
                mHandler.sendEmptyMessageDelayed(0, refreshTime);
            }
        } else {
            // Text that fits is centered, and no message is posted here, so scrolling stops.
            canvas.drawText(drawText, (getMeasuredWidth() - textWidth) / 2, (getMeasuredHeight() - (paint.descent() - paint.ascent())) / 2 - paint.ascent(), paint);
        }
    }

    public void setDrawText(String drawText) {
        this.drawText = drawText;
        reInit();
        requestLayout();
        invalidate();
    }

    public void setUnderLine(boolean b) {
        if (paint != null) {
            paint.setUnderlineText(b);
        }
        // Changing the underline also resets the text color to black.
        setTextColor(Color.BLACK);
        reInit();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0;
        int height = 0;
        float textWidth = paint.measureText(drawText);
        // With an AT_MOST width the view takes the text width, capped at the space available; with
        // UNSPECIFIED it takes the full text width.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                if (widthSize > textWidth) {
                    width = (int) textWidth;
                } else {
                    width = widthSize;
                }
                break;
            case MeasureSpec.UNSPECIFIED:
                width = (int) textWidth;
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
                // The height is the text line height plus 1, plus 10px of padding.
                height = (int) ((paint.descent() - paint.ascent())) + 1 + 10;
                break;
            case MeasureSpec.UNSPECIFIED:
                height = (int) ((paint.descent() - paint.ascent())) + 1 + 10;
                break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing all queued redraws ends the scroll loop once the view leaves the window.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        if (paint != null) {
            paint.setColor(textColor);
        }
        reInit();
        invalidate();
    }

    public String getDrawText() {
        return drawText;
    }

    public boolean isUnderLine() {
        return isUnderLine;
    }

    public int getGravity() {
        return mGravity;
    }

    public void setGravity(int gravity) {
        this.mGravity = gravity;
        reInit();
        invalidate();
    }

    /**
     * Only raises the flag; the start position is recomputed from the gravity on the next onDraw.
     */
    private void reInit() {
        this.first = true;
    }
}
