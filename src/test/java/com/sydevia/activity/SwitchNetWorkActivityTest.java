/*
 * Tests adding a camera through its own hotspot, both in AP mode after quick configuration fails
 * and by direct connection that opens live view. Both paths meet in joinHotspot. It waits for the
 * scanned list to fill, taps the hotspot, waits until the phone has been told to enable a network,
 * then reports the phone as joined. The AP test then follows the router screen and the
 * configuration screen and checks the camera, the phone's Wi-Fi and the account.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.sim.Cloud;
import com.lib.sim.Device;
import com.lib.sim.DeviceHost;
import com.mobile.main.DataCenter;
import com.xm.csee.AddRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.PhoneWifi;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.xm.csee.AddRobot.NEW_CAM;
import static com.xm.csee.AddRobot.HOTSPOT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SwitchNetWorkActivityTest {

    @Before
    public void setUp() {
        AddRobot.atHome(true);
    }

    @Test
    public void apModeConfigurationThroughTheHotspotAddsTheDevice() throws Exception {
        // the camera does not hear the quick-config broadcast; the user falls back to its hotspot
        DeviceHost.device(NEW_CAM).waitingForWifi = false;
        Activity quick = AddRobot.quickConfig(AppRobot.loginDemo(), "router-pass");
        // Falls back to AP setup from the quick configuration screen.
        quick.findViewById(R.id.ap_config).performClick();
        Activity tip = AppRobot.next(quick);
        tip.findViewById(R.id.ap_config_next).performClick();
        Activity sw = AppRobot.next(tip);
        joinHotspot(sw);
        Activity route = AppRobot.next(sw);
        assertTrue(route instanceof RouteSettingActivity);
        // the router and its password are those given before
        assertEquals("HomeWiFi", ((TextView) route.findViewById(R.id.wifi)).getText().toString());
        // Sends the router settings kept from quick configuration.
        route.findViewById(R.id.btn_route_set).performClick();
        AddRobot.waitMain(route);
        Activity config = AppRobot.next(route);
        AppRobot.idle(2);
        Device cam = DeviceHost.device(NEW_CAM);
        // The camera has left AP mode and come online on the router.
        assertTrue(cam.online && !cam.apMode);
        assertEquals("HomeWiFi", cam.wifiSsid);
        // the phone goes back to the router
        assertEquals("\"HomeWiFi\"", PhoneWifi.wifi().getConfiguredNetworks().get(PhoneWifi.wifi().getConfiguredNetworks().size() - 1).SSID);
        assertNotNull(Cloud.account("demo").device(NEW_CAM));
        // The password step comes next.
        assertEquals(SetDevPsdActivity.class.getName(), AppRobot.nextIntent(config).getComponent().getClassName());
    }

    @Test
    public void directConnectionToHotspotOpensLiveView() throws Exception {
        Activity sw = AddRobot.openAddWay(AppRobot.loginDemo(), R.id.add_by_direct_ap);
        joinHotspot(sw);
        Intent monitor = AppRobot.nextIntent(sw);
        assertEquals(MonitorActivity.class.getName(), monitor.getComponent().getClassName());
        // Live view gets the camera as its first device ID, plus the name of the screen it came
        // from.
        assertEquals(NEW_CAM, monitor.getStringArrayExtra("devIds")[0]);
        assertEquals("SwitchNetWorkActivity", monitor.getStringExtra("fromActivity"));
        // the camera is now a device of the phone, reached through its hotspot
        assertNotNull(DataCenter.Instance().GetDBDeviceInfo(NEW_CAM));
        assertEquals(3, DataCenter.Instance().getLoginSType(sw));
        // its live view plays
        AppRobot.start(MonitorActivity.class, monitor);
        AppRobot.idle(2);
        assertNotNull(MonitorActivityTest.live(NEW_CAM));
    }

    /** The user taps the hotspot in the scanned list; the phone joins it. */
    static void joinHotspot(Activity sw) throws InterruptedException {
        ListView list = (ListView) sw.findViewById(R.id.wifi_list);
        // The scan fills the list off the main thread; polls for up to about 20 s, idling each
        // round.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            AppRobot.idle(1);
        }
        // Checks that the hotspot appears somewhere in the list's text before choosing a row.
        assertTrue(AddRobot.texts(list).contains(HOTSPOT));
        // Taps row 0 if the list text starts with the hotspot, else row 1, so the hotspot must be
        // one of the first two rows.
        shadowOf(list).performItemClick(AddRobot.texts(list).startsWith(HOTSPOT) ? 0 : 1);
        // Waits without idling, up to about 20 s, until the phone has been told to enable a
        // network.
        for (int i = 0; i < 200 && shadowOf(PhoneWifi.wifi()).getLastEnabledNetwork() == null; i++) {
            Thread.sleep(100);
        }
        // Then reports the phone as on the hotspot at 2412 MHz, so the screen sees the join
        // complete.
        PhoneWifi.join(HOTSPOT, 2412);
        AppRobot.idle(2);
    }
}
