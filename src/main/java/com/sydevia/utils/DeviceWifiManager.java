package com.sydevia.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.mobile.utils.XUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The phone's Wi-Fi as the add-device and AP-mode screens need it: the current network, scanning,
 * joining a network, and recognising a device's own hotspot by its SSID.
 * <p>
 * Device hotspots are named "<type prefix><id>", e.g. "robot_1a2b3c" or "doorbell_0042"; the
 * prefix (case ignored) gives the device type the app uses for a device reached that way, see
 * {@link #AP_PREFIXES}. Any other SSID is an ordinary router.
 */
public class DeviceWifiManager {
    /** Hotspot SSID prefixes of the devices and the device type each one stands for. */
    static final Object[][] AP_PREFIXES = {
            {"ipc_", 0},         // plain camera (DEV_MONITOR)
            {"beye_", 5},        // baby eye
            {"robot_", 7},       // pan/tilt robot
            {"feye_", 9},        // fly eye
            {"fbulb_", 10},      // fish-eye bulb
            {"fisheye_", 17},    // fish-eye camera (DEV_FISH_FUN)
            {"ufo_", 20},        // DEV_UFO
            {"doorbell_", 21},   // door bell (DEV_IDR)
            {"bullet_", 22},     // bullet camera (DEV_BULLET)
            {"drum_", 23},       // DEV_DRUM
            {"camera_", 24},     // DEV_CAMERA
            {"peephole_", 26},   // DEV_PEEPHOLE
    };

    private static DeviceWifiManager sInstance;

    private final Context mApp;
    private final WifiManager mWifiManager;
    // Raw result count of the last scan, before empty and repeated names are dropped.
    private int mLastScanCount;

    private DeviceWifiManager(Context context) {
        mApp = context.getApplicationContext();
        mWifiManager = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
    }

    /** One per application (a new application, as a test host makes, gets its own). */
    public static synchronized DeviceWifiManager getInstance(Context context) {
        if (sInstance == null || sInstance.mApp != context.getApplicationContext()) {
            sInstance = new DeviceWifiManager(context);
        }
        return sInstance;
    }

    /** SSID of the connected network without the quotes, or "" when not on Wi-Fi. */
    public String getSSID() {
        WifiInfo info = getWifiInfo();
        if (info == null) {
            return "";
        }
        return trimSSID(info.getSSID());
    }

    /** BSSID of the connected access point, or null when not connected. */
    public String getBSSID() {
        WifiInfo info = getWifiInfo();
        return info == null ? null : info.getBSSID();
    }

    public WifiInfo getWifiInfo() {
        return mWifiManager == null ? null : mWifiManager.getConnectionInfo();
    }

    public DhcpInfo getDhcpInfo() {
        return mWifiManager == null ? null : mWifiManager.getDhcpInfo();
    }

    public boolean isWiFiEnabled() {
        return mWifiManager != null && mWifiManager.isWifiEnabled();
    }

    /** Switches Wi-Fi on when it is off. */
    public void openWifi() {
        if (mWifiManager != null && !mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Starts a scan up to times times, waiting waitMs after each, and stops as soon as results
     * are there. Blocks the calling thread: call it off the main thread.
     */
    public void startScan(int times, int waitMs) {
        if (mWifiManager == null) {
            return;
        }
        for (int i = 0; i < Math.max(1, times); i++) {
            mWifiManager.startScan();
            if (waitMs > 0) {
                try {
                    Thread.sleep(waitMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            List<ScanResult> results = mWifiManager.getScanResults();
            if (results != null && !results.isEmpty()) {
                break;
            }
        }
    }

    /**
     * Networks of the last scan, one entry per SSID (the strongest), hidden networks left out.
     * The list is an ArrayList the caller may keep.
     */
    public List<ScanResult> getWifiList() {
        ArrayList<ScanResult> list = new ArrayList<>();
        List<ScanResult> results = mWifiManager == null ? null : mWifiManager.getScanResults();
        mLastScanCount = results == null ? 0 : results.size();
        if (results == null) {
            return list;
        }
        for (ScanResult result : results) {
            if (result == null || result.SSID == null || result.SSID.length() == 0) {
                continue;
            }
            int found = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).SSID.equals(result.SSID)) {
                    found = i;
                    break;
                }
            }
            if (found < 0) {
                list.add(result);
            } else if (result.level > list.get(found).level) {
                list.set(found, result);
            }
        }
        return list;
    }

    /** How many results the last scan read by getWifiList returned, before filtering. */
    public int getWifiNumber() {
        return mLastScanCount;
    }

    /**
     * The scan result of the named network (quotes ignored). When the last scan does not have it,
     * one more scan is made. Null when the network is not in range.
     */
    public ScanResult getCurScanResult(String ssid) {
        ScanResult result = findScanResult(ssid);
        if (result == null) {
            startScan(1, 2000);
            result = findScanResult(ssid);
        }
        return result;
    }

    private ScanResult findScanResult(String ssid) {
        String name = trimSSID(ssid);
        if (mWifiManager == null || name.length() == 0) {
            return null;
        }
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results == null) {
            return null;
        }
        ScanResult best = null;
        for (ScanResult result : results) {
            if (result != null && name.equals(result.SSID)
                    && (best == null || result.level > best.level)) {
                best = result;
            }
        }
        return best;
    }

    /**
     * A network configuration for joining ssid: open when the password is empty, WEP when the
     * scanned network uses WEP, WPA/WPA2 otherwise.
     */
    public WifiConfiguration createWifiInfo(String ssid, String password) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + trimSSID(ssid) + "\"";
        ScanResult scan = findScanResult(ssid);
        String caps = scan == null || scan.capabilities == null ? "" : scan.capabilities;
        if (password == null || password.length() == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (caps.contains("WEP")) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        }
        return config;
    }

    /**
     * Saves the configuration, replacing an older one of the same SSID, and connects to it.
     * Returns the network id, or -1 when the system refused it.
     */
    public int addNetwork(WifiConfiguration config) {
        if (mWifiManager == null || config == null) {
            return -1;
        }
        removeNetwork(config.SSID);
        int netId = mWifiManager.addNetwork(config);
        if (netId >= 0) {
            mWifiManager.enableNetwork(netId, true);
            mWifiManager.reconnect();
        }
        return netId;
    }

    /** Network id of the saved configuration of ssid (quotes ignored), or -1. */
    public int getConfiguredNetworkId(String ssid) {
        if (mWifiManager == null) {
            return -1;
        }
        String name = trimSSID(ssid);
        List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (WifiConfiguration c : configs) {
                if (c != null && name.equals(trimSSID(c.SSID))) {
                    return c.networkId;
                }
            }
        }
        return -1;
    }

    /** Connects to an already saved network; false when it is not saved. */
    public boolean connectConfiguredNetwork(String ssid) {
        int netId = getConfiguredNetworkId(ssid);
        if (netId < 0) {
            return false;
        }
        boolean ok = mWifiManager.enableNetwork(netId, true);
        mWifiManager.reconnect();
        return ok;
    }

    /** Forgets the saved configuration of ssid, if any. */
    public void removeNetwork(String ssid) {
        int netId = getConfiguredNetworkId(ssid);
        if (netId >= 0) {
            mWifiManager.removeNetwork(netId);
        }
    }

    /** True when ssid (quotes ignored) is a device's own hotspot, see AP_PREFIXES. */
    public static boolean isXMDeviceWifi(String ssid) {
        return findPrefix(ssid) >= 0;
    }

    /**
     * Device type of the device whose hotspot is ssid, from its SSID prefix; 0 (plain camera)
     * when the SSID is no device hotspot.
     */
    public static int getXMDeviceAPType(String ssid) {
        int index = findPrefix(ssid);
        return index < 0 ? 0 : (Integer) AP_PREFIXES[index][1];
    }

    /** Null-safe, case-insensitive startsWith. */
    public static boolean isStartsWith(String str, String prefix) {
        if (str == null || prefix == null) {
            return false;
        }
        return str.toLowerCase(Locale.ENGLISH).startsWith(prefix.toLowerCase(Locale.ENGLISH));
    }

    private static int findPrefix(String ssid) {
        String name = trimSSID(ssid);
        for (int i = 0; i < AP_PREFIXES.length; i++) {
            String prefix = (String) AP_PREFIXES[i][0];
            // The prefix alone is no device name: an id must follow it.
            if (name.length() > prefix.length() && isStartsWith(name, prefix)) {
                return i;
            }
        }
        return -1;
    }

    /** Drops the quotes Android puts around an SSID; "<unknown ssid>" and null give "". */
    static String trimSSID(String ssid) {
        return XUtils.initSSID(ssid);
    }
}
