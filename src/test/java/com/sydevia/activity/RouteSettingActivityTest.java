/*
 * Checks the router-setting screen that picks the Wi-Fi a device should join: either the network
 * the phone is on or one picked from a scan, together with its password. PhoneWifi sets the
 * phone's current network, scan results and location switch before each step. Clicks drive the
 * screen, and the outcome is read from dialogs, toasts and the next started activity. Scans and
 * router lookups finish off the main thread, so waitToast and waitDialog poll with real sleeps
 * while idling the app.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xm.csee.AddRobot;
import com.xm.csee.AppRobot;
import com.xm.csee.PhoneWifi;
import com.xm.csee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RouteSettingActivityTest {

    @Before
    public void setUp() {
        AppRobot.reset();
    }

    @Test
    public void gpsOffOr5GHzOrRouterOutOfRangeStopsTheSetup() throws Exception {
        // Frequencies are in MHz: 5180 and 5745 lie in the 5 GHz band, while 2412, 2437 and 2462
        // lie in the 2.4 GHz band.
        PhoneWifi.join("Home5G", 5180);
        PhoneWifi.scan(PhoneWifi.network("Home5G", 5180));
        Activity route = AppRobot.start(RouteSettingActivity.class);
        assertEquals("Home5G", ((TextView) route.findViewById(R.id.wifi)).getText().toString());
        ((EditText) route.findViewById(R.id.wifi_psd)).setText("router-pass");

        // With location off, setup stops at the location dialog before any band check.
        PhoneWifi.gps(false);
        route.findViewById(R.id.btn_route_set).performClick();
        assertTrue(AddRobot.dialogTexts().contains("Please turn on location services to scan for Wi-Fi"));
        ShadowDialog.getLatestDialog().dismiss();
        PhoneWifi.gps(true);

        // With location on, the same 5 GHz router reaches the band check, which answers with a
        // toast.
        route.findViewById(R.id.btn_route_set).performClick();
        waitToast();
        assertEquals("The device supports only 2.4 GHz Wi-Fi", ShadowToast.getTextOfLatestToast());

        // Cleared so that waitToast waits for a new toast instead of returning at once on the old
        // one.
        ShadowToast.reset();
        // The scan now holds only another network, so the joined router is not found, the lookup
        // fails and no next screen opens.
        PhoneWifi.scan(PhoneWifi.network("Neighbour", 2412));
        route.findViewById(R.id.btn_route_set).performClick();
        waitToast();
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(route).peekNextStartedActivity());
    }

    @Test
    public void routerListLeavesOut5GHzAndEmptyScanAsksForLocation() throws Exception {
        Activity route = AppRobot.start(RouteSettingActivity.class);
        // the phone is on no Wi-Fi: the router is chosen from a scan
        assertEquals("Connect the phone to Wi-Fi", ((TextView) route.findViewById(R.id.wifi)).getText().toString());
        // The set button stays disabled until a router is chosen.
        assertTrue(!route.findViewById(R.id.btn_route_set).isEnabled());
        // An empty scan gives the same location dialog as location being off.
        PhoneWifi.scan();
        route.findViewById(R.id.wifi_drop).performClick();
        waitDialog();
        assertTrue(AddRobot.dialogTexts().contains("Please turn on location services to scan for Wi-Fi"));
        ShadowDialog.getLatestDialog().dismiss();

        PhoneWifi.scan(PhoneWifi.network("HomeWiFi", 2437), PhoneWifi.network("Home5G", 5745), PhoneWifi.network("Cafe", 2462));
        route.findViewById(R.id.wifi_drop).performClick();
        waitDialog();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.wifi_list);
        // Only the two 2.4 GHz networks are listed; the 5 GHz one is dropped.
        assertEquals(2, list.getAdapter().getCount());
        String shown = AddRobot.dialogTexts();
        assertTrue(shown, shown.contains("HomeWiFi") && shown.contains("Cafe") && !shown.contains("Home5G"));
        // Position 1 is the second listed row; with the 5 GHz network dropped, that is the third
        // network scanned.
        shadowOf(list).performItemClick(1);
        assertEquals("Cafe", ((TextView) route.findViewById(R.id.wifi)).getText().toString());
        assertTrue(route.findViewById(R.id.btn_route_set).isEnabled());
    }

    /** The router lookup runs off the main thread and posts its toast. */
    private static void waitToast() throws InterruptedException {
        // Polls at most 200 times at 100 ms, about 20 s, idling the app each round so the posted
        // toast can run; on timeout it returns quietly and the caller's assertion fails instead.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(100);
            AppRobot.idle(1);
        }
    }

    /** The Wi-Fi scan runs off the main thread (at least 2 s) under a loading dialog, then posts its dialog. */
    private static void waitDialog() throws InterruptedException {
        // Remembers the loading dialog so the loop can end once a different dialog becomes the
        // latest.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Same 20 s bound; stops as soon as the latest dialog is no longer the loading one.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == loading; i++) {
            Thread.sleep(100);
            AppRobot.idle(1);
        }
    }
}
