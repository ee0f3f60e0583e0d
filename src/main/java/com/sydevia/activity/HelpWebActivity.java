/*
 * Opens the help page in the shared web layout, at the address in setting "help_web_url" or else
 * HELP_URL. openPage, which WebMallActivity uses as well, sets the title, wires back handling and
 * starts loading.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobile.base.WebBaseActivity;
import com.mobile.utils.SPUtil;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

/**
 * The app's help pages (setting "help_web_url" points elsewhere).
 */
public class HelpWebActivity extends WebBaseActivity {
    public static final String HELP_URL = "http://www.company.example/help";

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web_page);
        // The layout is set before super.MyOnCreate, and mWebView is used only after that call.
        super.MyOnCreate(savedInstanceState);
        openPage(this, mWebView, "Help_Title", SPUtil.getInstance(this).getSettingParam("help_web_url", HELP_URL));
    }

    /** Shows url in the page's WebView under the title key; back goes back in the page first. */
    static void openPage(final WebBaseActivity activity, final WebView webView, String titleKey, String url) {
        XTitleBar title = (XTitleBar) activity.findViewById(R.id.web_title);
        title.setTitleText(com.lib.FunSDK.TS(titleKey));
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // The title's back button and the system back key behave alike: page history
                // first, then the screen closes.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    activity.finish();
                }
            }
        });
        // JavaScript is turned on, and a plain WebViewClient keeps link taps inside this WebView
        // instead of handing them to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
