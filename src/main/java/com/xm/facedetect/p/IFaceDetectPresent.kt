package com.xm.facedetect.p

import android.graphics.Bitmap

/**
 * 人脸检测逻辑处理接口
 *
 */
interface IFaceDetectPresent {

    /**
     * 原始像素数据的面部检测接口
     *
     * @param chn 通道号
     * @param data 原始像素数据
     * @param width 图片宽
     * @param height 图片高
     */
    fun faceDetect(chn: Int, data: IntArray, width: Int, height: Int)

    /**
     * Bitmap图片的面部检测接口
     *
     * @param chn 通道号
     * @param bitmap bitmap resources
     */
    fun faceDetect(chn: Int, bitmap: Bitmap)

    /**
     * 图片文件路径的面部检测接口
     *
     * @param chn 通道号
     * @param filePath 图片文件路径
     */
    fun faceDetect(chn: Int, filePath: String?)

    /**
     * 面部比对接口
     *
     * @param src 原始面部特征数据
     * @param dst 实时获取的面部特征数据
     */
    fun compareFaceFeature(src: FloatArray, dst: FloatArray)

    /**
     * 销毁
     */
    fun disPosable()
}
