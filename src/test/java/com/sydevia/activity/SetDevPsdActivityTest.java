/*
 * Tests the password step shown once a new camera has joined: a valid, confirmed password is set
 * on the device and stored locally, then the naming screen opens. The refusal test builds the
 * joined-device record itself, puts it in DataCenter and starts the screen directly. It then feeds
 * each case through enter and checks the toast. enter types both fields and clicks confirm without
 * idling, so each toast is read at once.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.widget.EditText;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sim.DeviceHost;
import com.mobile.main.DataCenter;
import com.xm.csee.AddRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.xm.csee.AddRobot.NEW_CAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetDevPsdActivityTest {

    @Before
    public void setUp() {
        AddRobot.atHome(false);
    }

    @Test
    public void newPasswordIsHeldByTheDevice() {
        Activity quick = AddRobot.quickConfig(AppRobot.loginDemo(), "router-pass");
        AppRobot.idle(2);
        Activity psd = AppRobot.next(quick);
        // The screen shows the serial of the joined camera.
        assertTrue(AddRobot.texts(psd.getWindow().getDecorView()).contains("SN: " + NEW_CAM));
        enter(psd, "Cam#2024", "Cam#2024");
        AppRobot.idle(2);
        assertTrue(DeviceHost.device(NEW_CAM).checkPassword("Cam#2024"));
        // The password is also kept locally under this serial.
        assertEquals("Cam#2024", FunSDK.DevGetLocalPwd(NEW_CAM));
        assertEquals(SetDevNameActivity.class.getName(), AppRobot.nextIntent(psd).getComponent().getClassName());
    }

    @Test
    public void emptyInvalidOrMismatchedPasswordIsRefused() {
        // the screen quick configuration opens once the camera has joined
        SDK_CONFIG_NET_COMMON_V2 joined = new SDK_CONFIG_NET_COMMON_V2();
        // Only the serial is filled in; the screen reads the joined device from DataCenter.common.
        G.SetValue(joined.st_14_sSn, NEW_CAM);
        DataCenter.Instance().common = joined;
        Activity psd = AppRobot.start(SetDevPsdActivity.class);
        // Each row holds the password, the repeat and the expected toast: empty, containing a
        // space, containing a non-ASCII letter, then a mismatch. The first three rows repeat the
        // password exactly, so only the password itself is judged.
        String[][] cases = {
                {"", "", "Please enter a password"},
                {"my pass", "my pass", "Invalid user name or password"},
                {"m\u00fcnchen1", "m\u00fcnchen1", "Invalid user name or password"},
                {"Cam#2024", "Cam#2025", "The passwords do not match"}};
        for (String[] c : cases) {
            enter(psd, c[0], c[1]);
            // The typed password is the failure message, so a failing row is easy to spot.
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }
        AppRobot.idle(2);
        // After all refusals the device accepts an empty password, and no next screen has opened.
        assertTrue(DeviceHost.device(NEW_CAM).checkPassword(""));
        assertNull(AppRobot.nextIntent(psd));
    }

    private static void enter(Activity psd, String pwd, String again) {
        ((EditText) psd.findViewById(R.id.dev_psd)).setText(pwd);
        ((EditText) psd.findViewById(R.id.confirm_psd)).setText(again);
        psd.findViewById(R.id.confirm_psd_btn).performClick();
    }
}
