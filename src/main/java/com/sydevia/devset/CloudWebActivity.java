/*
 * Shows the current device's cloud-storage page in a web view, with a one-line status above it
 * built from the device's capability answer for "xmc.service". The page URL is the stored
 * "cloud_web_url" setting, or CLOUD_URL when none is stored, with the device serial appended as
 * the sn query parameter. The status line stays hidden until SysAbilityManager calls back.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.base.WebBaseActivity;
import com.mobile.utils.SPUtil;
import com.sydevia.manager.SysAbilityManager;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

import java.util.Map;

/**
 * Cloud storage of the current device: its state as the server tells it ("xmc.service") above
 * the cloud page (setting "cloud_web_url" points elsewhere). Nothing can be bought here; the
 * state stays what the server says.
 */
public class CloudWebActivity extends WebBaseActivity {
    public static final String CLOUD_URL = "https://cloudstorage.vendor.example/index.do";

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // The layout is set first so the views looked up below exist.
        setContentView(R.layout.activity_web_page);
        super.MyOnCreate(savedInstanceState);
        XTitleBar title = (XTitleBar) findViewById(R.id.web_title);
        title.setTitleText(FunSDK.TS("Cloud_Storage"));
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        final TextView state = (TextView) findViewById(R.id.web_state);
        SysAbilityManager.getInstance().isSupports(GetCurDevId(), true,
                new SysAbilityManager.OnSysAbilityResultLisener<Map<String, Boolean>>() {
                    @Override
                    public void onSupportResult(Map<String, Boolean> result) {
                        String text;
                        // The checks run in order, so a normal service wins over an enabled one:
                        // with normal false and enable true, the out-of-date text shows.
                        // Boolean.TRUE.equals makes a missing key count as false, so an empty map
                        // gives the not-opened text.
                        if (Boolean.TRUE.equals(result.get("xmc.service.normal"))) {
                            text = FunSDK.TS("in_normal_use");
                        } else if (Boolean.TRUE.equals(result.get("xmc.service.enable"))) {
                            text = FunSDK.TS("out_of_date");
                        } else {
                            text = FunSDK.TS("not_opened");
                        }
                        state.setText(FunSDK.TS("Cloud_Storage") + ": " + text);
                        state.setVisibility(View.VISIBLE);
                    }
                }, "xmc.service");
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Example: with no stored setting and serial S, the page loaded is CLOUD_URL + "?sn=S".
        mWebView.loadUrl(SPUtil.getInstance(this).getSettingParam("cloud_web_url", CLOUD_URL) + "?sn=" + GetCurDevId());
    }
}
