/*
 * Draws a circular progress indicator: while progress is 0 it shows a dashed circle that rotates
 * 30 degrees every 200 ms as a waiting animation, and once progress is set it draws an arc
 * starting at the bottom. The view reposts itself as a Runnable to animate and stops when progress
 * becomes non-zero or the view is detached. Progress is on a 0 to 100 scale, since the arc sweeps
 * 3.6 degrees per unit, so 100 gives a full circle.
 */
package com.xm.linke.face.detect.w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.ui.libs.R;

/**
 * 以圆形为外围边框的进度
 */

public class FeatureExtractProgressBar extends View implements Runnable{

    RectF myBound;
    private Paint arcPaint;
    private float progress = 0;
    private DashPathEffect dashPathEffect;
    private int rotateDegree = 0;

    public FeatureExtractProgressBar(Context context) {
        super(context);
        init();
    }

    public FeatureExtractProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeatureExtractProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeWidth(10f);
        arcPaint.setDither(true);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(getResources().getColor(R.color.theme_color));
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Insets the drawing bounds by the stroke width on every side so the stroke is not
        // clipped.
        float startLeft = arcPaint.getStrokeWidth();
        float startTop = arcPaint.getStrokeWidth() ;
        float endleft = getMeasuredWidth() - arcPaint.getStrokeWidth();
        float endTop = getMeasuredHeight() - arcPaint.getStrokeWidth();
        myBound = new RectF(startLeft, startTop, endleft, endTop);

        //进度为0的时候，不画进度，画等待用的虚线圆
        if(progress == 0 && dashPathEffect == null){
            // Circumference divided into 12 equal pieces gives 6 dashes and 6 gaps; e.g. a bound
            // width of 420 gives about 1319.5 and pieces of about 110.
            double roundLength = 2 * Math.PI * myBound.width() / 2; //圆周长
            float waitDashNode = (float) (roundLength / 12);//平分
            dashPathEffect = new DashPathEffect(new float[]{waitDashNode, waitDashNode}, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(progress != 0){//有进度时停止等待动画，画进度弧
            // Any pending animation step is removed so the waiting circle stops once real progress
            // is shown.
            getHandler().removeCallbacks(this);
            arcPaint.setPathEffect(null);
            RectF rectF = new RectF(myBound);
            // Starts at 90 degrees, the bottom of the circle, and sweeps clockwise in proportion
            // to progress.
            canvas.drawArc(rectF, 90, 3.6f * progress, false, arcPaint);
        }else{//进度为0时转动虚线圆作为等待动画
            canvas.save();
            arcPaint.setPathEffect(dashPathEffect);
            // Reset at 360 keeps the angle small; 12 steps of 30 degrees at 200 ms make one turn
            // every 2.4 seconds.
            if(rotateDegree >= 360){
                rotateDegree = 0;
            }
            canvas.rotate(rotateDegree, myBound.centerX(), myBound.centerY());
            rotateDegree+=30;
            canvas.drawCircle(myBound.centerX(), myBound.centerY(), myBound.width()/2-5, arcPaint);
            canvas.restore();
            // Schedules run, which invalidates and so redraws the next frame of the animation.
            getHandler().postDelayed(this, 200);
        }
    }

    @Override
    public void run() {
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending redraw so no animation step runs after detach.
        getHandler().removeCallbacks(this);
    }
}
