/*
 * Turns a stream of per-frame face features into progress bar fill and, at 100, a saved reference
 * feature. validateFaceFeature is called for each result: the first successful feature becomes the
 * reference and adds 50, and later ones are scored against it and add 50 times the score when it
 * is at least 0.6. Increments are animated, and totalProgress only grows when an animation ends,
 * which is also where the listener hears each step and where completion fires once. Completion
 * writes the reference to local storage under the logged-in user name, then passes it to the
 * listener.
 */
package com.xm.linke.face.detect.v;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;

import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.xm.linke.face.FaceDetector;
import com.xm.linke.face.FaceFeature;
import com.xm.linke.face.detect.utils.FaceFeatureIo;
import com.xm.linke.face.detect.w.FeatureExtractProgressBar;

/**
 * 特征提取代理类.
 */
public class FeatureExtractProxy {

    /**
     * Progress added by one matching frame at full score; e.g. 50 for the first feature plus 40
     * for a later one scoring 0.8 gives 90, and one more such frame reaches 130, past the 100
     * needed.
     */
    private static final int PROGRESS_FRAME = 50;

    private float totalProgress = 0;

    private ExtractListener mExtractListener;

    private boolean isExtractTimerRunning;
    /**
     * Guards onFeatureExtractComplete so it runs once, even if later animations push totalProgress
     * further past 100.
     */
    private boolean isExtractComplete;
    /**
     * The reference, set from the first successful feature and never replaced; later successful
     * features are compared with it.
     */
    private float[] faceFeatureArray; //人脸特征
    private Context mContext;
    private FeatureExtractProgressBar mExtractProgressBar;


    public interface ExtractListener {

        void onOnceExtractDone(float currentProgress); //当前进度

        void onFeatureExtractComplete(float[] faceFeatureArray);//动画结束，特征提取结束回调.
    }

    public FeatureExtractProxy(Context context, FeatureExtractProgressBar progressBar){
        mContext = context;
        mExtractProgressBar = progressBar;
    }

    public void setExtractListener(ExtractListener listener) {
        mExtractListener = listener;
    }

    public void validateFaceFeature(FaceFeature feature) {
        float inc = 0;
        // A null feature, a nonzero detectResult or a score under 0.6 leaves inc at 0, so only the
        // current total is reported.
        if (feature == null) {
        } else if (feature.detectResult != 0) {
            if(feature.detectResult == -4) {
                startExtractTimer();
            }
        } else {
            if (faceFeatureArray == null) {
                //第一次抽取人脸特征
                faceFeatureArray = feature.featureId;
                inc = PROGRESS_FRAME;
            } else {
                float score = FaceDetector.faceSimilarityScore(faceFeatureArray, feature.featureId);
                if (score < 0.6f) {
                    //计算有偏差的话则启动计时器
                    startExtractTimer();
                } else {
                    //计算相似正常则停止计时器
                    if(isExtractTimerRunning){
                        stopExtractTimer();
                    }
                    inc = PROGRESS_FRAME * score;
                }
            }
        }

        changeProgressBar(inc);
    }

    private void changeProgressBar(float inc){
        // A zero step skips the animation, and the listener gets the unchanged total right away.
        if (inc == 0) {
            onOnceExtractDone(totalProgress);
        } else {
            doAnimationForProgressBar(inc);
        }
    }

    // gradually change
    private void doAnimationForProgressBar(final float inc) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, inc);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                // Draws from the total as of the last finished animation plus this animation's
                // current value.
                mExtractProgressBar.setProgress(totalProgress + progress);
            }
        });
        animator.setDuration(500);

        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                totalProgress = totalProgress + inc;
                onOnceExtractDone(totalProgress);
                if (totalProgress >= 100 && !isExtractComplete) {
                    isExtractComplete = true;
                    onFeatureExtractComplete();
                }
            }
        });
    }

    private void startExtractTimer(){
    }

    private void stopExtractTimer() {
    }

    private void onOnceExtractDone(float curProgress) {
        if (mExtractListener != null)
            mExtractListener.onOnceExtractDone(curProgress);
    }

    private void onFeatureExtractComplete() {

        String name=null;
        // Login types 1 and 5 read different saved user names; any other type leaves name null.
        int mLoginType = DataCenter.Instance().getLoginSType(mContext);
        if(mLoginType==1){
            name = SPUtil.getInstance(mContext).getSettingParam("user_username","");
        }else if(mLoginType==5){
            name = SPUtil.getInstance(mContext).getSettingParam("user_sys_username_wechat","");
        }
        boolean saveState = false;
        // A failed write is caught and logged, so the listener is still told the extraction
        // finished.
        try {
            saveState = FaceFeatureIo.writeFaceFeatureToLocal(name,faceFeatureArray);
        }catch (Exception e){
            e.printStackTrace();
        }
        Log.e("feature proxy","write feature "+saveState);
        if (mExtractListener != null)
            mExtractListener.onFeatureExtractComplete(faceFeatureArray);
    }


}
