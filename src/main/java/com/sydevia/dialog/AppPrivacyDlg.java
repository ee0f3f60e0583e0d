/*
 * Shows the privacy policy in a WebView inside a title-less dialog fragment and reports whether
 * the user agreed. A wait indicator is posted to the main thread in onCreate and is dismissed once
 * the page finishes loading. The two buttons set isAgree and dismiss the dialog, and onDestroyView
 * then hands isAgree to the registered listener, so the choice is delivered when the view is torn
 * down rather than at click time.
 */
package com.sydevia.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mobile.base.BaseActivity;
import com.ui.base.APP;
import com.xm.csee.R;

public class AppPrivacyDlg extends DialogFragment implements View.OnClickListener{

    private View layout;

    /**
     * Starts false, so a dismissal that does not go through the confirm button, such as a back
     * press, is reported as a refusal.
     */
    private boolean isAgree = false;

    private WebView webView;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //设置对话框的样式
        setStyle(DialogFragment.STYLE_NO_TITLE , R.style.DialogFragment_style);
        // Posted to the main looper so the wait indicator is shown on the main thread; it stays up
        // until onPageFinished posts the matching DismissWait.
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
        layout = inflater.inflate(R.layout.dlg_app_privacy, container, false);
        webView = (WebView) layout.findViewById(R.id.app_privacy_content_wv);
        webView.loadUrl("http://www.privacy-page.example/page/privacy.jsp");
        //点击链接继续在当前browser中响应
        webView.setWebViewClient(new WebViewClient(){
            // This client is also the only place where the wait indicator opened in onCreate is
            // closed.
            @Override
            public void onPageFinished(WebView view, String url) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        APP.DismissWait();
                    }
                });
                super.onPageFinished(view, url);
            }
        });
        // Listeners attached to both views; onClick dismisses after recording the choice.
        layout.findViewById(R.id.tv_sure).setOnClickListener(this);
        layout.findViewById(R.id.tv_cancel).setOnClickListener(this);
        BaseActivity.InitItemLaguage((ViewGroup) layout);
        return layout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            isAgree = false;
            this.dismiss();
        } else if (v.getId() == R.id.tv_sure) {
            isAgree = true;
            this.dismiss();
        }
    }


    private OnAppPrivacyResultListener onAPResultListener;

    /** 关闭时回调隐私策略结果 */
    @Override
    public void onDestroyView() {
        // Runs on every view teardown, not only after a button press; with no listener set, the
        // result is dropped.
        if (null != onAPResultListener) {
            onAPResultListener.onResult(isAgree);
        }
        super.onDestroyView();
    }

    public interface OnAppPrivacyResultListener {
        /** agree  true——同意，false——不同意） */
        void onResult(boolean agree);
    }

    /** 是否同意隐私策略的回调监听
     * @param ls */
    public void setOnAppPrivacyResultListener(OnAppPrivacyResultListener ls) {
        this.onAPResultListener = ls;
    }
}
