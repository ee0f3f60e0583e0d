package com.sydevia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.sydevia.xinterface.WifiStateListener;

/**
 * Moves the phone from the home router to a device's hotspot and back. The router the phone was
 * on is remembered when RouterToDevAP runs and rejoined by DevAPToRouter. While a listener is set,
 * Wi-Fi state changes are passed on to it.
 */
public class APAutomaticSwitch {
    /** How long RouterToDevAP(ssid, true) waits for the hotspot connection. */
    private static final int CONNECT_TIMEOUT_MS = 20 * 1000;
    private static final int CONNECT_POLL_MS = 500;

    private Context mContext;
    private DeviceWifiManager mWifiManager;
    private WifiStateListener mWifiStateListener;
    private BroadcastReceiver mReceiver;
    // SSID of the router the phone left for the device hotspot; null when none.
    private String mRouterSSID;
    // SSID of the device hotspot joined by RouterToDevAP.
    private String mDevAPSSID;

    public APAutomaticSwitch(Context context, DeviceWifiManager wifiManager) {
        mContext = context.getApplicationContext();
        mWifiManager = wifiManager;
    }

    /**
     * Joins the device hotspot ssid (an open network). The current router is remembered first,
     * unless the phone is already on a device hotspot. With bWaitConnected false it returns at once
     * with the new network id (> 0), and the connection is reported through the listener; with
     * true it blocks until the phone is on ssid and returns 1, or 0 on time-out. A value below 0
     * means the system refused the network. Call it off the main thread.
     */
    public int RouterToDevAP(String ssid, boolean bWaitConnected) {
        String current = mWifiManager.getSSID();
        if (current.length() > 0 && !DeviceWifiManager.isXMDeviceWifi(current)) {
            mRouterSSID = current;
        }
        if (!mWifiManager.isWiFiEnabled()) {
            mWifiManager.openWifi();
        }
        mDevAPSSID = DeviceWifiManager.trimSSID(ssid);
        int netId = mWifiManager.addNetwork(mWifiManager.createWifiInfo(mDevAPSSID, ""));
        if (netId < 0) {
            return -1;
        }
        if (!bWaitConnected) {
            // A network id of 0 is valid, so success is always reported as a positive value.
            return netId + 1;
        }
        for (int waited = 0; waited < CONNECT_TIMEOUT_MS; waited += CONNECT_POLL_MS) {
            if (mDevAPSSID.equals(mWifiManager.getSSID())) {
                return 1;
            }
            try {
                Thread.sleep(CONNECT_POLL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return mDevAPSSID.equals(mWifiManager.getSSID()) ? 1 : 0;
    }

    /**
     * Leaves the device hotspot: its saved configuration is forgotten and the remembered router
     * is rejoined. Does nothing when RouterToDevAP never ran.
     */
    public void DevAPToRouter() {
        if (mDevAPSSID != null) {
            mWifiManager.removeNetwork(mDevAPSSID);
            mDevAPSSID = null;
        }
        if (mRouterSSID != null) {
            mWifiManager.connectConfiguredNetwork(mRouterSSID);
            mRouterSSID = null;
        }
    }

    /**
     * Reports Wi-Fi changes to the listener: onNetWorkState(state, network type, SSID as the
     * system gives it, in quotes) and onIsWiFiAvailable(connected to Wi-Fi). The state passed is
     * the network's current DetailedState. The sticky broadcast makes the current state arrive
     * once right after registering.
     */
    public void setWifiStateListener(WifiStateListener listener) {
        mWifiStateListener = listener;
        if (mReceiver == null && listener != null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onNetworkIntent(intent);
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    private void onNetworkIntent(Intent intent) {
        WifiStateListener listener = mWifiStateListener;
        if (listener == null) {
            return;
        }
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info == null) {
            return;
        }
        String ssid = "";
        WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
        if (wifiInfo == null) {
            wifiInfo = mWifiManager.getWifiInfo();
        }
        if (wifiInfo != null && wifiInfo.getSSID() != null) {
            ssid = wifiInfo.getSSID();
        }
        // Listeners strip the first and last character, so the name always travels in quotes.
        if (ssid.length() < 2 || !ssid.startsWith("\"") || !ssid.endsWith("\"")) {
            ssid = "\"" + DeviceWifiManager.trimSSID(ssid) + "\"";
        }
        int type = info.getType() < 0 ? ConnectivityManager.TYPE_WIFI : info.getType();
        listener.onNetWorkState(info.getDetailedState(), type, ssid);
        listener.onIsWiFiAvailable(info.isConnected());
    }

    /** Stops listening; the switch is not used after this. */
    public void onRelease() {
        mWifiStateListener = null;
        if (mReceiver != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
            mReceiver = null;
        }
    }
}
