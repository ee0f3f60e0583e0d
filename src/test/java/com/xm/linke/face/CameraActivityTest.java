/*
 * Robolectric tests, run in native graphics mode under the zh-rCN locale, for enrolling the demo
 * user's face from the app preferences. Each test turns the face switch on in
 * PersonalSettingActivity, and FaceCamera feeds synthetic preview frames to the CameraActivity
 * that this starts. The capture screen's result is handed back to the settings screen by hand
 * through returnTo. The tests then check the toast, the setting stored under the user name "demo"
 * and the saved face feature. FaceCamera.install in setUp and uninstall in tearDown bracket each
 * test, so the RxJava scheduler overrides last for that test only.
 */
package com.xm.linke.face;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.activity.PersonalSettingActivity;
import com.ui.controls.ListSelectItem;
import com.xm.csee.AppRobot;
import com.xm.csee.R;
import com.xm.linke.face.detect.utils.FaceFeatureIo;
import com.xm.linke.face.detect.w.FaceDetectView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Enrol the user's face from the app preferences (simplified Chinese only). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class CameraActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        DataCenter.Instance().setLoginSType(0);
        // Installed before login and before any face screen opens: it registers a front camera
        // with orientation 270, and it makes RxJava's new-thread and io schedulers run work at
        // once, so each frame is fully handled inside show().
        FaceCamera.install();
        AppRobot.loginDemo();
    }

    @After
    public void tearDown() {
        // RxJavaPlugins.reset drops the trampoline scheduler handlers, so later tests get the
        // normal schedulers again.
        FaceCamera.uninstall();
    }

    /** The app preferences with the face switch turned on. */
    private static PersonalSettingActivity switchFaceOn() {
        PersonalSettingActivity settings = AppRobot.start(PersonalSettingActivity.class);
        // Clicking the switch's icon2 child starts the capture screen when CAMERA is granted; when
        // a rationale is due, it requests the permission instead, as the third test shows.
        settings.findViewById(R.id.switch_face_detect).findViewById(R.id.icon2).performClick();
        return settings;
    }

    private static CameraActivity capture(PersonalSettingActivity settings) {
        // The cast holds only if the settings screen started CameraActivity. open() then draws the
        // screen and fires surfaceCreated, so the view opens its camera; show() needs this because
        // it reads the view's mCamera field.
        CameraActivity camera = (CameraActivity) AppRobot.next(settings);
        FaceCamera.open((FaceDetectView) camera.findViewById(R.id.face_detect_view));
        return camera;
    }

    private static void returnTo(PersonalSettingActivity settings, CameraActivity camera) {
        // The settings screen does not get the finished screen's result here without this step, so
        // the result code is passed into its activity result with the capture intent as the
        // request and null data.
        shadowOf(settings).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), null);
    }

    @Test
    public void recordsTheFaceFromTheAppPreferences() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PersonalSettingActivity settings = switchFaceOn();
        CameraActivity camera = capture(settings);
        FaceDetectView view = camera.findViewById(R.id.face_detect_view);
        // Two frames with the face are fed before the test expects the screen to finish and return
        // RESULT_OK.
        FaceCamera.show(view, FaceCamera.FACE);
        FaceCamera.show(view, FaceCamera.FACE);

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        returnTo(settings, camera);
        assertEquals(FunSDK.TS("collect_face_information_success"), ShadowToast.getTextOfLatestToast());
        // After the OK result, the setting kept under the user name reads 1, and the locally saved
        // feature for demo holds 64 values.
        assertEquals(1, SPUtil.getInstance(settings).getSettingParam("demo", 0));
        assertEquals(64, FaceFeatureIo.readLocalFaceFeature("demo").length);
    }

    @Test
    public void noFaceOrAFaceAtTheEdgeIsNotRecorded() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraActivity camera = capture(switchFaceOn());
        FaceDetectView view = camera.findViewById(R.id.face_detect_view);
        // process is the hint line that the screen updates for each frame it rejects.
        TextView process = camera.findViewById(R.id.process);

        FaceCamera.show(view, FaceCamera.NO_FACE);
        assertEquals(FunSDK.TS("not_a_face"), process.getText().toString());
        // FACE_AT_EDGE draws the oval around cy 60 instead of 240, so it spans -60 to 180 and runs
        // off the frame's edge; the screen shows the wrong_coner hint for it.
        FaceCamera.show(view, FaceCamera.FACE_AT_EDGE);
        assertEquals(FunSDK.TS("wrong_coner"), process.getText().toString());
        // Neither rejected frame finishes the screen or writes a feature. The two good frames
        // after them are still enough to finish, so rejections do not block a later enrolment.
        assertFalse(camera.isFinishing());
        assertNull(FaceFeatureIo.readLocalFaceFeature("demo"));
        // A face straight on afterwards is recorded.
        FaceCamera.show(view, FaceCamera.FACE);
        FaceCamera.show(view, FaceCamera.FACE);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void refusedCameraOrLeftCaptureKeepsFaceLoginOff() {
        // Marking the rationale as due, with CAMERA not granted, makes the switch click request
        // the permission rather than start the capture screen.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PersonalSettingActivity settings = switchFaceOn();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The denial is delivered by calling onRequestPermissionsResult directly. The main looper
        // is idled before the switch is read, and the switch's right value 0 is the off state.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        ListSelectItem faceSwitch = settings.findViewById(R.id.switch_face_detect);
        assertEquals(0, faceSwitch.getRightValue());
        // The platform's permission prompt was the only screen asked for.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, AppRobot.nextIntent(settings).getAction());
        assertNull(AppRobot.nextIntent(settings));

        // With the camera allowed, the user leaves the capture screen before a face is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        settings = switchFaceOn();
        CameraActivity camera = capture(settings);
        // Leaving with back before any frame gives a non-OK result. Passed back through returnTo,
        // it brings the failure toast and leaves both the switch and the stored setting at 0.
        camera.onBackPressed();
        returnTo(settings, camera);
        assertEquals(FunSDK.TS("collect_face_information_fail"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListSelectItem) settings.findViewById(R.id.switch_face_detect)).getRightValue());
        assertEquals(0, SPUtil.getInstance(settings).getSettingParam("demo", 0));
    }
}
