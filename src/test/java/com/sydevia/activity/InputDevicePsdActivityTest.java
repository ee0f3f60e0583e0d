/*
 * Tests adding a camera whose password is not the default. After quick configuration over the home
 * router has bound the camera to the demo account, the app asks for the device password. A wrong
 * guess gets an error dialog and no next screen; the right password is stored as the camera's
 * local password, and the app goes on to naming the device.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.widget.EditText;

import com.lib.FunSDK;
import com.lib.sim.Cloud;
import com.lib.sim.DeviceHost;
import com.xm.csee.AddRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.xm.csee.AddRobot.NEW_CAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InputDevicePsdActivityTest {

    @Before
    public void setUp() {
        AddRobot.atHome(false);
    }

    @Test
    public void existingPasswordIsAskedForAndKept() {
        // the camera kept the password it had before it was moved to this router
        DeviceHost.device(NEW_CAM).setPassword("old-pass");
        Activity quick = AddRobot.quickConfig(AppRobot.loginDemo(), "router-pass");
        AppRobot.idle(2);
        // The camera is already in the account before its password is asked for.
        assertNotNull(Cloud.account("demo").device(NEW_CAM));
        Activity input = AppRobot.next(quick);
        assertTrue(input instanceof InputDevicePsdActivity);

        ((EditText) input.findViewById(R.id.input_dev_psd)).setText("guess");
        input.findViewById(R.id.input_devive_psd_ok).performClick();
        AppRobot.idle(2);
        assertTrue(AddRobot.dialogTexts().contains("Invalid user name or password"));
        assertNull(AppRobot.nextIntent(input));
        // Dismissing the error dialog lets the second attempt run with no dialog on top.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) input.findViewById(R.id.input_dev_psd)).setText("old-pass");
        input.findViewById(R.id.input_devive_psd_ok).performClick();
        AppRobot.idle(2);
        // DevGetLocalPwd returns the typed password, so it was saved for this camera.
        assertEquals("old-pass", FunSDK.DevGetLocalPwd(NEW_CAM));
        assertEquals(SetDevNameActivity.class.getName(), AppRobot.nextIntent(input).getComponent().getClassName());
    }
}
