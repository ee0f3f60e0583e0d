/*
 * Fills in the phone's current Wi-Fi name and its remembered password. On OK it saves the password
 * under that name and hands both to QuickConfigResultActivity in AP configuration mode. A
 * RESULT_OK from that screen closes this one too; device answers are ignored here.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.sydevia.activity.QuickConfigResultActivity;
import com.sydevia.utils.DeviceWifiManager;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

/**
 * Moves the current device to another router: the network (the phone's Wi-Fi at first) and its
 * password go to the device, which joins it (QuickConfigResultActivity in AP mode on the
 * current device).
 */
public class DevNetWorkSettingActivity extends BaseActivity {
    private static final int REQUEST_CONFIG = 1;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.devset_network_setting);
        ((XTitleBar) findViewById(R.id.net_setting_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        String ssid = XUtils.initSSID(DeviceWifiManager.getInstance(this).getSSID());
        // When DeviceWifiManager.isXMDeviceWifi accepts the SSID, both fields are left empty to be
        // typed in by hand.
        if (!DeviceWifiManager.isXMDeviceWifi(ssid)) {
            SetEditText(R.id.net_setting_ssid, ssid);
            SetEditText(R.id.net_setting_pwd, SPUtil.getInstance(this).getSettingParam("wifi_pwd_" + ssid, ""));
        }
        ListenButtons(new int[]{R.id.net_setting_ok});
    }

    @Override
    public void OnClicked(int id) {
        if (id != R.id.net_setting_ok) {
            return;
        }
        String ssid = GetEditText(R.id.net_setting_ssid);
        // An empty name stops here with a toast; an empty password is allowed and is stored as it
        // is.
        if (XUtils.isEmpty(ssid)) {
            Toast.makeText(this, FunSDK.TS("Network_Error"), Toast.LENGTH_SHORT).show();
            return;
        }
        String pwd = GetEditText(R.id.net_setting_pwd);
        // The password is stored before the attempt, keyed by SSID, so it is prefilled next time
        // even if configuration fails.
        SPUtil.getInstance(this).setSettingParam("wifi_pwd_" + ssid, pwd);
        Intent intent = new Intent(this, QuickConfigResultActivity.class);
        intent.putExtra("WifiName", ssid);
        intent.putExtra("password", pwd);
        intent.putExtra("AP_CONFIG_NETWORK_MODE", true);
        intent.putExtra("linkDeviceByAP", false);
        intent.putExtra("fromActivity", DevNetWorkSettingActivity.class.getSimpleName());
        startActivityForResult(intent, REQUEST_CONFIG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK under REQUEST_CONFIG closes this screen; a cancel returns here with the
        // fields kept.
        if (requestCode == REQUEST_CONFIG && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }
}
