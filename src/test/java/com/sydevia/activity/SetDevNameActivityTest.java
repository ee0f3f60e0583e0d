/*
 * Tests the device-naming step of adding a camera. One test goes from quick configuration through
 * the password screen to the name screen, then checks that the saved name reaches the device's
 * config, the device itself and the account's device list, and that the home screen opens next. A
 * second test opens the name screen alone, with the device set in DataCenter, and checks that
 * names which come out empty are refused and nothing changes.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.widget.EditText;

import com.basic.G;
import com.lib.sim.Cloud;
import com.lib.sim.DeviceHost;
import com.mobile.main.DataCenter;
import com.sydevia.MainActivity;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetDevNameActivityTest {

    @Before
    public void setUp() {
        AddRobot.atHome(false);
    }

    @Test
    public void nameIsHeldByTheDeviceAndTheList() {
        Activity quick = AddRobot.quickConfig(AppRobot.loginDemo(), "router-pass");
        AppRobot.idle(2);
        Activity psd = AppRobot.next(quick);
        ((EditText) psd.findViewById(R.id.dev_psd)).setText("Cam#2024");
        ((EditText) psd.findViewById(R.id.confirm_psd)).setText("Cam#2024");
        psd.findViewById(R.id.confirm_psd_btn).performClick();
        AppRobot.idle(2);
        Activity name = AppRobot.next(psd);
        AppRobot.idle(2);
        EditText field = (EditText) name.findViewById(R.id.dev_name);
        // The field comes prefilled with a default name.
        assertEquals("Device1", field.getText().toString());
        // Quotes are typed on purpose: the saved name checked below has them removed.
        field.setText("Garage \"Cam\"");
        name.findViewById(R.id.ok_btn).performClick();
        AppRobot.idle(3);
        // The regex keeps only the quoted Name value from the VideoWidget config and wraps it in
        // brackets. A config holding Name set to the quoted Garage Cam gives ["Garage Cam"], which
        // shows the typed quotes were stripped.
        assertEquals("[\"Garage Cam\"]", DeviceHost.config(NEW_CAM, "AVEnc.VideoWidget").replaceAll(".*\"Name\":(\"[^\"]*\").*", "[$1]"));
        assertNotNull(DeviceHost.device(NEW_CAM).titleDot);
        // The account's entry for the device carries the same name.
        assertEquals("Garage Cam", G.ToString(Cloud.account("demo").device(NEW_CAM).st_1_Devname));
        assertEquals(MainActivity.class.getName(), AppRobot.nextIntent(name).getComponent().getClassName());
    }

    @Test
    public void emptyNameIsRefused() {
        DataCenter.Instance().strOptDevID = "1a2b3c4d5e6f0001";
        DataCenter.Instance().snName = "Living Room";
        Activity name = AppRobot.start(SetDevNameActivity.class);
        AppRobot.idle(2);
        // An empty string and a string of only quotes and a backslash both count as no name, so
        // each gets the same toast.
        for (String typed : new String[]{"", "\"\\\""}) {
            ((EditText) name.findViewById(R.id.dev_name)).setText(typed);
            name.findViewById(R.id.ok_btn).performClick();
            assertEquals("Please enter a device name", ShadowToast.getTextOfLatestToast());
        }
        AppRobot.idle(2);
        // The device keeps its earlier name, and no next screen is started.
        assertTrue(DeviceHost.config("1a2b3c4d5e6f0001", "AVEnc.VideoWidget").contains("\"Living Room\""));
        assertNull(AppRobot.nextIntent(name));
    }
}
