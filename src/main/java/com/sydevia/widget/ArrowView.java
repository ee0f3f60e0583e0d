/*
 * Draws a triangular arrow with a vertical teal-to-red gradient. The arrow appears only after
 * setDirection is called, and clearRunnable hides it again three seconds after the latest call.
 * The arrow points up by default and is rotated about the view's centre by the direction's ordinal
 * times 45 degrees. Only the Left and Right directions are actually drawn. The gradient and path
 * are built once, from the measured size at the first visible draw, and then reused.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ArrowView extends View{

    /**
     * Built on the first visible draw and never rebuilt, so a later size change does not move the
     * arrow.
     */
    private Path path;
    private LinearGradient linearGradient;
    private Direction direction = Direction.DirectionUp;

    /**
     * 是否清除画布
     */
    private boolean isClearCanvas = false;

    /**
     * Gates drawing. setDirection sets it to true, and it is set back to false by clearRunnable or
     * clearCanvas.
     */
    private boolean canCanvas = false;

    private Paint paint = new Paint();

    public ArrowView(Context context){
        this(context,null);
    }

    public ArrowView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ArrowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStrokeWidth(5);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Hides the arrow when the timeout posted by setDirection expires.
        clearRunnable = new Runnable() {
            @Override
            public void run() {
                canCanvas = false;
                invalidate();
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //设置wrap_content 的默认宽 / 高值
        int defWidth = 200;
        int defHeight = 200;
        int width;
        int height;
        //获得宽和高的测量模式
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (widthSpecMode){
            case MeasureSpec.AT_MOST:   // wrap_content  与 match_parent 效果相同
            case MeasureSpec.EXACTLY:   // match_parent 或者固定值
                width = widthSpecSize;
                break;
            // Any unknown mode falls through to the 200-pixel default, the same as UNSPECIFIED.
            default:
            case MeasureSpec.UNSPECIFIED:
                width  = defWidth;
                break;
        }
        switch (heightSpecMode){
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                height = heightSpecSize;
                break;
            default:
            case MeasureSpec.UNSPECIFIED:
                height = defHeight;
                break;
        }

        setMeasuredDimension(width,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Log.i("zyy------","onDraw  ");
        if (!canCanvas){
            return;
        }
        if (linearGradient==null){
            linearGradient = new LinearGradient(0,0,0,getMeasuredHeight(),Color.parseColor("#13B5B1"),Color.parseColor("#FF0000"),Shader.TileMode.REPEAT);
            paint.setShader(linearGradient);
        }
        if (path==null){
            path = new Path();
            // The apex sits at the horizontal centre, a tenth of the way down, and the base is 60
            // px wide and 40 px lower. In a 200x200 view this gives an apex at (100,20) and base
            // corners at (70,60) and (130,60).
            path.moveTo(getMeasuredWidth()/2, getMeasuredHeight()/10);
            path.lineTo(getMeasuredWidth()/2-30,getMeasuredHeight()/10+40);
            path.lineTo(getMeasuredWidth()/2+30,getMeasuredHeight()/10+40);
            path.close();
        }
        // Right has ordinal 2, giving 90 degrees, and Left has ordinal 6, giving 270 degrees.
        // Every other direction draws nothing even while canCanvas is true.
        if (direction==Direction.DirectionLeft||direction==Direction.DirectionRight){
            canvas.save();
            canvas.rotate(direction.ordinal()*45,getMeasuredWidth()/2,getMeasuredHeight()/2);
            canvas.drawPath(path,paint);
            canvas.restore();
        }
    }


    /**
     * Must be called while the view is attached, because getHandler() returns null otherwise.
     * Removing the pending runnable first restarts the three-second timer on every call.
     */
    public void setDirection(Direction direction){
        canCanvas =true;
        this.direction = direction;
        getHandler().removeCallbacks(clearRunnable);
        getHandler().postDelayed(clearRunnable,3000);
        invalidate();
    }

    /**
     * Hides the arrow at once. A pending clearRunnable still runs later, but it only hides the
     * arrow again.
     */
    public void clearCanvas( boolean isClearCanvas){
        this.isClearCanvas = isClearCanvas;
        canCanvas = false;
        invalidate();
    }

    private Runnable clearRunnable ;

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide so it does not run after the view leaves the window.
        getHandler().removeCallbacks(clearRunnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means the view does not take the gesture, so the later
        // events of that gesture are not delivered to it.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                return false;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The order of the constants sets the drawn angle through ordinal()*45, so reordering them
     * rotates the arrows.
     */
    public enum Direction{
        DirectionUp,
        DirectionRightUp,
        DirectionRight,
        DirectionRightDown,
        DirectionDown,
        DirectionLeftDown,
        DirectionLeft,
        DirectionLeftUp;
    }
}
