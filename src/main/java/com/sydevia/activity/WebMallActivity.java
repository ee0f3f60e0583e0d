/*
 * Shows the shop at setting "mall_web_url", or else MALL_URL, through HelpWebActivity.openPage
 * under the "Web_Mall" title.
 */
package com.sydevia.activity;

import android.os.Bundle;

import com.mobile.base.WebBaseActivity;
import com.mobile.utils.SPUtil;

/**
 * The vendor's web shop (setting "mall_web_url" points elsewhere).
 */
public class WebMallActivity extends WebBaseActivity {
    public static final String MALL_URL = "http://m.shop.example";

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(com.xm.csee.R.layout.activity_web_page);
        super.MyOnCreate(savedInstanceState);
        HelpWebActivity.openPage(this, mWebView, "Web_Mall", SPUtil.getInstance(this).getSettingParam("mall_web_url", MALL_URL));
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history before leaving, as the title bar's button does.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
