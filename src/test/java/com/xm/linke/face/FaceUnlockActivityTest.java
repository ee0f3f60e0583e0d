/*
 * Robolectric tests of logging in by face on a restart of the app, under zh-rCN except for one
 * test run in en-rUS. setUp grants the camera, installs FaceCamera and logs demo in. Most tests
 * then enrol a face, call restart() to reset the app and open LoginPageActivity as at app start,
 * and take the FaceUnlockActivity that it starts; faceLogin opens that screen's camera. The tests
 * rely on the enrolled feature and the stored setting outliving that reset. The frames fed in
 * decide the outcome: login to MainActivity, a failure and retry, or a prompt to record a face
 * first.
 */
package com.xm.linke.face;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.sim.Cloud;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.sydevia.activity.LoginPageActivity;
import com.xm.csee.AppRobot;
import com.xm.csee.R;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in by face (simplified Chinese only), on the next start of the app after demo logged in
 * and recorded a face.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN")
public class FaceUnlockActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
        // The login type is set to 0 before logging in, as in the enrolment tests.
        DataCenter.Instance().setLoginSType(0);
        FaceCamera.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppRobot.loginDemo();
    }

    @After
    public void tearDown() {
        FaceCamera.uninstall();
    }

    /** The app starts again (the server has no session): its login screen. */
    private static LoginPageActivity restart() {
        AppRobot.reset();
        // The fromActivity extra makes the login screen behave as when reached from the welcome
        // screen. The tests expect it to go on by itself, to face login under zh-rCN or to
        // MainActivity under en-rUS.
        return AppRobot.start(LoginPageActivity.class,
                AppRobot.intent(LoginPageActivity.class).putExtra("fromActivity", "WelcomePageActivity"));
    }

    /** The face login screen that the login screen asked for, with its camera running. */
    private static FaceUnlockActivity faceLogin(LoginPageActivity login) {
        FaceUnlockActivity unlock = (FaceUnlockActivity) AppRobot.next(login);
        FaceCamera.open(view(unlock));
        return unlock;
    }

    private static FaceDetectView view(Activity unlock) {
        return unlock.findViewById(R.id.face_detect_view_unlock);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theRecordedFaceLogsIn() {
        FaceCamera.enrol("demo");
        FaceUnlockActivity unlock = faceLogin(restart());
        FaceCamera.show(view(unlock), FaceCamera.FACE);
        // A match shows the success text at once; the account login and the move to MainActivity
        // come only after the further idling below.
        assertEquals(FunSDK.TS("recognition_success"), text(unlock, R.id.result));

        AppRobot.idle(2);
        assertTrue(AppRobot.next(unlock) instanceof MainActivity);
        // The logged-in cloud user is demo, and the device list holds the 4 devices that the tests
        // expect for that account.
        assertEquals("demo", Cloud.current().user);
        assertEquals(4, DataCenter.Instance().GetDevList().size());
    }

    @Test
    public void anotherFaceFailsTwiceThenRetryIsOffered() {
        FaceCamera.enrol("demo");
        // Auto login is turned off here, and face login is started from the face_detect button
        // instead.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("user_is_auto_login", false);
        LoginPageActivity login = restart();
        login.findViewById(R.id.face_detect).performClick();
        FaceUnlockActivity unlock = faceLogin(login);

        // One failed match leaves retry hidden. The second shows the failure text and the retry
        // button, while no screen is started and no cloud session exists.
        FaceCamera.show(view(unlock), FaceCamera.OTHER_FACE);
        assertEquals(View.GONE, unlock.findViewById(R.id.face_detect_retry).getVisibility());
        FaceCamera.show(view(unlock), FaceCamera.OTHER_FACE);
        assertEquals(FunSDK.TS("recognition_failure"), text(unlock, R.id.result));
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.face_detect_retry).getVisibility());
        assertNull(AppRobot.nextIntent(unlock));
        assertNull(Cloud.current());

        // Retry hides the button again and recognition resumes: a blank frame now gives the
        // not_a_face tip in error_tips, not in result.
        unlock.findViewById(R.id.face_detect_retry).performClick();
        assertEquals(View.GONE, unlock.findViewById(R.id.face_detect_retry).getVisibility());
        FaceCamera.show(view(unlock), FaceCamera.NO_FACE);
        assertEquals(FunSDK.TS("not_a_face"), text(unlock, R.id.error_tips));
    }

    @Test
    public void withoutARecordedFaceItAsksToRecordOne() {
        // The setting marks face login on for demo, but no face is enrolled in this test. The
        // unlock screen therefore toasts to record one first, hides the camera view and shows the
        // close prompt, with no camera opened.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("demo", 1);
        FaceUnlockActivity unlock = (FaceUnlockActivity) AppRobot.next(restart());

        assertEquals(FunSDK.TS("collect_face_first"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(unlock).getVisibility());
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.collect_face_close_prompt_iv).getVisibility());
    }

    @Test
    public void aRecognisedFaceWhoseAccountLoginFailsIsOfferedRetry() {
        FaceCamera.enrol("demo");
        LoginPageActivity login = restart();
        // The password is changed on the cloud side after enrolment, so the match succeeds but the
        // account login then fails. The result shows the EE_DEV_NOT_LOGIN text, offers retry and
        // starts no screen.
        Cloud.account("demo").password = "changed";
        FaceUnlockActivity unlock = faceLogin(login);
        FaceCamera.show(view(unlock), FaceCamera.FACE);
        AppRobot.idle(2);

        assertEquals(FunSDK.TS("EE_DEV_NOT_LOGIN"), text(unlock, R.id.result));
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.face_detect_retry).getVisibility());
        assertNull(AppRobot.nextIntent(unlock));
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void outsideSimplifiedChineseFaceLoginIsNotOffered() {
        // Face login is on for demo, yet under en-rUS the face button stays hidden and the login
        // screen goes straight to MainActivity.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam("demo", 1);
        LoginPageActivity login = restart();

        assertEquals(View.GONE, login.findViewById(R.id.face_detect).getVisibility());
        assertTrue(AppRobot.next(login) instanceof MainActivity);
    }
}
