/*
 * Hosts a mobile video site in a WebView and sends selected links to a native short-video screen,
 * while a second WebView replays a sequence of login URLs. MyOnCreate registers with FunSDK, binds
 * the views, configures both WebViews and loads the home page. A FunSDK result fills mStrings, and
 * each page that finishes in wvLogin then loads the next entry. Page scripts call back through the
 * "VideoPlay" JavaScript bridge to add, re-add or remove a SquareLiveFragment over R.id.content,
 * and the host's bottom bar is hidden or shown through BottomView. Network loss or load errors
 * overlay an error view inside the main WebView until a refresh.
 */
package com.sydevia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.Strings;
import com.mobile.base.BaseActivity;
import com.mobile.base.BaseFragment;
import com.mobile.utils.XUtils;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.activity.ShortVideoActivity;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.utils.Define;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.widget.MoveRelativeLayout;

/**
 * Implements IFunSDKResult so FunSDK delivers results to OnFunSDKResult, and OnClickListener for
 * the floating share and reload buttons and the error view.
 */
public class VideoSquareFragment extends BaseFragment implements
		IFunSDKResult, View.OnClickListener {

	private View mLayout;
	//Navigation bar interface
	private BottomView mBottom;
	

	private WebView wvLogin;
	
	/**
	 * Index into mStrings.st_str of the next URL wvLogin should load; OnFunSDKResult sets it to 1
	 * after loading entry 0, and each finished login page advances it by one.
	 */
	private int loginStep = 0;

	//Web page view
	private WebView mWebView;
	//Share button
	private MoveRelativeLayout mShareView;
	//Reload button
	private MoveRelativeLayout mReLoadView;
	//Network error interface
	private View mErrorView;
	//Progress bar
	private ProgressBar mProgressBar;
	/**
	 * Handle returned by FunSDK.RegUser; the same value is passed to FunSDK.UnRegUser in
	 * onDestroy.
	 */
	private int mUserId;
	private MainActivity mActivity;
 
	//Sync login information
	private Strings mStrings;

    //Live broadcast playing
	private Fragment mLiveFragment;

	/**
	 * Callback into the host for its bottom tab bar, receiving View.GONE while a player fragment
	 * is shown and View.VISIBLE after hidePlayer removes it.
	 */
	public interface BottomView {
		void onBottomView(int visib);
	}

	public VideoSquareFragment() {
		mStrings = new Strings();
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a MainActivity; any other activity throws
		// ClassCastException here.
		mActivity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View MyOnCreate(LayoutInflater inflater, ViewGroup container,
						   Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_video_square, container, false);
		// findViewById must run before initWebView, which dereferences both WebViews, and both
		// must run before onLoadHomePage.
		mUserId = FunSDK.RegUser(this);
		findViewById();
		initWebView();
		onLoadHomePage("");
		return mLayout;
	}
	
  /**
   * An empty or null url loads the home page, with the host chosen by Define.IS_NEUTRAL, or shows
   * the error overlay when CheckNetWork reports no network (0); a non-empty url is only passed to
   * onTurnToFunction and is never loaded in the WebView.
   */
  public void onLoadHomePage(String url){
	 if(StringUtils.isStringNULL(url)){
		 if(CheckNetWork.NetWorkUseful(mActivity)!=0){
			 if(Define.IS_NEUTRAL){
				url = "https://m.videohub.example";
			 }else{
			 	url = "http://m.videosite.example";
			 }
			 mWebView.loadUrl(url);
		 }else{
			 showErrorPage();
		 }
	 }else{
		 onTurnToFunction(url);
	 }
  }
  
  /**
     * 判断是否跳转到指定界面
     * @param url
     * @return
     */
  private boolean onTurnToFunction(String url){
	  // Returns true when the URL is claimed for a native screen, even if the activity is not on
	  // top and nothing is started, so the caller suppresses WebView navigation either way.
	  boolean isTurn = false;
      int queryIndex = url.indexOf("?");
      int ampIndex = url.indexOf("&");
	  // A "/video/" URL opens the player unless its first query parameter is exactly "t=1" and
	  // another parameter follows: ".../video/abc?t=1&p=2" stays in the page, while
	  // ".../video/abc?t=1" has no "&" after "?" and is still claimed.
	  if (url.contains("/video/") && !(queryIndex >= 0 && ampIndex > queryIndex
			  && url.substring(queryIndex + 1, ampIndex).equals("t=1"))) { // 跳到播放界面
	    if (XUtils.isTopActivity(getActivity())) {
		  // The uuid is the last "/" segment including any query string, so ".../video/abc" gives
		  // "abc" but ".../video/abc?t=2&p=1" gives "abc?t=2&p=1".
		  String[] id = url.split("/");
		  Intent intent = new Intent(getActivity(), ShortVideoActivity.class);
		  intent.putExtra("opentype", 0);
		  intent.putExtra("uuid", id[id.length - 1]);
		  intent.putExtra("url", url);
	      startActivity(intent);
	    }
	    isTurn = true;
      }else if (url.contains("http://www.vendor.example/")) { // 观看视频播放界面
	    if (XUtils.isTopActivity(getActivity())) {
		  Intent intent = new Intent(getActivity(), ShortVideoActivity.class);
		  // opentype 2 passes only the URL, with no uuid, unlike the opentype 0 case above.
		  intent.putExtra("opentype", 2);
		  intent.putExtra("url", url);
		  startActivity(intent);
		  }
	       isTurn = true;
		}
	   return isTurn;
   }

	/**
	 * Web interface initialization
	 */
	@SuppressLint("NewApi")
	private void initWebView(){ 
		WebSettings ws = mWebView.getSettings();

	    ws.setJavaScriptEnabled(true);
	    ws.setSupportZoom(true);

        // Allow mixed content
        if (Build.VERSION.SDK_INT >= 21) {
            mWebView.getSettings().setMixedContentMode(0);
        }

	    // Exposes this fragment's @JavascriptInterface methods (live, shortVideo, showPlayer,
	    // hidePlayer) to page scripts as the global object "VideoPlay".
	    mWebView.addJavascriptInterface(this, "VideoPlay");
	    String userAgentString = mWebView.getSettings().getUserAgentString();
	    // The suffix marks requests from this WebView in their User-Agent header.
	    mWebView.getSettings().setUserAgentString(userAgentString + ";xm-android-m");

	    mWebView.setWebViewClient(new WebViewClient(){
	    	 @Override
	         public void onPageFinished(WebView view, String url) {
	    		if (mStrings != null && getActivity() == null ) {
	    		}
	         }

	    	 @Override
	         public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    		// With no network every navigation is swallowed by returning true, so the current
	    		// page stays; otherwise links claimed by onTurnToFunction open natively and the
	    		// rest load in place.
	    		if(CheckNetWork.NetWorkUseful(mActivity)!=0){
	    			if (onTurnToFunction(url)) {
	    				return true;
	    			} else {
	                     return super.shouldOverrideUrlLoading(view, url);
	    			}
	    		}else{
	    			return  true;
	    		}
	         }

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Hide network error interface
			    hideErrorPage();
				// Each new load resets the bar to 0 and shows it; onProgressChanged hides it again
				// once progress reaches 100.
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(0);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
				// Display network error interface
				showErrorPage();
			}
	    });

		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(mProgressBar!=null){
					mProgressBar.setProgress(newProgress);
					if (newProgress == 100) {
						mProgressBar.setVisibility(View.GONE);
					}
				}
			}
		});	
	    
	    wvLogin.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Chains the login URLs, each finished page loading st_str[loginStep]: with three
				// entries the loads go 0 (from OnFunSDKResult), then 1, then 2, and after the
				// third page loginStep becomes 4 and nothing more loads.
				if (loginStep < mStrings.st_str.length) {
					wvLogin.loadUrl(G.ToString(mStrings.st_str[loginStep]));
				}
				loginStep++;
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * Resource ID initialization
	 */
	private void findViewById() {
		mWebView = (WebView) mLayout.findViewById(R.id.webview);
		wvLogin  = (WebView) mLayout.findViewById(R.id.login_webview);
		mShareView = (MoveRelativeLayout) mLayout.findViewById(R.id.web_share_view);
		// Places the share button at the right edge, halfway down; mScreenWidth and mScreenHeight
		// are inherited from BaseFragment.
		mShareView.setPosition(mScreenWidth, mScreenHeight / 2, 0);
		mShareView.setOnClickListener(this);
		mReLoadView = (MoveRelativeLayout) mLayout.findViewById(R.id.reload_view);
		// The reload button sits 100 below the share button.
		mReLoadView.setPosition(mScreenWidth, mScreenHeight / 2 + 100, 0);
		mReLoadView.setOnClickListener(this);
		mProgressBar = (ProgressBar) mLayout.findViewById(R.id.progressbar);
	}

	/**
	 * Network error interface initialization
	 */
	private void initErrorPage() {
		// The error view is inflated once and reused, so its listeners and InitItemLaguage setup
		// run only on first use.
		if (mErrorView == null) {
			mErrorView = LayoutInflater.from(mActivity).inflate(R.layout.layout_webview_refresh, null);
			BaseActivity.InitItemLaguage(GetRootLayout(mErrorView));
			mErrorView.findViewById(R.id.layoutRoot).setOnClickListener(this);
			mErrorView.findViewById(R.id.refresh_web_tv).setOnClickListener(this);
		}
	}
	

	/**
	 * Removes the first child of the WebView, which is the error view when showErrorPage has added
	 * it.
	 */
	private void hideErrorPage() {
		int count = mWebView.getChildCount();
		if (count > 0) {
			mWebView.removeViewAt(0);
		}
	}
	/**
	 * View network error interface
	 */
	private void showErrorPage() {
		// Initialize the interface
		initErrorPage();
		int count = mWebView.getChildCount();
		// Remove the page added to WebView
		if (count > 0) {
			// A view can have only one parent, so the previously added error view is detached
			// before being added again; without this, addView would throw IllegalStateException.
			mWebView.removeViewAt(0);
		}
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mWebView.addView(mErrorView, layoutParams);
	}


	@Override
	public void onClick(View v) {
		// activity_web_share and web_share_view take the same action: sharing the URL currently
		// shown in the WebView.
		switch (v.getId()) {
		case R.id.activity_web_share:
		case R.id.web_share_view: {
			// Share button response
			ShareToPlatform.getInstance(mActivity).shareWeb1(mWebView.getUrl());
			break;
		}
		case R.id.reload_view: {
			// Reload button response
			onRefresh();
			break;
		}
		case R.id.refresh_web_tv:{
			// The error page's refresh reloads only when CheckNetWork reports a network; otherwise
			// it shows a toast with the FunSDK text for "network_disabled".
			if(CheckNetWork.NetWorkUseful(mActivity)==0){
				 Toast.makeText(mActivity, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
			}else{
			     onRefresh();
			}
			
			break;
		}
		}
	}
	
	/**
	 * Clears the cache, disk files included, then reloads the current URL; when the WebView has
	 * never had a URL, as after an offline start, it goes through onLoadHomePage instead so the
	 * network check runs again.
	 */
	public void onRefresh(){
		//Clear cache
		mWebView.clearCache(true);
		if (mWebView.getUrl() == null) {
			onLoadHomePage("");
			return;
		}
		if(Define.IS_NEUTRAL){
			mWebView.loadUrl(mWebView.getUrl());
		}else{
		    mWebView.loadUrl(mWebView.getUrl());
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// A negative arg1 marks a failed request; it is only logged, and mStrings keeps its
		// previous content.
		if (msg.arg1 < 0) {
			System.err.println( "Failed to get synchronized login information！！！！");
		} else {
			switch (msg.what) {
			// Get synchronization login information
            case 5012:
                if (ex.pData != null) {
                    // Decodes the payload into mStrings, then loads entry 0 in wvLogin; loginStep
                    // is left at 1 so wvLogin's onPageFinished continues with entry 1.
                    G.BytesToObj(mStrings, ex.pData);
					System.out.println("square-->" + G.ToString(mStrings.st_str[0]));
					loginStep = 0;
					loginStep++;
					if(wvLogin != null){
						wvLogin.loadUrl(G.ToString(mStrings.st_str[0]));
					}
                }
                break;
			default:	
				break;
			}
		}

		return 0;
	}

	@Override
	public void onPause() {
		// Pausing the WebView with the fragment stops its page processing while hidden; onResume
		// restarts it.
		mWebView.onPause();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {
		mWebView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		((ViewGroup) mLayout).removeAllViews();

		// Child views are removed before the WebViews are destroyed, and UnRegUser releases the
		// registration made in MyOnCreate.
		mWebView.removeAllViews();
		mWebView.destroy();
		wvLogin.destroy();
		FunSDK.UnRegUser(mUserId);

		super.onDestroy();
	}

	/**
     * Square live broadcast, called from the page with the live broadcast address
     */
    @JavascriptInterface
    public void live(final String src, final int width, final int height,
                     final String extend) {
        // Bridge methods are called on a WebView background thread, so the fragment and view work
        // is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //Turn off the bottom tab layout
                mBottom.onBottomView(View.GONE);
                // Each call creates a new SquareLiveFragment and keeps it in mLiveFragment, so
                // hidePlayer and showPlayer act only on the most recent one.
                mLiveFragment = new SquareLiveFragment(mActivity, src, mWebView);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.content, mLiveFragment);
                ft.commit();
            }
        });
    }

    /**
     * Square short video, called from the page with the short video address
     */
    @JavascriptInterface
    public void shortVideo(final String src, final int width, final int height,
                           final String extend) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //Turn off the bottom tab layout
                mBottom.onBottomView(View.GONE);
                // Same steps as live(), using the short-video src.
                mLiveFragment = new SquareLiveFragment(mActivity, src, mWebView);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.content, mLiveFragment);
                ft.commit();
            }
        });
    }
	
	/**
     * Add video layout
     */
    @JavascriptInterface
    public void showPlayer() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        FragmentManager fm = getFragmentManager();
        // An add committed by live() or shortVideo() just before is run first, so isAdded() is current.
        fm.executePendingTransactions();
        // Re-adds the last fragment only if it is not attached, for example after hidePlayer;
        // before any live() or shortVideo() call mLiveFragment is null and nothing happens.
        if (mLiveFragment != null && !mLiveFragment.isAdded()) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content, mLiveFragment).commit();
            if (mBottom != null) {
            	mBottom.onBottomView(View.GONE);
            }
        }
            }
        });
    }

    /**
     * Remove video layout
     */
    @JavascriptInterface
    public void hidePlayer() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        if (mLiveFragment != null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // mLiveFragment is kept after removal so a later showPlayer can add the same instance
            // back.
            ft.remove(mLiveFragment).commit();
            if (mBottom != null) {
                mBottom.onBottomView(View.VISIBLE);
            }
        }
            }
        });
    }
    
    /**
     * The host must call this before the page invokes live() or shortVideo(), which use mBottom
     * without a null check.
     */
    public void setBottomView(BottomView mBottom){
    	this.mBottom=mBottom;
	}

}
