/*
 * Collects the Wi-Fi password for an SSID chosen earlier and, once location permission is granted,
 * hands SSID, password and device serial on to WifiConfigResultActivity. startActivity packs SSID
 * and serial into intent extras, and initWifi reads them back and pre-fills the password stored in
 * SPUtil for that SSID. Tapping the config button asks for ACCESS_FINE_LOCATION, and only
 * permissionGranted continues, by calling startSearch. startSearch refuses a network whose
 * frequency falls inside the 4900–5900 MHz window; otherwise it saves the typed password, starts
 * the result screen and closes this one.
 */
package com.sydevia.devset.wificonnection;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BasePermissionActivity;
import com.mobile.utils.SPUtil;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.DeviceWifiManager;

public class WifiConfigActivity extends BasePermissionActivity {
    @BindView(R.id.wifi)
    TextView mTxtWifi;
    @BindView(R.id.wifi_psd)
    EditText mEtWifiPsd;
    @BindView(R.id.psd_show)
    ButtonCheck mBcPsdShow;
    @BindView(R.id.route_title)
    XTitleBar mTitle;
    @BindView(R.id.btn_route_set)
    BtnColorBK mBtnWifiConfig;
    @BindView(R.id.connect_que)
    TextView mConnectQue;
    @BindView(R.id.wifi_drop)
    ImageView mImgWifiDrop;
    private String mWifiSsid;
    private String mDevSN;
    private String mWifiPwd;

    /**
     * The extra keys written here must match the ones read in initWifi, or the SSID and serial
     * arrive as null.
     */
    public static void startActivity(Activity activity, String wifiSsid, String devSN) {
        Intent intent = new Intent(activity, WifiConfigActivity.class);
        intent.putExtra("WIFI_SSID", wifiSsid);
        intent.putExtra("current_sn", devSN);
        activity.startActivity(intent);
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_route_set);
        // Binding must follow setContentView so the views exist, and must precede initWifi, which
        // uses every bound field.
        ButterKnife.bind(this);
        initWifi();
    }

    @Override
    public void OnClicked(int v) {
        switch (v) {
            case R.id.btn_route_set:
                // The outcome arrives through permissionGranted or permissionForbidden, and only a
                // grant moves on to startSearch.
                checkPermission(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"), Manifest.permission.ACCESS_FINE_LOCATION);
                break;
        }
    }

    private void initWifi() {
        playSound(R.raw.input_psd, FunSDK.TS("input_psd_en"), "");

        mWifiSsid = getIntent().getStringExtra("WIFI_SSID");
        mDevSN = getIntent().getStringExtra("current_sn");

        // The key is per SSID, so an SSID of "Home" reads "wifi_pwd_Home"; with nothing stored,
        // the given default is used.
        mWifiPwd = SPUtil.getInstance(this).getSettingParam("wifi_pwd_" + mWifiSsid, "");

        mTitle.setTitleText(FunSDK.TS("device_search_config"));
        mTxtWifi.setText(mWifiSsid);
        mEtWifiPsd.setText(mWifiPwd);
        mConnectQue.setVisibility(View.GONE);
        mImgWifiDrop.setVisibility(View.GONE);
        // Clicks go to OnClicked with the view id, which the switch there matches against
        // btn_route_set.
        mBtnWifiConfig.setOnClickListener(this);
        //设置密码显示
        mBcPsdShow.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
                SetShowPsd(R.id.wifi_psd);
                return true;
            }
        });
        //标题栏
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
    }

    private void startSearch() {
        // 判断Wifi热点频段
        int freq = -1;
        // On API 21+ the frequency comes from the current connection; before that from the scan
        // result matching the SSID, and if none matches freq stays -1.
        if(Build.VERSION.SDK_INT >= 21) {
            freq = DeviceWifiManager.getInstance(this).getWifiInfo().getFrequency();
        }
        else {
            ScanResult curScanResult = DeviceWifiManager.getInstance(this).getCurScanResult(mWifiSsid);
            if(curScanResult != null) {
                freq = curScanResult.frequency;
            }
        }

        // Both bounds are exclusive: 5180 is refused, while 2437 or -1 falls through and
        // configuration proceeds.
        if((freq > 4900 && freq < 5900)) {
            Toast.makeText(this, FunSDK.TS("Frequency_support"), Toast.LENGTH_SHORT).show();
        }else {
            // The password is read from the field at this moment, so edits made after the pre-fill
            // are what get saved and sent.
            mWifiPwd = mEtWifiPsd.getText().toString();
            SPUtil.getInstance(this).setSettingParam("wifi_pwd_" + mWifiSsid, mWifiPwd);
            WifiConfigResultActivity.startActivity(this, mDevSN, mWifiSsid, mWifiPwd);
            // Finishing here means going back from the result screen skips this one.
            finish();
        }

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // SDK messages are ignored on this screen.
        return 0;
    }

    @Override
    protected void permissionResult(boolean isSuccess, Permission permission) {
    }

    @Override
    protected void permissionGranted(Permission permission) {
        startSearch();
    }

    /**
     * A denied permission leaves the screen as it is, with no message or retry.
     */
    @Override
    protected void permissionForbidden(Permission permission) {

    }
}
