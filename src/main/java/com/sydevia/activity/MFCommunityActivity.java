/*
 * Shows a community web page in an embedded WebView with JavaScript and zoom on, pull-to-refresh
 * reloading, a progress display and a share action for the current URL. MyOnCreate sets the layout
 * and runs the base setup, then wires the title bar and WebView clients before it loads the page.
 * Back navigation walks the page history before it closes the activity. The WebView is paused and
 * resumed along with the activity.
 */
package com.sydevia.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lib.MsgContent;
import com.mobile.base.WebBaseActivity;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.ShareToPlatform;

public class MFCommunityActivity extends WebBaseActivity {

	private XTitleBar mTitle;
	
	SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			mWebView.reload();
		}
	};
	
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mf_community);
		// The base setup runs before the private helpers below, which use the inherited mWebView
		// and swipeRefreshLayout.
		super.MyOnCreate(savedInstanceState);
		findViewById();
		initLayout();
		
		mWebView.loadUrl("http://forum.example");
		mWebView.onResume();
	}
	
	/**
	 * This method takes no arguments, so it is separate from Activity.findViewById(int), which it
	 * calls to get the title bar.
	 */
	private void findViewById()
	{
		mTitle = (XTitleBar) findViewById(R.id.mf_community_title);

		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			
			@Override
			public void onLeftclick() {
				if(mWebView.canGoBack()){
					mWebView.goBack();
				} else {
					finish();
				}
			}
		});
		mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {
			
			@Override
			public void onRightClick() {
				finish();
			}
		});
		
		// The refresh layout may be absent, so it is only set up when present; the same null check
		// guards the spinner in onPageFinished.
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
			swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
		}
		
	}
	
	private void initLayout() {


		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// Stops the pull-to-refresh spinner once the reloaded page has finished.
				if(swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
					swipeRefreshLayout.setRefreshing(false);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				onWebProgressShow();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				setWebProgress(newProgress);
			}
		});
		
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Only the key-down of Back is consumed, and only while there is history.
				// Otherwise this returns false and the activity handles Back itself, e.g. closing
				// on the first page.
				if( event.getAction() == KeyEvent.ACTION_DOWN &&
					keyCode == KeyEvent.KEYCODE_BACK &&
					mWebView.canGoBack() ) {
					mWebView.goBack();
					ret = true;
				}
				return ret;
			}
		});
		
		setOnWebShareListener(this);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.activity_web_share:
			ShareToPlatform.getInstance(this).shareWeb1(mWebView.getUrl());
			break;
		default:
			break;
		}
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		
		return 0;
	}

	@Override
	public void onPause() {
		mWebView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mWebView.onResume();
		super.onResume();
	}
	
}
