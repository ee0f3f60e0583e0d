/*
 * Static JNI bindings to the faceJni native library for face detection, YUV420SP-to-RGB decoding
 * and feature similarity scoring, plus shared size and similarity thresholds.
 */
package com.xm.linke.face;

public class FaceDetector {
    static {
        // Loaded once at class initialization, before any native method here can run.
        System.loadLibrary("faceJni");
    }

    public static final int MIN_FACE_PIX = 300;
    public static final float SIMILARITY_THRESH_HOLD_FOR_EXTRACT = 0.6f;
    public final static float SIMILARITY_THRESH_HOLD_FOR_UNLOCK = 0.6f;

    public native static FaceFeature[] faceDetect(int[] bitmap, int w, int h, String modelPath);

    public native static void decodeYUV420SP(int[] rgb, byte[] yuv420sp, int width,
                                             int height);

    public native static float faceSimilarityScore(float[] v1, float[] v2);

    public native String stringFromJNI();
}
