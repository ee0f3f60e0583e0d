package com.xm.linke.face;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.activity.PersonalSettingActivity;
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
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J97 enrol the user's face from the app preferences. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class CameraActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        DataCenter.Instance().setLoginSType(0);
        FaceCamera.install();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void tearDown() {
        FaceCamera.uninstall();
    }

    @Test
    public void enrolsTheFaceFromTheAppPreferences() {
        AppRobot.loginDemo();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PersonalSettingActivity settings = AppRobot.start(PersonalSettingActivity.class);
        settings.findViewById(R.id.switch_face_detect).findViewById(R.id.icon2).performClick();
        Intent intent = AppRobot.nextIntent(settings);
        CameraActivity camera = AppRobot.start(CameraActivity.class, intent);
        FaceDetectView view = camera.findViewById(R.id.face_detect_view);
        FaceCamera.open(view);
        FaceCamera.show(view, FaceCamera.FACE);
        FaceCamera.show(view, FaceCamera.FACE);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        shadowOf(settings).receiveResult(intent, shadowOf(camera).getResultCode(), null);
        assertEquals(FunSDK.TS("collect_face_information_success"), ShadowToast.getTextOfLatestToast());
        assertEquals(1, SPUtil.getInstance(settings).getSettingParam("demo", 0));
        assertNotNull(FaceFeatureIo.readLocalFaceFeature("demo"));
    }
}
