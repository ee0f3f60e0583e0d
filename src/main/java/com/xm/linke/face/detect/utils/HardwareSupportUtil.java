/*
 * Reads device capabilities for the camera setup: whether a camera id has a matching system
 * feature, the narrowest supported picture size, and the display rotation in degrees.
 */
package com.xm.linke.face.detect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

public class HardwareSupportUtil {

    /**
     * Only id 1, checked against the front-camera feature, and id 0, checked against the general
     * camera feature, can return true; any other id returns false.
     */
    public static boolean supportCamera(Context context, int cameraId) {
        boolean isSupport = false;
        if ((cameraId == 1 && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
                || ((cameraId == 0) && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))) {
            isSupport = true;
        }
        return isSupport;
    }

    /**
     * Returns the supported picture size with the smallest width, keeping the first on ties and
     * ignoring height; an empty list gives null.
     */
    public static Camera.Size getMinSupportCameraSize(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
        if (sizes.isEmpty()) {
            return null;
        }
        if (sizes.size() == 1) return sizes.get(0);
        int minPos = 0;
        int minW = sizes.get(minPos).width;// 初始最小值
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            if (size.width < minW) {
                minPos = i;
                minW = size.width;
            }
        }
        return sizes.get(minPos);
    }


    /**
     * 得到屏幕显示旋转角度
     */
    public static int getDisplayRotation(Activity activity) {
        int rotation = 0;
        // ROTATION_0 and any unmatched value leave the default of 0.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }

        return rotation;
    }
}
