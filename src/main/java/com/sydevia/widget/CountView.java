/*
 * Draws a teal-and-white ring around a teal disc with a count followed by a prime mark. Each draw
 * queues a handler message carrying the current value one second later. The handler increments the
 * value and asks for a redraw, so the count rises by one each second for as long as the view keeps
 * drawing. The view is always measured at 100x100 px.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class CountView extends View{

    private String text = "0'";

    private int value = 0;

    private Paint paint= new Paint();

    public CountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CountView(Context context){
        this(context,null);
    }

    public CountView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The Handler is bound to the looper of the thread that constructs the view.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drawing with value 4 sends what 4, so this sets value to 5 and text to "5'".
            value = ++msg.what;
            text = value+"'";
            postInvalidate();
        }

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };

    private int textcolor;
    private int secondcirclecolor;
    private int cicrlecolor;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The circles use the smaller side and are anchored at the top-left corner.
        int width = Math.min(getMeasuredHeight(),getMeasuredWidth());
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#13b5b1"));
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        // In a 100 px view the radii are 45 for the outer teal ring, 43 for the white ring and 38
        // for the filled teal disc.
        canvas.drawCircle(width/2f,width/2f,width/2f-5,paint);
        canvas.restore();

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(5);
        canvas.drawCircle(width/2f,width/2f,width/2f-7,paint);

        paint.setColor(Color.parseColor("#13b5b1"));
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(width/2f,width/2f,width/2f-12,paint);


        paint.setColor(Color.WHITE);
        paint.setLinearText(true);
        paint.setStrokeWidth(0);
        // The size is the width divided by the number of characters, using integer division, so
        // "12'" in 100 px gives 33.
        paint.setTextSize(getMeasuredWidth()/text.length());
        // The text is centred horizontally by its measured width. Vertically, the text box is
        // centred first, then ascent is subtracted to get the baseline.
        canvas.drawText(text,(getMeasuredWidth()-paint.measureText(text))/2f,(getMeasuredHeight()-(paint.descent()-paint.ascent()))/2f-paint.ascent(),paint);

        // Each draw queues the next tick, so the count advances only while the view keeps being
        // drawn.
        mHandler.sendEmptyMessageDelayed(value,1000);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Always 100x100 px, whatever the parent allows.
        setMeasuredDimension(100,100);
    }
}
