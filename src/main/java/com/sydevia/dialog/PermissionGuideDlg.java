/*
 * Shows a permission guide web page in a dialog fragment and reports the user's choice through a
 * one-method listener. onCreate sets a titleless style and posts a wait indicator to the main
 * thread. onCreateView configures a WebView, wires the confirm and cancel buttons, localizes text
 * and loads a guide URL built from the device language and ROM type. A button click reports true
 * or false and dismisses. resultReported, reset at each view creation, makes onDestroyView report
 * false only when no button did.
 */
package com.sydevia.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobile.base.BaseActivity;
import com.ui.base.APP;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.utils.OSUtils;

import java.util.Locale;

public class PermissionGuideDlg extends DialogFragment implements View.OnClickListener {
    private OnPermissionResultListener onPermissionResultListener;
    private View layout;
    private WebView webView;
    private boolean resultReported;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.DialogFragment_style);
        // Posting defers APP.ShowWait to a later pass of the main looper instead of running it
        // inside onCreate.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                APP.ShowWait();
            }
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reset on each view creation, so a recreated view starts with nothing reported and the
        // fallback in onDestroyView can fire again.
        resultReported = false;
        layout = inflater.inflate(R.layout.dlg_permission_guide, container, false);
        webView = (WebView)layout.findViewById(R.id.premission_guide_content_wv);
        // Text zoom is pinned at 100 percent. JavaScript is enabled and caching is off, so each
        // load fetches the page again.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setJavaScriptEnabled(true);
        // The marker is appended to the stock user agent rather than replacing it, so the page
        // receives both.
        String userAgentStr = webView.getSettings().getUserAgentString() + ";xm-android-m";
        webView.getSettings().setUserAgentString(userAgentStr);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start shows the shared LoadingDialog and each finish hides it, so
                // several loads in a row toggle it once per page.
                LoadingDialog.getInstance(getContext()).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialog.getInstance(getContext()).dismiss();
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return super.onRenderProcessGone(view, detail);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        // Both buttons go to this fragment's onClick, which tells them apart by view id.
        layout.findViewById(R.id.tv_sure).setOnClickListener(this);
        layout.findViewById(R.id.tv_cancel).setOnClickListener(this);
        BaseActivity.InitItemLaguage((ViewGroup) layout);
        // initData calls webView.loadUrl, so it must run after webView is assigned above.
        initData();
        return layout;
    }
    private void initData(){
        StringBuffer sb = new StringBuffer();
        sb.append("https://guide.example");
        String lan;
        // Only a language code equal to zh, ignoring case, maps to zh-CN. Every other language
        // maps to en, so a zh_TW locale also yields lan=zh-CN.
        if(Locale.getDefault().getLanguage().compareToIgnoreCase("zh") == 0){
            lan = "zh-CN";
        }else{
            lan = "en";
        }
        sb.append("?lan="+lan);
        OSUtils.ROM_TYPE romType = OSUtils.getRomType();
        // An os parameter is added only for the five listed ROM types. Any other ROM leaves the
        // URL with just the lan parameter.
        switch (romType){
            case MIUI:
                sb.append("&os=xiaomi");
                break;
            case EMUI:
                sb.append("&os=huawei");
                break;
            case OPPO:
                sb.append("&os=oppo");
                break;
            case VIVO:
                sb.append("&os=vivo");
                break;
            case FLYME:
                sb.append("&os=meizu");
                break;
            default:
                break;
        }
        webView.loadUrl(sb.toString());
    }

    @Override
    public void onClick(View view) {
        // Set before dismissing because dismissal leads to onDestroyView, whose fallback would
        // otherwise report false a second time.
        resultReported = true;
        // A click from any other id still marks the result reported, but it reports nothing and
        // leaves the dialog open.
        if(view.getId() == R.id.tv_cancel){
             if(onPermissionResultListener != null){
                 onPermissionResultListener.onResult(false);
             }
            dismiss();
        }else if(view.getId() == R.id.tv_sure){
            if(onPermissionResultListener != null){
                onPermissionResultListener.onResult(true);
            }
            dismiss();
        }
    }

    @Override
    public void onDestroyView() {
       super.onDestroyView();
        // This runs on every teardown, including after a button has already reported. It reports
        // false only when no button has reported yet.
        if(onPermissionResultListener != null && !resultReported){
            onPermissionResultListener.onResult(false);
        }
    }

    /**
     * May be set to null; every report checks the listener before calling it.
     */
    public void setOnPermissionResultListener(OnPermissionResultListener listener){
        this.onPermissionResultListener = listener;
    }

    public interface OnPermissionResultListener{
        void onResult(boolean isOpenSettingMessageEnable);
    }
}
