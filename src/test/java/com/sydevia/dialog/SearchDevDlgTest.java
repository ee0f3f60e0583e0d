/*
 * Tests adding a camera found by LAN search while logged in as guest. setUp calls
 * AddRobot.atHome(false) in place of AppRobot.reset. addBulletByLanSearch opens the add screen,
 * runs the search, checks the listed devices and clicks the bullet camera's row. The first test
 * checks the camera joins the guest's cloud list, gets the phone's time zone and clock, and is
 * sent the phone's Wi-Fi; the second checks that a 5 GHz network and an empty scan are both
 * refused, leaving the camera on OldRouter.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.sim.Cloud;
import com.lib.sim.Device;
import com.lib.sim.DeviceHost;
import com.sydevia.MainActivity;
import com.xm.csee.AddRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.PhoneWifi;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The LAN search, offered by the add-device screen (AddDeviceActivity). */
@RunWith(RobolectricTestRunner.class)
public class SearchDevDlgTest {
    private static final String BULLET = "1a2b3c4d5e6f0006";

    @Before
    public void setUp() {
        AddRobot.atHome(false);
    }

    /** Add device → search the local network; taps the bullet camera in the list. Returns the add screen. */
    private static Activity addBulletByLanSearch(MainActivity main) {
        Activity add = AddRobot.openAdd(main);
        add.findViewById(R.id.add_by_lan_search).performClick();
        AppRobot.idle(2);
        ListView list = (ListView) AddRobot.dialogWith(R.id.search_dev_list).findViewById(R.id.search_dev_list);
        String shown = AddRobot.texts(list);
        // The listed text doubles as the failure message, so a failed check shows what the search
        // found.
        assertTrue(shown, shown.contains("bullet_0006|" + BULLET + "|192.168.1.106") && shown.contains("Hall Fisheye"));
        // Rows are matched by serial, not position; getChildAt covers only laid-out rows, so the
        // bullet camera's row must be on screen.
        for (int i = 0; i < list.getCount(); i++) {
            if (AddRobot.texts(list.getChildAt(i)).contains(BULLET)) {
                shadowOf(list).performItemClick(i);
            }
        }
        AppRobot.idle(2);
        return add;
    }

    @Test
    public void lanDeviceIsAddedWithTimeAndPointedAtThePhonesWifi() {
        Activity add = addBulletByLanSearch(AppRobot.login("guest", "guest1234"));
        assertNotNull(Cloud.account("guest").device(BULLET));
        Device bullet = DeviceHost.device(BULLET);
        // ZONE_OFFSET is in milliseconds, so dividing by 3600000 gives whole hours; the camera
        // stores minutes west, so a zone of UTC+8 gives -480.
        int hours = Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 3600000;
        assertEquals(-hours * 60, bullet.timeZoneMinutesWest);
        // The camera's clock was set within 5 seconds of the phone's.
        assertTrue(Math.abs(bullet.clockOffsetMs) < 5000);
        // the bullet camera is still on another router: it is offered the phone's
        Dialog wifiDlg = AddRobot.dialogWith(R.id.wifi_config);
        // The bullet camera is offered the network the phone is on, HomeWiFi.
        assertTrue(AddRobot.texts(wifiDlg.getWindow().getDecorView()).contains("HomeWiFi"));
        ((EditText) wifiDlg.findViewById(R.id.wifi_psd)).setText("router-pass");
        wifiDlg.findViewById(R.id.wifi_config).performClick();
        AppRobot.idle(2);
        // NetWork.Wifi is parsed as one object; SSID and Keys hold the network and the password
        // typed above.
        JSONObject wifi = JSON.parseObject(DeviceHost.config(BULLET, "NetWork.Wifi"));
        assertEquals("HomeWiFi", wifi.getString("SSID"));
        assertEquals("router-pass", wifi.getString("Keys"));
        // After the Wi-Fi is sent, the add screen goes on to MainActivity.
        assertEquals(MainActivity.class.getName(), AppRobot.nextIntent(add).getComponent().getClassName());
    }

    @Test
    public void fiveGigahertzOrUnscannedWifiIsNotSentToTheDevice() {
        // The phone joins and scans only a 5180 MHz network, so the first send is refused with the
        // 2.4 GHz toast.
        PhoneWifi.join("Home5G", 5180);
        PhoneWifi.scan(PhoneWifi.network("Home5G", 5180));
        Activity add = addBulletByLanSearch(AppRobot.login("guest", "guest1234"));
        AddRobot.dialogWith(R.id.wifi_config).findViewById(R.id.wifi_config).performClick();
        assertEquals("The device supports only 2.4 GHz Wi-Fi", ShadowToast.getTextOfLatestToast());
        // With an empty scan the same button shows the location toast instead.
        PhoneWifi.scan();
        AddRobot.dialogWith(R.id.wifi_config).findViewById(R.id.wifi_config).performClick();
        assertEquals("Please turn on location services", ShadowToast.getTextOfLatestToast());
        AppRobot.idle(2);
        // The camera keeps OldRouter and the add screen starts nothing.
        assertEquals("OldRouter", JSON.parseObject(DeviceHost.config(BULLET, "NetWork.Wifi")).getString("SSID"));
        assertNull(AppRobot.nextIntent(add));
    }
}
