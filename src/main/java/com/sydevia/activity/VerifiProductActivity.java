/*
 * Shows a product verification web page and lets the user scan a code to check. A scan-code link
 * opens CaptureActivity, and the returned text is cut down to a code and loaded as a code-specific
 * verification page. loadUrl keeps the pull-to-refresh listener matched to whichever of the three
 * known pages is showing.
 */
package com.sydevia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dtr.zxing.activity.CaptureActivity;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.WebBaseActivity;
import com.mobile.utils.XUtils;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

public class VerifiProductActivity extends WebBaseActivity {

	private XTitleBar mTitle;

	private String INDEX_URL = "http://www.vendor.example/index.php";
	private String TYPE_URL = "http://m.vendor.example/user/act/get_verific_type.html";
	private String VERIFI_URL = "http://m.vendor.example/user/act/verific_authentic.html";

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.verifi_sequ);

		super.MyOnCreate(savedInstanceState);

		mTitle = (XTitleBar) findViewById(R.id.verification_title);
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {

			@Override
			public void onLeftclick() {
				//判断的URL字符串
				String VERIFI_URL_STR = "m.vendor.example/user/act/verific_authentic";

				// With history present, any page other than the verification page goes back to it;
				// on the verification page, or with no history, the screen closes. For example,
				// the type page with history loads VERIFI_URL.
				if(mWebView.canGoBack() &&  (VERIFI_URL.equals(mWebView.getUrl()) == false) && ( mWebView.getUrl().contains(VERIFI_URL_STR) == false )){
					loadUrl(VERIFI_URL);
				}else{
					finish();
				}
			}
		});

		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
		swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(VERIFI_URL);
		mWebView.setWebViewClient(new MyWebViewClient());

		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					// Hardware Back steps through web history first; false is returned otherwise
					// so the activity handles Back itself.
					if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
						mWebView.goBack();
						return true;
					}
				}
				return false;
			}
		});
	}


	/**
	 * Each listener reloads one fixed page, and loadUrl installs whichever one matches the page
	 * just loaded.
	 */
	SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mWebView.loadUrl(VERIFI_URL);
		}
	};

	SwipeRefreshLayout.OnRefreshListener mOnRefreshIndexListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mWebView.loadUrl(INDEX_URL);
		}
	};

	SwipeRefreshLayout.OnRefreshListener mOnRefreshTypeListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mWebView.loadUrl(TYPE_URL);
		}
	};


	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The scan-code link starts the scanner with request code 1 and returns true so the
			// WebView does not load that link. Other URLs go through loadUrl, which acts only on
			// the three known pages, and then the default handling lets the WebView load them.
			if(url != null && url.contains("http://m.vendor.example/user/act/scanCode.html")){
				Intent intentVi = new Intent(VerifiProductActivity.this,
						CaptureActivity.class);
				intentVi.putExtra("QRcode", "Verfition");
				startActivityForResult(intentVi, 1);
			} else {
				if (url != null){
					loadUrl(url);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
			return true;
		}

		//在页面加载结束时调用，关闭加载进度
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void onPageFinished(WebView view, String url) {
			view.getSettings().setJavaScriptEnabled(true);
			onWebProgressHide();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// 在开始加载网页时会回调
			onWebProgressShow();
		}
	}

	// 识别二维码回来的地址
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 with result code 0 is handled. The code is the text between the first "="
		// and the next ";", so "id=AB12;x" gives AB12. If either mark is missing, or "=" is the
		// first character, the whole result is used. Invalid codes show a toast instead of loading
		// a page.
		if (data != null && requestCode == 1) {
			switch (resultCode) {
				case 0:

					String result = data.getStringExtra("core_result");

					if (result != null) {

						String getCode = null;

						int start = result.indexOf("=");
						int end = result.indexOf(";", start);
						if (start > 0 && end > 0) {
							getCode = result.substring(start + 1, end);
						} else {
							getCode = result;
						}

						if (XUtils.isDeviceCode(getCode)) {
							String strUrl = "http://m.vendor.example/user/act/verific_authentic/code/" + getCode + ".html";
							mWebView.loadUrl(strUrl);
						} else {
							Toast.makeText(this, FunSDK.TS("code_verifition"), Toast.LENGTH_SHORT).show();
						}
					}
					break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

// 设置下拉刷新地址
	@SuppressLint("SetJavaScriptEnabled")
	public void loadUrl(String url){
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
		mWebView.getSettings().setJavaScriptEnabled(true);

		if(INDEX_URL.equals(url)){
			mWebView.loadUrl(INDEX_URL);
			swipeRefreshLayout.setOnRefreshListener(mOnRefreshIndexListener);
		} else if(TYPE_URL.equals(url)){
			mWebView.loadUrl(TYPE_URL);
			swipeRefreshLayout.setOnRefreshListener(mOnRefreshTypeListener);
		} else if(VERIFI_URL.equals(url)){
			mWebView.loadUrl(VERIFI_URL);
			swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
		}

	}




	@Override
	public void OnClicked(int id) {
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}

	@Override
	protected void onResume() {
		// Forwarding onResume and onPause lets the WebView pause and resume together with the
		// activity.
		mWebView.onResume();
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		mWebView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
