/*
 * Forces a network mode choice when a page resumes. onCreate reads the current Wi-Fi SSID once,
 * and each onResume passes the subclass whether that SSID belongs to a device hotspot.
 */
package com.mobile.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.sydevia.utils.DeviceWifiManager;

/**
 * 强制设备连接指定网络模式
 */
public abstract class BaseNetWorkModeActivity extends FragmentActivity {

    protected DeviceWifiManager wifiManager;
    protected String wifiName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wifiManager = DeviceWifiManager.getInstance(this);
        wifiName = wifiManager.getSSID();
    }

    @Override
    protected void onResume() {
        // Uses the SSID from onCreate, so a network change while the page is paused is not seen
        // here.
        initLoginMode(DeviceWifiManager.isXMDeviceWifi(wifiName));
        super.onResume();
    }

    protected abstract boolean initLoginMode(boolean isAPMode);
}
