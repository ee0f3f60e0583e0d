// Stand-in for the vendor's software VR/fisheye renderer: a plain SurfaceView that draws nothing and keeps the mode, mount, zoom and picture set on it.
package com.xmgl.vrsoft;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;

import com.vatics.dewarp.FecCenter;
import com.vatics.dewarp.GL2JNIView;

/**
 * Shows 180/360 degree fisheye video (the SDK renders into it) or a fisheye picture
 * (setNewBitmap). The renderer callback hears onSurfaceCreated/onSurfaceChanged (with a null GL)
 * once the view has a size, and again after onResume; hasReady() is true from then until
 * onPause. A pinch zooms from 1 to MAX_SCALE; with setDoubleTap(true) a double tap zooms in to 2
 * or back to 1. Every touch is reported to the OnVRSoftZoomListener with the current scale.
 */
public class VRSoftGLView extends SurfaceView implements SensorEventListener {

    public interface OnVRSoftZoomListener {
        void onVRSoftScale(float scale, View view, MotionEvent event);
    }

    private static final float MAX_SCALE = 4f;

    /** 0 = 360 degree view, 1 = 180 degree view. */
    private int mType;
    /** 0 = ceiling, 1 = wall, 2 = wall inverted, 3 = table. */
    private int mCameraMount;
    private boolean mDoubleTap;
    private float mScale = 1f;
    private boolean mPaused;
    private boolean mSurfaceCreated;
    private GLSurfaceView.Renderer mRenderer;
    private GL2JNIView.FecType mFecType;
    private FecCenter mFecCenter;
    private Bitmap mBitmap;
    private OnVRSoftZoomListener mZoomLs;
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mTapDetector;

    public VRSoftGLView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                return true;
            }
        });
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mDoubleTap) {
                    mScale = mScale > 1f ? 1f : 2f;
                }
                return mDoubleTap;
            }
        });
    }

    public void setRendererCallback(GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
        mSurfaceCreated = false;
        surfaceReady();
    }

    public boolean hasReady() {
        return !mPaused && getWidth() > 0 && getHeight() > 0;
    }

    public void onResume() {
        mPaused = false;
        surfaceReady();
    }

    public void onPause() {
        mPaused = true;
        mSurfaceCreated = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        surfaceReady();
    }

    /** Tells the renderer the surface exists and its size, as a GL thread would. */
    private void surfaceReady() {
        if (mRenderer != null && hasReady()) {
            if (!mSurfaceCreated) {
                mSurfaceCreated = true;
                mRenderer.onSurfaceCreated(null, null);
            }
            mRenderer.onSurfaceChanged(null, getWidth(), getHeight());
        }
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void setCameraMount(int mount) {
        mCameraMount = mount;
    }

    public int getCameraMount() {
        return mCameraMount;
    }

    public void setDoubleTap(boolean doubleTap) {
        mDoubleTap = doubleTap;
    }

    /** Whether this view takes double taps itself (to zoom) instead of leaving them to its window. */
    public boolean isDoubleTap() {
        return mDoubleTap;
    }

    public void setFecParams(GL2JNIView.FecType type, FecCenter center) {
        mFecType = type;
        mFecCenter = center;
    }

    public void setNewBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setOnVRSoftZoomListener(OnVRSoftZoomListener ls) {
        mZoomLs = ls;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mTapDetector.onTouchEvent(event);
        if (mZoomLs != null) {
            mZoomLs.onVRSoftScale(mScale, this, event);
        }
        return true;
    }

    /** The accelerometer or orientation sensor turns the view; with nothing drawn there is nothing to turn. */
    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
