package com.xm.linke.face;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.mobile.utils.SPUtil;
import com.xm.csee.AppRobot;
import com.xm.csee.R;
import com.xm.linke.face.detect.w.FaceDetectView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper that plays the phone's front camera for the face screens: the camera is present,
 * the preview surface appears, and pictures (a synthetic face, another face, a face cut off at the
 * edge, no face) arrive as NV21 preview frames of 640x480.
 */
final class FaceCamera {
    static final int FACE = 0, OTHER_FACE = 1, FACE_AT_EDGE = 2, NO_FACE = 3;

    private FaceCamera() {
    }

    /** A phone with a front camera; background work of the face screens runs at once. */
    static void install() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    static void uninstall() {
        RxJavaPlugins.reset();
    }

    /**
     * The screen is drawn and laid out again, and the preview surface of the view is created: the
     * view opens the camera and starts the preview.
     */
    static void open(FaceDetectView view) {
        View root = view.getRootView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        root.requestLayout();
        SurfaceView surface = (SurfaceView) view.getChildAt(0);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        AppRobot.idle(1);
    }

    /** The camera delivers one frame showing the picture; the screen handles it. */
    static void show(FaceDetectView view, int picture) {
        Camera camera = ReflectionHelpers.getField(view, "mCamera");
        shadowOf(camera).invokePreviewCallback(nv21(frame(picture)));
        AppRobot.idle(1);
    }

    /**
     * The logged-in user records FACE on the capture screen, and the app preferences keep the
     * face switch on for them as they do when the screen returns OK.
     */
    static void enrol(String user) {
        CameraActivity camera = AppRobot.start(CameraActivity.class);
        FaceDetectView view = camera.findViewById(R.id.face_detect_view);
        open(view);
        show(view, FACE);
        show(view, FACE);
        SPUtil.getInstance(camera).setSettingParam(user, 1);
    }

    private static Bitmap frame(int picture) {
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(60, 70, 90));
        if (picture == NO_FACE) {
            return frame;
        }
        Paint paint = new Paint();
        paint.setColor(Color.rgb(224, 172, 140));
        // The frame is the front camera's, on its side: the face's top points to the left.
        float cy = picture == FACE_AT_EDGE ? 60 : 240;
        canvas.drawOval(new RectF(170, cy - 120, 470, cy + 120), paint);
        paint.setColor(Color.rgb(40, 30, 30));
        if (picture == OTHER_FACE) {
            canvas.drawCircle(300, 215, 12, paint);
            canvas.drawCircle(300, 265, 12, paint);
            canvas.drawRect(360, 170, 420, 310, paint);
        } else {
            canvas.drawCircle(250, 190, 24, paint);
            canvas.drawCircle(250, 290, 24, paint);
            canvas.drawRect(390, 215, 405, 265, paint);
        }
        return frame;
    }

    private static byte[] nv21(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] argb = new int[w * h];
        frame.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                yuv[y * w + x] = (byte) Math.round(0.299f * r + 0.587f * g + 0.114f * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = w * h + y / 2 * w + x;
                    yuv[uv] = (byte) Math.round(128 + 0.5f * r - 0.419f * g - 0.081f * b);
                    yuv[uv + 1] = (byte) Math.round(128 - 0.169f * r - 0.331f * g + 0.5f * b);
                }
            }
        }
        return yuv;
    }
}
