// Stand-in for the vendor's GL video renderer: a plain SurfaceView that draws nothing, keeps the zoom a pinch sets and reports touches.
package com.video.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;

/**
 * The video SDK renders ordinary streams into this view. A pinch zooms (1 to MAX_SCALE), one
 * finger pans a zoomed picture, and every touch is passed to the OnZoomListener with the current
 * scale (1.0 = not zoomed).
 */
public class GLSurfaceView20 extends SurfaceView {

    public interface OnZoomListener {
        /** Every touch on the view, with the scale in force. */
        void onScale(float scale, View view, MotionEvent event);

        /** The picture was panned; x and y are its offsets from the centre in pixels. */
        void onTrans(float x, float y);

        /** After a pan: whether the picture's left or right edge now meets the view's edge. */
        void onBoundary(boolean left, boolean right);
    }

    private static final float MAX_SCALE = 4f;

    private float mScale = 1f;
    private float mTransX, mTransY;
    private float mLastX, mLastY;
    private boolean mPanning;
    private OnZoomListener mZoomLs;
    private final ScaleGestureDetector mScaleDetector;

    public GLSurfaceView20(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                if (mScale == 1f) {
                    mTransX = mTransY = 0;
                }
                return true;
            }
        });
    }

    public void setOnZoomListener(OnZoomListener ls) {
        mZoomLs = ls;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        // Only a single finger pans; the first move after a finger change just takes its position.
        boolean single = event.getPointerCount() == 1;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && single && mPanning && mScale > 1f) {
            pan(event.getX() - mLastX, event.getY() - mLastY);
        }
        mPanning = single && event.getActionMasked() != MotionEvent.ACTION_UP;
        mLastX = event.getX();
        mLastY = event.getY();
        if (mZoomLs != null) {
            mZoomLs.onScale(mScale, this, event);
        }
        return true;
    }

    private void pan(float dx, float dy) {
        float maxX = (mScale - 1f) * getWidth() / 2f;
        float maxY = (mScale - 1f) * getHeight() / 2f;
        mTransX = Math.max(-maxX, Math.min(maxX, mTransX + dx));
        mTransY = Math.max(-maxY, Math.min(maxY, mTransY + dy));
        if (mZoomLs != null) {
            mZoomLs.onTrans(mTransX, mTransY);
            mZoomLs.onBoundary(mTransX >= maxX, mTransX <= -maxX);
        }
    }
}
