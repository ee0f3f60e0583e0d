package com.xm.linke.face.detect.v;

import android.graphics.RectF;

import com.xm.linke.face.FaceFeature;

/**
 * 对外输出的接口.
 */

public interface IFaceDetectView extends FeatureExtractCallBack {

    //画面
    RectF getFaceDetectBoundRectF(); //获取用户画面不动的区域.

    //预览宽度
    int getPreviewWidth();

    //预览高度
    int getPreviewHeight();

    //检测完成结果回调.
    void onDetectComplete(int detectResult, FaceFeature[] faceFeature);// detect result. 人脸特征

    //人脸载入中
    void onDetectProcessing(int detectProgress,CharSequence message);  //检测第几帧,

    //人脸检测出错
    void onDetectProcessError(String message); //检测失败
}
