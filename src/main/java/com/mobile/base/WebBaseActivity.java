/*
 * Base for pages built around a WebView. MyOnCreate looks up the root layout, web view, progress
 * bar, optional pull-to-refresh layout and optional share control, tags the user agent, and routes
 * loading progress to setWebProgress. The progress bar is hidden, and any refresh spinner stopped,
 * when progress reaches 100. onDestroy empties the layouts and destroys the WebView.
 */
package com.mobile.base;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lib.MsgContent;
import com.xm.csee.R;
import com.sydevia.widget.EnlargeDistanceSwipeRefreshLayout;
import com.sydevia.widget.MoveRelativeLayout;

public class WebBaseActivity extends BaseActivity {

    protected WebView mWebView;

    protected ViewGroup mLayout;

    private ProgressBar mProgressBar;

    protected EnlargeDistanceSwipeRefreshLayout swipeRefreshLayout;

    protected MoveRelativeLayout mMoveRelativeLayout;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {

        mLayout = (ViewGroup) findViewById(R.id.layoutRoot);

        mWebView = (WebView) findViewById(R.id.webview);

        mProgressBar = (ProgressBar) findViewById(R.id.pb);

        // The refresh layout is only searched inside layoutRoot and stays null without it.
        if(mLayout != null)
        swipeRefreshLayout = (EnlargeDistanceSwipeRefreshLayout) mLayout.findViewById(R.id.swip);


        String userAgent = mWebView.getSettings().getUserAgentString();
        // Appends a marker to the default user agent so every request from this WebView carries
        // it.
        mWebView.getSettings().setUserAgentString(userAgent + ";xm-android-m");

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {// Gets the current loading progress
                super.onProgressChanged(view, newProgress);
                setWebProgress(newProgress);
            }
        });

        // 获取分享控件
        mMoveRelativeLayout = (MoveRelativeLayout) findViewById(R.id.activity_web_share);
        if (mMoveRelativeLayout != null) {
            mMoveRelativeLayout.setOnClickListener(this);
            // Places the share control at the screen width and half the screen height.
            mMoveRelativeLayout.setPosition(mScreenWidth, mScreenHeight / 2, 0);
        }

    }

    /**
     * 设置分享事件
     */
    protected void setOnWebShareListener(View.OnClickListener ls) {
        // Replaces the activity as click target; a null listener leaves the current one in place.
        if (mMoveRelativeLayout != null && ls != null) {
            mMoveRelativeLayout.setOnClickListener(ls);
        }
    }

    @Override
    public void OnClicked(int id) {

    }

    protected void onWebProgressShow() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void onWebProgressHide() {
        // Stops the pull-to-refresh spinner together with hiding the bar.
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    protected boolean isWebProgressShow() {
        return mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE;
    }

    protected void setWebProgress(int newProgress) {
        if (mProgressBar != null) {
            mProgressBar.setProgress(newProgress);
        }

        // Only a full 100 ends loading; smaller values just update the bar.
        if (newProgress == 100) {
            onWebProgressHide();
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onDestroy() {
        // Views are removed and the WebView destroyed before the base onDestroy runs.
        if (mLayout != null) {
            mLayout.removeAllViews();
        }
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
