/*
 * Tests moving a camera onto the phone's Wi-Fi network. setUp resets the app, calls
 * isFirstTimeUseXWorld on the preferences, grants fine location, and adds the bullet camera to the
 * demo account's cloud device list before any login. The first test joins a 2.4 GHz network, opens
 * the Wi-Fi screen from the advanced settings, sends the router password and checks the camera's
 * SSID and the jump to the main screen. The second joins a 5 GHz network and checks the refusal
 * leaves the camera on OldRouter.
 */
package com.sydevia.devset.wificonnection;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.basic.G;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sim.Cloud;
import com.lib.sim.DeviceHost;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.sydevia.MainActivity;
import com.sydevia.devset.DevAdvancedSettingActivity;
import com.xm.csee.AddRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.PhoneWifi;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiConfigActivityTest {
    private static final String BULLET = "1a2b3c4d5e6f0006";

    @Before
    public void setUp() {
        AppRobot.reset();
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).isFirstTimeUseXWorld();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the demo account owns the bullet camera too
        SDBDeviceInfo entry = new SDBDeviceInfo();
        // The cloud entry's fields are filled through G.SetValue rather than plain assignment;
        // type 22 matches the mDevType set in the first test.
        G.SetValue(entry.st_0_Devmac, BULLET);
        G.SetValue(entry.st_1_Devname, "Yard");
        G.SetValue(entry.st_4_loginName, "admin");
        entry.st_7_nType = 22;
        Cloud.account("demo").devices.add(entry);
    }

    @Test
    public void cameraMovesToThePhonesWifi() {
        // 2437 MHz is a 2.4 GHz channel, so the camera can be sent this network.
        PhoneWifi.join("HomeWiFi", 2437);
        MainActivity main = AppRobot.loginDemo();
        // The advanced screen is started directly, so the current device id and type are set in
        // DataCenter first.
        DataCenter.Instance().strOptDevID = BULLET;
        DataCenter.Instance().mDevType = 22;
        Activity advanced = AppRobot.start(DevAdvancedSettingActivity.class);
        advanced.findViewById(R.id.wifi_connection).performClick();
        Activity config = AppRobot.next(advanced);
        // The SSID the phone is on appears among the config screen's texts.
        assertTrue(AddRobot.texts(config.getWindow().getDecorView()).contains("HomeWiFi"));
        ((EditText) config.findViewById(R.id.wifi_psd)).setText("router-pass");
        config.findViewById(R.id.btn_route_set).performClick();
        AppRobot.idle(1);
        // The result screen is the one the send button starts; idle(2) lets it finish its work
        // with the camera before the checks.
        Activity result = AppRobot.next(config);
        AppRobot.idle(2);
        // The camera now holds the phone's SSID, and the result screen goes on to MainActivity.
        assertEquals("HomeWiFi", DeviceHost.device(BULLET).wifiSsid);
        assertEquals(MainActivity.class.getName(), AppRobot.nextIntent(result).getComponent().getClassName());
    }

    @Test
    public void fiveGigahertzWifiIsRefused() {
        // 5180 MHz is a 5 GHz channel.
        PhoneWifi.join("Home5G", 5180);
        MainActivity main = AppRobot.loginDemo();
        // Here the config screen is started through its static starter with the SSID and serial,
        // not through the settings row.
        WifiConfigActivity.startActivity(main, "Home5G", BULLET);
        Activity config = AppRobot.next(main);
        config.findViewById(R.id.btn_route_set).performClick();
        AppRobot.idle(1);
        assertEquals("The device supports only 2.4 GHz Wi-Fi", ShadowToast.getTextOfLatestToast());
        // No further screen is started, and the camera keeps the SSID it started with.
        assertNull(AppRobot.nextIntent(config));
        assertEquals("OldRouter", DeviceHost.device(BULLET).wifiSsid);
    }
}
