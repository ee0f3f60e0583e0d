package com.sydevia.activity;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.lib.FunSDK;
import com.lib.sim.Cloud;
import com.lib.sim.DeviceHost;
import com.mobile.utils.SPUtil;
import com.xm.csee.AddRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.PhoneWifi;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InputDevicePsdActivityTest {
    private static final String NEW_CAM = "1a2b3c4d5e6f0005";

    @Before
    public void setUp() {
        AppRobot.reset();
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).isFirstTimeUseXWorld();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PhoneWifi.join("HomeWiFi", 2437);
        PhoneWifi.scan(PhoneWifi.network("HomeWiFi", 2437));
    }

    @Test
    public void existingPasswordIsAskedForAndKept() {
        // the camera kept the password it had before it was moved to this router
        DeviceHost.device(NEW_CAM).setPassword("old-pass");
        Activity quick = AddRobot.quickConfig(AppRobot.loginDemo(), "router-pass");
        AppRobot.idle(2);
        assertNotNull(Cloud.account("demo").device(NEW_CAM));
        Activity input = AppRobot.next(quick);
        assertTrue(input instanceof InputDevicePsdActivity);

        ((EditText) input.findViewById(R.id.input_dev_psd)).setText("guess");
        input.findViewById(R.id.input_devive_psd_ok).performClick();
        AppRobot.idle(2);
        assertTrue(AddRobot.dialogTexts().contains("Invalid user name or password"));
        assertNull(AppRobot.nextIntent(input));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) input.findViewById(R.id.input_dev_psd)).setText("old-pass");
        input.findViewById(R.id.input_devive_psd_ok).performClick();
        AppRobot.idle(2);
        assertEquals("old-pass", FunSDK.DevGetLocalPwd(NEW_CAM));
        assertEquals(SetDevNameActivity.class.getName(), AppRobot.nextIntent(input).getComponent().getClassName());
    }
}
