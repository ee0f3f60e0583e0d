/*
 * Draws a full-view overlay whose central circle is cleared with a DST_IN paint, then strokes red
 * rectangles for any face features handed in. Callers push features through drawFaceFeature, which
 * stores the array and schedules a redraw. The first onDraw computes the circle's bounding square
 * from the view size, and later draws reuse it. getFaceBoundRect exposes that same square so
 * callers can relate detection results to the circle.
 */
package com.xm.linke.face.detect.w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.xm.linke.face.FaceFeature;

/**
 * Draws a circular detection area and the face rectangles over it; the circle's bounds are fixed
 * at the first draw.
 */
public class SurfaceDrawView extends View {

    private static final boolean TRANS_RECT = true;

    private RectF faceDetectBoundRect;
    private Path arcPath;
    private Paint facePaint = new Paint();
    private Paint boundPaint = new Paint();

    private FaceFeature[] mFaceFeatures = null;

    private int centerX = 0;
    private int centerY = 0;
    private float faceDetectBoundWidth = 0;
    private float faceDetectBoundHeight = 0;
    /**
     * When true, the detection bounds are a square (height equals width), so the arc drawn in them
     * is a circle; when false, they span the full view height and the arc becomes an ellipse.
     */
    private boolean DRAW_DEC_BOUND = true;

    public SurfaceDrawView(Context context) {
        super(context);
        init();
    }

    public SurfaceDrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SurfaceDrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        facePaint.setColor(Color.RED);
        facePaint.setStrokeWidth(5.0F);
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setAntiAlias(true);
        facePaint.setDither(true);

        setBackgroundColor(Color.WHITE);

        boundPaint.setColor(Color.TRANSPARENT);
        boundPaint.setStrokeWidth(4.0F);
        boundPaint.setStyle(Paint.Style.STROKE);
        boundPaint.setAntiAlias(true);
        boundPaint.setDither(true);
    }

    /**
     * Keeps the caller's array by reference and only invalidates, so drawing happens on a later
     * draw pass; null or an empty array leaves just the circle.
     */
    public void drawFaceFeature(FaceFeature[] faceFeatures) {
        mFaceFeatures = faceFeatures;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both branches compute and draw the bounds the same way; the features branch then strokes
        // each faceRect on top in view coordinates. Because the cutout is applied before the
        // rectangles, it does not erase them.
        if (mFaceFeatures == null || mFaceFeatures.length == 0) {
            if (faceDetectBoundRect == null) {
                initFaceDetectBound();
            }
            drawFaceDetectBound(canvas);
        } else {
            if (faceDetectBoundRect == null) {
                initFaceDetectBound();
            }
            drawFaceDetectBound(canvas);
            for (FaceFeature faceFeature : mFaceFeatures) {
                canvas.drawRect(faceFeature.faceRect, facePaint);
            }
        }
    }

    private void initFaceDetectBound() {
        int width = getWidth();
        int height = getHeight();

        centerX = width / 2;
        centerY = height / 2;

        // Worked example for a 1080x1920 view: the center is (540, 960), and width and height are
        // both 1075 because the bounds are square. That gives left 2.5, top 422.5, right 1077.5
        // and bottom 1497.5, a 2.5 pixel margin on each side.
        faceDetectBoundWidth = width - 5.0F;
        faceDetectBoundHeight = DRAW_DEC_BOUND? faceDetectBoundWidth : height;

        float left = centerX - (faceDetectBoundWidth / 2);
        float top = centerY - (faceDetectBoundHeight / 2);
        float right = left + faceDetectBoundWidth;
        float bottom = top + faceDetectBoundHeight;

        faceDetectBoundRect = new RectF(left, top, right, bottom);
        Log.e("initFaceDetectBound ", faceDetectBoundRect.toString());
    }

    // Clears the circular detection area so the view behind shows through
    private void drawFaceDetectBound(Canvas canvas) {
        // Under DST_IN, the result keeps the existing pixels scaled by the source alpha; a
        // transparent paint has zero alpha, so every pixel covered by the filled arc loses its
        // content.
        boundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        boundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawArc(faceDetectBoundRect, 0, 360, false, boundPaint);
    }

    private void initArcPath() {
        float sx,
                sy,
                xArc;

        sx = faceDetectBoundRect.left;
        sy = faceDetectBoundRect.top;
        // Each corner mark is two strokes one tenth of the bounds width long; for bounds 1075 wide
        // that is 107.5. They form L shapes at the four corners, and separate moveTo calls keep
        // the corners from being joined.
        xArc = faceDetectBoundRect.width() / 10;
        arcPath = new Path();
        arcPath.moveTo(sx, sy + xArc);
        arcPath.lineTo(sx, sy);
        arcPath.lineTo(sx + xArc, sy);
        sx = faceDetectBoundRect.right;
        arcPath.moveTo(sx - xArc, sy);
        arcPath.lineTo(sx, sy);
        arcPath.lineTo(sx, sy + xArc);
        sx = faceDetectBoundRect.left;
        sy = faceDetectBoundRect.bottom;
        arcPath.moveTo(sx, sy - xArc);
        arcPath.lineTo(sx, sy);
        arcPath.lineTo(sx + xArc, sy);
        sx = faceDetectBoundRect.right;
        sy = faceDetectBoundRect.bottom;
        arcPath.moveTo(sx - xArc, sy);
        arcPath.lineTo(sx, sy);
        arcPath.lineTo(sx, sy - xArc);
    }

    /**
     * Returns null until the first draw, and the same instance every time after
     * that.
     */
    public RectF getFaceBoundRect() {
        return faceDetectBoundRect;
    }

}
