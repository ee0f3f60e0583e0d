/*
 * Callbacks marking the start of a face-feature check and its comparison outcome.
 */
package com.xm.linke.face.detect.v;

public interface FeatureExtractCallBack {

    void onStartCheckFaceFeature();

    //比较结果回调
    void onCompareFaceFeatureDone(boolean isSamePerson,float score);
}
