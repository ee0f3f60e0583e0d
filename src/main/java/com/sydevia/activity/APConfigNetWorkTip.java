package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

/**
 * Tips for network configuration through the device's hotspot (AP mode); next goes on to pick
 * the hotspot, then the router the device is to join.
 */
public class APConfigNetWorkTip extends BaseActivity {

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ap_config_tip);
        ((XTitleBar) findViewById(R.id.ap_config_tip_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        ListenButtons(new int[]{R.id.ap_config_next});
    }

    @Override
    public void OnClicked(int id) {
        if (id == R.id.ap_config_next) {
            Intent intent = new Intent(this, SwitchNetWorkActivity.class);
            intent.putExtra("fromActivity", APConfigNetWorkTip.class.getSimpleName());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }
}
