// Stand-in for the native libfaceJni behind com.xm.linke.face.FaceDetector (a device-side library that is
// not built here; under the JVM its System.loadLibrary fails): the class is left as it is, its static
// initializer is skipped and its native calls go to the plain detector in FaceFeature.
package com.xm.linke.face;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {

    @Implementation
    protected static void __staticInitializer__() {
    }

    /** The faces found, or null when there is none (FaceDetectPresent turns null into no face). */
    @Implementation
    protected static FaceFeature[] faceDetect(int[] bitmap, int w, int h, String modelPath) {
        FaceFeature[] faces = FaceFeature.detect(bitmap, w, h);
        return faces.length == 0 ? null : faces;
    }

    @Implementation
    protected static float faceSimilarityScore(float[] v1, float[] v2) {
        return FaceFeature.similarity(v1, v2);
    }
}
