/*
 * Adds a face-feature extraction stage to FaceDetectView: after the first layout, a circular
 * progress bar is placed 10% larger than the overlay's face bound rectangle, and a
 * FeatureExtractProxy is created to drive it. Each detection result's first face, or null, goes to
 * the proxy, and once the proxy exists, intake pauses after every detection until
 * onOnceExtractDone resumes it. Extraction completion stops detection.
 */
package com.xm.linke.face.detect.w;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.xm.linke.face.FaceFeature;
import com.xm.linke.face.detect.v.FeatureExtractProxy;

import java.util.Arrays;

public class FaceFeatureExtractView extends FaceDetectView implements ViewTreeObserver.OnGlobalLayoutListener, FeatureExtractProxy.ExtractListener {

    private boolean once = true;
    private FeatureExtractProgressBar mExtractProgressBar;
    private FeatureExtractProxy mExtractProxy;

    public FaceFeatureExtractView(@NonNull Context context) {
        super(context);
    }

    public FaceFeatureExtractView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceFeatureExtractView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        if (mSurfaceDrawView != null) {
            // The layout listener is registered only when the camera surfaces were created, since
            // onGlobalLayout reads the draw view.
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onDetectComplete(int index, FaceFeature[] faces) {
        super.onDetectComplete(index, faces);
        if (mExtractProxy != null) {
            extractFaceFeatures(faces);
        }
    }

    private void extractFaceFeatures(FaceFeature[] faces) {
        FaceFeature face = null;
        // An empty or null result is sent to the proxy as a null face.
        if (faces != null && faces.length != 0) {
            face = faces[0];
        }
        mExtractProxy.validateFaceFeature(face);
    }

    private void addExtractProgressBar(int width, int height) {
        mExtractProgressBar = new FeatureExtractProgressBar(getContext());
        FrameLayout.LayoutParams layoutParams = new LayoutParams(width, height);
        layoutParams.gravity = Gravity.CENTER;
        addView(mExtractProgressBar, layoutParams);
    }

    @Override
    public void onGlobalLayout() {
        // Waits until the draw view has been measured; if the bound rectangle is still null, the
        // listener stays registered and tries again on the next layout.
        if(once && mSurfaceDrawView.getMeasuredHeight() > 0) {
            //surface绘制完毕后，将人脸边框矩形区域放大百分之十作为矩形去绘制提取进度
            RectF rectF = mSurfaceDrawView.getFaceBoundRect();
            if (rectF == null) {
                return;
            }
            int width = (int) rectF.width();
            int height = (int) rectF.height();
            // e.g. a 400x400 face bound gives a 440x440 progress bar.
            addExtractProgressBar((int)(width * 1.1f), (int)(height * 1.1f));
            // The proxy is created after the progress bar because the bar is passed to it.
            initFeatureExtractProxy();
            once = false;
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

    }



    private void initFeatureExtractProxy() {
        mExtractProxy = new FeatureExtractProxy(mContext, mExtractProgressBar);
        mExtractProxy.setExtractListener(this);
    }

    @Override
    protected boolean continueAcceptAfterPreDetectDone() {
        // Each detection pauses intake once the extract proxy exists. onOnceExtractDone resumes it.
        return mExtractProxy == null;
    }

    @Override
    public void onOnceExtractDone(float currentProgress) {
        Log.e("onOnceExtractDone", "p :" + currentProgress);
        restartAccept();
    }

    @Override
    public void onFeatureExtractComplete(float[] facesFeature) {
        // Stops detection; the extracted features are only logged here.
        stopFaceDetect();
        Log.e("FeatureExtractComplete", Arrays.toString(facesFeature));
    }
}
