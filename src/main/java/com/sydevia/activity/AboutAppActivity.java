/*
 * Shows the app's label, read from the package manager, and the build's version name under the
 * translated "App_Version" caption; the title bar's left button closes the screen.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.utils.XUtils;
import com.ui.controls.XTitleBar;
import com.xm.csee.BuildConfig;
import com.xm.csee.R;

/**
 * The app's name and version.
 */
public class AboutAppActivity extends BaseActivity {

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about_app);
        ((XTitleBar) findViewById(R.id.about_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        SetTextView(R.id.about_app_name, XUtils.getAppName(this));
        // The caption and the version name are joined by one space.
        SetTextView(R.id.about_version, FunSDK.TS("App_Version") + " " + BuildConfig.VERSION_NAME);
    }

    /**
     * Nothing here is registered through ListenButtons, and FunSDK results are ignored.
     */
    @Override
    public void OnClicked(int id) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }
}
