/*
 * Base for pages that work with a device's Wi-Fi hotspot. On create it takes the shared
 * DeviceWifiManager, asks the subclass once whether the device should be switched from hotspot
 * back to its router, and builds an APAutomaticSwitch around that manager. Subclasses register for
 * network-state callbacks through initWifiStateListener and reach the switch through getAPSwitch.
 * On destroy the switch may first move the device to its router, then is released and dropped.
 */
package com.mobile.base;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.mobile.main.DataCenter;
import com.sydevia.utils.APAutomaticSwitch;
import com.sydevia.utils.DeviceWifiManager;
import com.sydevia.xinterface.WifiStateListener;

/***  默认连接AP热点模式 */
public abstract class APBaseActivity extends BaseActivity implements WifiStateListener {

    /**
     * Read from isDevAPToRouter only during MyOnCreate, so later changes in the subclass answer
     * are not seen by onDestroy.
     */
    private boolean mbDevAPToRouter = false;

    // AP自动切换
    private APAutomaticSwitch mAPAutoSwitch;

    protected DeviceWifiManager mDevWifiManager;

    public APBaseActivity() {
    }

    public abstract boolean isDevAPToRouter();

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        mDevWifiManager = DeviceWifiManager.getInstance(getApplicationContext());

        mbDevAPToRouter = isDevAPToRouter();

        initAPAutoSwitch();
    }

    @Override
    public void OnClicked(int id) {

    }

    private void initAPAutoSwitch() {
        if (mDevWifiManager != null) {
            mAPAutoSwitch = new APAutomaticSwitch(APBaseActivity.this, mDevWifiManager);
        }
    }


    /**
     * API设备与分配给他的AP连接状态监听者 <br>
     * 刷新API的时候，调用此接口监听AP连接状态
     */
    protected void initWifiStateListener() {
        if (mAPAutoSwitch != null) {
            mAPAutoSwitch.setWifiStateListener(this);
        }
    }

    /**
     * 获取 APSwitch
     */
    public APAutomaticSwitch getAPSwitch() {
        // Builds the switch lazily if it was never made or was already released; it stays null
        // while mDevWifiManager is null.
        if (mAPAutoSwitch == null) {
            initAPAutoSwitch();
        }
        return mAPAutoSwitch;
    }

    protected boolean isAPSwitchEnable() {
        synchronized (this) {
            return mAPAutoSwitch != null;
        }
    }

    protected DeviceWifiManager getWiFiManager() {
        // Falls back to the shared instance when called before MyOnCreate has set the field.
        return mDevWifiManager == null ? DeviceWifiManager.getInstance(getApplicationContext()) : mDevWifiManager;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (mAPAutoSwitch != null) {
            // The router hand-off runs before onRelease, and the current device SSID in DataCenter
            // is cleared with it.
            if(mbDevAPToRouter) {
                mAPAutoSwitch.DevAPToRouter();
                DataCenter.Instance().setCurDevSSID(null);
            }
            mAPAutoSwitch.onRelease();
            // Set to null so later calls to isAPSwitchEnable report false and getAPSwitch rebuilds
            // the switch.
            mAPAutoSwitch = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onNetWorkChange(NetworkInfo.DetailedState state, int what, String ssid) {
    }
}
