/*
 * Shows web content in a WebView. The "opentype" extra chooses the page: a shared short video (0),
 * the mall (2, also used when the extra is missing) or a generic web page (3). HTML5 fullscreen
 * video works by moving the WebView's custom view between two frame layouts, setting the window's
 * fullscreen flag, and following the system auto-rotate setting. A ContentObserver on that setting
 * is registered in onResume and removed in onPause, so orientation follows the setting while
 * fullscreen. Swipe-to-refresh reloads the url field. Back first leaves fullscreen, then steps
 * back through the WebView history, then closes the activity.
 */
package com.sydevia.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.SquareVideo;
import com.lib.sdk.bean.SquareVideoJsonParse;
import com.mobile.base.WebBaseActivity;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.ShareToPlatform;

public class ShortVideoActivity extends WebBaseActivity {
	private XTitleBar mTitle;
	/**
	 * Normal parent of the WebView; the WebView is removed from it while a fullscreen custom view
	 * is shown.
	 */
	private FrameLayout mFrameLayoutSub = null;
	private FrameLayout mFrameLayoutFull = null;
	/**
	 * A non-null value marks the fullscreen state; both onBackPressed and onShowCustomView test
	 * it.
	 */
	private View mView = null;
	/**
	 * Kept so the WebView can be told when its fullscreen view is closed in onHideCustomView.
	 */
	private WebChromeClient.CustomViewCallback mCallBack = null;
	private WebChromeClient mChromeClient  = null;
	private RotationObserver mRotationObserver = null;
	SquareVideo     mLiveVideo;
	String url;
	String current_uuid;
	//webview打开方式
	int openType;
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_square);
		super.MyOnCreate(savedInstanceState);
		initLayout();
		initData();
		// Created here but registered only in onResume, and removed again in onPause.
		mRotationObserver = new RotationObserver(new Handler());
	}
	private void initData() {
        Intent intent = getIntent();
        openType = intent.getIntExtra("opentype", 2);
        if(openType == 0){
			mTitle.setTitleText( FunSDK.TS("Loading_Wait"));
            StringBuffer sb = new StringBuffer(intent.getStringExtra("url"));
            String videoUuidArray[] = sb.toString().split("/");
        	// 视频分享链接：把最后一个"/"前的一段设为"00"
            if (videoUuidArray.length == 6) {
            	int index = sb.lastIndexOf("/");
            	if(videoUuidArray[videoUuidArray.length-2].equals("")){
            		sb.insert(index,"00");
            	}else{
            		// Replaces exactly the two characters before the last "/". "bb" becomes "00",
            		// but a longer segment such as "abc" becomes "a00".
            		sb.replace(index-2, sb.lastIndexOf("/"), "00");
            	}
            	url = sb.toString();
            	current_uuid = intent.getStringExtra("uuid");
                // The reply comes back in OnFunSDKResult, where it sets the title to the video's
                // name.
                FunSDK.GetVideoInfo( GetId(), current_uuid, 0);
            }
        }else if(openType == 2){
			mTitle.setTitleText(FunSDK.TS("XM_Mall"));
            url = intent.getStringExtra("url");
        }else if(openType == 3){
			mTitle.setTitleText(FunSDK.TS("XM_Web"));
            url = intent.getStringExtra("url");
        }
        mWebView.loadUrl(url);
    }
	private void initLayout(){
		mTitle = (XTitleBar)findViewById(R.id.square_title);
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				// Steps back through the page history first, and closes the activity only when
				// there is no history left.
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}else{
					finish();
				}
				
			}
		});
		mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {
			@Override
			public void onRightClick() {
				// The right icon closes the activity at once, without stepping back through the
				// history.
				finish();
			}
		});
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light);
        // Pulling down reloads the url field, not the page currently shown.
        swipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mFrameLayoutSub = (FrameLayout)findViewById(R.id.frameLayoutSub);
        mFrameLayoutFull = (FrameLayout)findViewById(R.id.frameLayoutFull);
        WebSettings ws = mWebView.getSettings();  
        ws.setJavaScriptEnabled(true); 
        ws.setSupportZoom(false); 
        ws.setJavaScriptCanOpenWindowsAutomatically(true); 
    	ws.setPluginState(WebSettings.PluginState.ON); 
    	mWebView.setWebViewClient(new MyWebviewCient()); 
        mChromeClient = new MyWebChromeClient();
    	mWebView.setWebChromeClient(mChromeClient);
        // Handles only a back press on key-down when history exists. Returning false otherwise
        // lets the activity's onBackPressed run.
        mWebView.setOnKeyListener(new View.OnKeyListener() {  
    		@Override
    		public boolean onKey(View v, int keyCode, KeyEvent event) {  
    			if (event.getAction() == KeyEvent.ACTION_DOWN) {  
    				if (keyCode == KeyEvent.KEYCODE_BACK) {  
    					if(mWebView.canGoBack()){
    						mWebView.goBack();
    						return true;// 已处理
    					}
    				}  
    			}  
    			return false;  
    		}  
    	});  
        // Registers this activity to receive share clicks; the share button's id is handled in
        // OnClicked.
        setOnWebShareListener(this);
	}
	 class MyWebviewCient extends WebViewClient{
    	 @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 // For the mall only, url follows each new page, so a refresh reloads where the user
			 // has navigated. The other types keep the first url.
			 if(openType == 2){
				 ShortVideoActivity.this.url = url;
			 }
			 onWebProgressShow();
			 super.onPageStarted(view, url, favicon);
		 }
    	 
    	 @Override
    	 public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		 return super.shouldOverrideUrlLoading(view, url);
    	 }
    	 
    	 @Override
    	 public void onPageFinished(WebView view, String url) {
    		 // Stops the swipe spinner that the refresh gesture started.
    		 if(swipeRefreshLayout.isRefreshing()){
    			 swipeRefreshLayout.setRefreshing(false);
    		 }
    		 super.onPageFinished(view, url);
    	 }
    	 
    	 @Override
    	 public void onReceivedError(WebView view, int errorCode,
    			 String description, String failingUrl) {
    		 super.onReceivedError(view, errorCode, description, failingUrl);
    	 }
     }
	 class MyWebChromeClient extends WebChromeClient{
		 @Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			 // While a custom view is already shown, a second one is refused at once by calling
			 // its callback.
			 if (mView != null) {  
				 callback.onCustomViewHidden();
			 } else{
				 // Swaps the WebView out for the video view and remembers both the view and its
				 // callback for onHideCustomView.
				 mFrameLayoutSub.removeView(mWebView); 
				 mFrameLayoutFull.addView(view);
				 mView = view;
				 mCallBack = callback;
				 enterFullScreen();
			 }
		}
		 
		 @Override
		public void onHideCustomView() {
			// First restores the window flags and portrait mode, then swaps the WebView back in,
			// and only then notifies the WebView through the saved callback.
			if ( mView != null) {  
				quitFullScreen();
				setOrientationPortrait();
				 // 隐藏掉自定义View  
				mFrameLayoutFull.removeView(mView);
				mView = null;
				mFrameLayoutSub.addView(mWebView);
				mCallBack.onCustomViewHidden();
			}

		}
		 
		 @Override
		 public void onProgressChanged(WebView view, int newProgress) {
			 super.onProgressChanged(view, newProgress);
			 // Passes the load progress to the base class's progress display.
			 setWebProgress(newProgress);
		 }
	 }
	 public void addJavaScriptMap(Object obj,String objName) {
		 // Makes obj callable from the page's JavaScript under the name objName.
		 mWebView.addJavascriptInterface(obj, objName);
	 }
	@Override
	public void OnClicked(int id) {
		switch(id){
		case R.id.activity_web_share:
			// Shares the WebView's current address, which can differ from the url field after
			// navigation.
			ShareToPlatform.getInstance(this).shareWeb1( mWebView.getUrl());
			break;
		}
	}
	@Override
	public int OnFunSDKResult(Message msg,MsgContent ex) {
		switch (msg.what) {
		case 5026:
			// A negative arg1 shows a toast; otherwise the title changes only when the JSON parses
			// into a video.
			if (msg.arg1 < 0) {
				Toast.makeText(ShortVideoActivity.this,FunSDK.TS("Getting_Video_Information_Fail"), Toast.LENGTH_SHORT).show();
			} else {
				mLiveVideo = SquareVideoJsonParse.getLiveVideoInfo(ex.str);
				if(mLiveVideo != null){
					mTitle.setTitleText(mLiveVideo.getTitle());
				}
			}
			break;
		}
		return 0;
	}
	@Override
	protected void onRestart() {
		mWebView.onResume();
		super.onRestart();
	}
    @Override  
    protected void onPause(){  
    	 // Pauses the WebView and stops watching the rotation setting while the activity is in the
    	 // background.
    	 mWebView.onPause();
    	 if(mRotationObserver != null){
    		 mRotationObserver.stopObserver();
    	 }
         super.onPause();  
    }  
    @Override  
    protected void onResume(){  
    	 mWebView.onResume();
    	if(mRotationObserver != null ){
   		    mRotationObserver.startObserver();   		      
    	}
        super.onResume();  
    }  
    
    @Override  
    protected void onStop(){  
         super.onStop();  
    }  

    @Override  
    public void onDestroy() {  
       // Clears the fullscreen flag and forces portrait mode before the activity is torn down.
       quitFullScreen();
       setOrientationPortrait();
       super.onDestroy();  
    }
    
    @Override  
    public void onBackPressed() { 
    	// Outside fullscreen, back works as usual; in fullscreen it only closes the video view
    	// through the chrome client.
    	if ( mView == null) {  
    		super.onBackPressed();
    	} else {
    		if(mChromeClient != null){
    			mChromeClient.onHideCustomView();
    		}
    	}
    }
    
    /**
     * 进入全屏
     */
    private void enterFullScreen(){   	
    	getWindow().setFlags(
    	WindowManager.LayoutParams.FLAG_FULLSCREEN,  
    	WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// ACCELEROMETER_ROTATION is 1 when the user has auto-rotate on; only then does fullscreen
    	// follow the sensor.
    	if(getRotationStatus() == 1){
    		setOrientationFull();
    	}

    }
    /**
     * 退出全屏
     */
    private void quitFullScreen(){
    	WindowManager.LayoutParams attrs = getWindow().getAttributes();
    	// Masks out only the FLAG_FULLSCREEN bit and keeps the other window flags.
    	attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	getWindow().setAttributes(attrs);
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    }
    
    /**
     * 是否处于全屏状态；
     */
    private boolean isFullScreen(){ 
    	WindowManager.LayoutParams attrs = getWindow().getAttributes();  

    	// A non-zero result of the mask means the fullscreen bit is set.
    	return (attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) > 0;  
    }
    
    /**
     * 按重力感应设置屏幕方向
     */
    private void setOrientationFull(){
    	// FULL_SENSOR allows all four orientations, following the device sensor.
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR );
    }
    /**
     * 设置竖屏
     */
    private void setOrientationPortrait(){
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 获取系统手机旋转开关状态
     */
    private int getRotationStatus(){
    	// Stays 0, which is read as auto-rotate off, if the setting cannot be read.
    	int result = 0;
    	try{
    		ContentResolver contentResolver = getContentResolver();
    		result = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION);
    	
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	
    	return result;
    }
    
    @Override  
    public void onConfigurationChanged(Configuration newConfig){  
    	super.onConfigurationChanged(newConfig);  
    }
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener  = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			mWebView.loadUrl(url);
		}
	};
    private class RotationObserver extends ContentObserver{
    	ContentResolver mResolver ;
    	public RotationObserver(Handler handler) {
    		super(handler);
    		mResolver = getContentResolver();
    	}

    	@Override
    	public void onChange(boolean selfChange) {
    		super.onChange(selfChange);
    		// Runs when the user toggles auto-rotate. With fullscreen on and rotation 1 it follows
    		// the sensor; in every other case it locks to portrait, for example when auto-rotate
    		// is turned off during a video.
    		if(isFullScreen() && getRotationStatus()==1){
    			setOrientationFull();
    		}else{
    			setOrientationPortrait();
    		}
    	}

    	public void startObserver(){
    		// With false for notifyForDescendants, only changes to this exact settings URI trigger
    		// onChange.
    		mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
    		false, this);
    	}
    	public void stopObserver(){
    		mResolver.unregisterContentObserver(this);
    	}
    }
}
