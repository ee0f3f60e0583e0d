package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.sydevia.dialog.SearchDevDlg;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

/**
 * The ways to add a device: quick Wi-Fi configuration (with its QR code and AP fallbacks), by
 * serial number or share code, by joining the device's own hotspot and viewing it directly, or by
 * searching the phone's network (SearchDevDlg).
 */
public class AddDeviceActivity extends BaseActivity {

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_device);
        ((XTitleBar) findViewById(R.id.add_device_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        ListenButtons(new int[]{R.id.add_by_quick_config, R.id.add_by_sn, R.id.add_by_direct_ap, R.id.add_by_lan_search});
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.add_by_quick_config:
                openActivity(RouteRemindActivity.class);
                break;
            case R.id.add_by_sn:
                openActivity(SnAddDevActivity.class);
                break;
            case R.id.add_by_direct_ap:
                // With no "fromActivity" the hotspot is used to log in and view the device.
                openActivity(SwitchNetWorkActivity.class);
                break;
            case R.id.add_by_lan_search:
                new SearchDevDlg(this).show();
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }
}
