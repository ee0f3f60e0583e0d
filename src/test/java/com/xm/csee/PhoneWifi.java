package com.xm.csee;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper that plays the phone's Wi-Fi and location switch (Robolectric's shadows of WifiManager
 * and LocationManager): the network the phone is on, what a scan finds, GPS on or off.
 */
public final class PhoneWifi {

    private PhoneWifi() {
    }

    public static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** A network in range: WPA2 on 2437 MHz (2.4 GHz) or the frequency given. */
    public static ScanResult network(String ssid, int frequency) {
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:" + Integer.toHexString(ssid.length() + 16),
                "[WPA2-PSK-CCMP][ESS]", -50, frequency);
    }

    /** What the next scans find. */
    public static void scan(ScanResult... found) {
        shadowOf(wifi()).setScanResults(Arrays.asList(found));
    }

    /** The phone is on ssid (192.168.1.50 from DHCP, router .1); the system tells the apps. */
    public static void join(String ssid, int frequency) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:01:01");
        shadowOf(info).setMacAddress("02:00:00:00:00:50");
        shadowOf(info).setFrequency(frequency);
        try {
            shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 50}));
        } catch (UnknownHostException e) {
            throw new AssertionError(e);
        }
        shadowOf(wifi()).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x3201A8C0;
        dhcp.gateway = 0x0101A8C0;
        dhcp.netmask = 0x00FFFFFF;
        dhcp.dns1 = 0x0101A8C0;
        shadowOf(wifi()).setDhcpInfo(dhcp);
        NetworkInfo net = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(net);
        Intent state = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        state.putExtra(WifiManager.EXTRA_NETWORK_INFO, net);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(state);
    }

    /** The location switch (GPS provider). */
    public static void gps(boolean on) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }
}
