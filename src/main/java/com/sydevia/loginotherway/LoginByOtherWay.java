/*
 * Wraps three third-party sign-ins (WeChat, QQ and Weibo) behind one object tied to an Activity,
 * and reports each success to a StateListener as a login-type code plus a result string. The
 * constructor registers the WeChat API, creates the QQ Tencent instance, installs the Weibo SDK
 * and registers this object on the default EventBus, so onDestroy must be called to undo the
 * registrations. QQ and Weibo results come back only when the host Activity forwards its
 * onActivityResult here. The SDK then calls this object's IUiListener or WbAuthListener methods.
 * The WeChat authorization code comes back instead as a WXAuthorizationCode event.
 */
package com.sydevia.loginotherway;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lib.FunSDK;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xm.csee.wxapi.WXAuthorizationCode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginByOtherWay implements IUiListener, WbAuthListener {
	private Activity mActivity;
	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;
	// QQ 开放平台申请的 appId
	private static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
	/**
	 * Created once in the constructor and shared by loginByQQ and onActivityResult, which must
	 * reach the same instance for the QQ callback to fire.
	 */
	private final Tencent mTencent;
	/**
	 * Holds the last QQ response parsed in onComplete; it is read only for the toast there.
	 */
	private Respond_QQ mRespondQq;

	/**
	 * The same id is used both to create the WeChat API and to register the app, so the two must
	 * stay equal.
	 */
	private static final String WX_APP_ID_OFFICE = "WX_APP_ID_OFFICE_PLACEHOLDER";
	private static final String WX_APP_ID_BETA = "WX_APP_ID_BETA_PLACEHOLDER";

	/**
	 * Null until the first loginByWeiBo call, so until then onActivityResult skips the Weibo
	 * branch.
	 */
	private SsoHandler mSsoHandler;
	private AuthInfo mAuthInfo;
	public static final String APP_KEY = "WEIBO_APP_KEY_PLACEHOLDER";
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog,invitation_write";

	/**
	 * May be null; the success callbacks check it, but the failure branches of loginByWeChat call
	 * it directly, so set it before starting a WeChat login.
	 */
	private StateListener mStateListener;
	// 申明登录方式
	public static final int LOGIN_TYPE_BY_QQ = 0;
	/**
	 * These codes are the first argument of StateListener.onSuccess, telling the listener whether
	 * the result is a QQ response, a WeChat code or a Weibo token.
	 */
	public static final int LOGIN_TYPE_BY_WEIXIN = 1;
	public static final int LOGIN_TYPE_BY_WEIBO = 2;
	
	// 登录类型 1 微信正式环境  4 微信体验环境
	public static final int LOGIN_TYPE_OFFICE = 1;
	public static final int LOGIN_TYPE_BETA = 4;

	/**
	 * 构造函数
	 * 
	 * @param activity
	 */
	public LoginByOtherWay(Activity activity) {

		mActivity = activity;
		// 通过 WXAPIFactory 工厂，获取 IWXAPI 的实例
		api = WXAPIFactory.createWXAPI(mActivity, WX_APP_ID_OFFICE, true);
		// 将该 app 注册到微信
		api.registerApp(WX_APP_ID_OFFICE);
		
		// 初始化QQ SDK
		// Tencent是腾讯QQ的开放API主类
		mTencent = Tencent.createInstance(QQ_APP_ID, mActivity.getApplicationContext());
		
		// 初始化sina sdk
		mAuthInfo = new AuthInfo(activity.getApplicationContext(), APP_KEY, REDIRECT_URL, SCOPE);
		// The SDK is installed with the application context, so it does not hold on to the
		// Activity.
		WbSdk.install(activity.getApplicationContext(), mAuthInfo);
		
		// 注册eventbus
		EventBus.getDefault().register(this);
	}

	/**
	 * 微信登录
	 */
	public void loginByWeChat() {
		
		if (api != null) {
			if (api.isWXAppInstalled()) {
				// Sending the request only opens WeChat; the code arrives later through
				// onMessageEvent, not as a return value.
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				// The state value is sent with the request and, per the WeChat auth protocol,
				// comes back with the response.
				req.state = "none";
				api.sendReq(req);	
				
			} else {

				Toast.makeText(mActivity, FunSDK.TS("Install_WeChat_Application"), Toast.LENGTH_SHORT).show();
				
				mStateListener.onFailure();
			}
		} else {
			
			Toast.makeText(mActivity, FunSDK.TS("Initialization_Exception"), Toast.LENGTH_SHORT).show();
			
			mStateListener.onFailure();
		}
	}

	/**
	 * QQ登录
	 */
	public void loginByQQ() {
		// 检查QQ SDK是否初始化
		if(mTencent == null) {
			Toast.makeText(mActivity, FunSDK.TS("Initialization_Exception"), Toast.LENGTH_SHORT).show();
			return;
		}
		// Logging out any existing session makes each call run a new authorization rather than
		// reuse a cached one.
		if (mTencent.isSessionValid()) {
			mTencent.logout(mActivity);
		}
		// 开始登录
		mTencent.login(mActivity, "all", this);
	}
	
	/**
	 * 新浪登录
	 */
	public void loginByWeiBo() {
		// A new handler is created for each login; its result reaches authorizeCallBack only
		// through onActivityResult.
		mSsoHandler = new SsoHandler(mActivity);
		mSsoHandler.authorize(this);
	}

	/**
	 * 微信跳转进入微信公众号
	 */
	public void openBizProfile() {

		if (api != null) {

			Log.d("test", "------------------enter openBizProfile()");

		} else {

			Toast.makeText(mActivity, FunSDK.TS("Initialization_Exception"), Toast.LENGTH_SHORT).show();

			return;
		}

		if (api.isWXAppInstalled()) {

			JumpToBizProfile.Req req = new JumpToBizProfile.Req();
			// 体验环境公众号
			req.toUserName = "BIZ_PROFILE_USER_NAME_PLACEHOLDER";
			req.extMsg = "http://we.qq.com/d/EXT_MSG_PLACEHOLDER";
			// The target profile fields are fixed values; the call does no login, and no listener
			// is notified either way.
			req.profileType = 1;
			api.sendReq(req);
			
			Log.d("test", "------------------leave openBizProfile()");

		} else {
			Toast.makeText(mActivity, FunSDK.TS("Install_WeChat_Application"), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * QQ登录回调函数，成功回调
	 * @param response
	 */
	@Override
	public void onComplete(Object response) {
		// 执行回调
		if(mStateListener != null) {
			// The listener gets the raw response string before it is parsed; the parsed copy only
			// feeds the toast.
			mStateListener.onSuccess(LOGIN_TYPE_BY_QQ, response.toString());
		}
		mRespondQq = JSON.parseObject(response.toString(), Respond_QQ.class);
		Toast.makeText(mActivity, "onComplete" + mRespondQq.toString(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * QQ登录回调函数，Error
	 * @param uiError
	 */
	@Override
	public void onError(UiError uiError) {
		// Only a toast is shown; the listener is not told about QQ errors or cancellation.
		Toast.makeText(mActivity, "onError", Toast.LENGTH_SHORT).show();
	}

	/**
	 * QQ登录回调函数，Cancel
	 */
	@Override
	public void onCancel() {
		Toast.makeText(mActivity, FunSDK.TS("cancel_login_by_other_way"), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 *  QQ登陆，新浪登录 处理回调activity函数
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (mTencent != null) {
			
			// Nothing here checks requestCode, so every result is handed to both SDKs.
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		
		//新浪登录
		if(mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 新浪登录成功回调
	 */
	@Override
	public void onSuccess(Oauth2AccessToken accessToken) {
		// 执行回调
		if(mStateListener != null) {
			// The listener receives only the token string, not the rest of the Oauth2AccessToken.
			mStateListener.onSuccess(LOGIN_TYPE_BY_WEIBO, accessToken.getToken());
		}
		Toast.makeText(mActivity, "onSuccess", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 新浪登录取消回调
	 */
	@Override
	public void cancel() {
		Toast.makeText(mActivity, FunSDK.TS("cancel_login_by_other_way"), Toast.LENGTH_SHORT).show();
		
	}

	/**
	 * 新浪登录失败回调
	 */
	@Override
	public void onFailure(WbConnectErrorMessage errorMessage) {
		Toast.makeText(mActivity, "onFailure", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 监听SDK和登录模块
	 * 
	 * @param stateListener
	 */
	public void setStateListener(StateListener stateListener) {
		mStateListener = stateListener;
	}
	
	/**
	 * 微信登录，拉起微信，返回code函数。
	 * @param wxAuthorizationCode
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)  
	public void onMessageEvent(WXAuthorizationCode wxAuthorizationCode) {
		if(mStateListener != null) {
			// Because of ThreadMode.MAIN, this runs on the main thread however the event was
			// posted, so the listener can touch views directly.
			mStateListener.onSuccess(LOGIN_TYPE_BY_WEIXIN, wxAuthorizationCode.getCode());
		}
	}
	
	/**
	 * 解除注册
	 */
	public void onDestroy() {
	
		// Unregistering drops the EventBus reference to this object and, through it, to the
		// Activity; after this call no WeChat code is delivered.
		EventBus.getDefault().unregister(this);
		if(api != null) {
			api.unregisterApp();
			api.detach();
		}
	}
	
	/**
	 * 登陆监听类，回调接口
	 * 
	 */
	public interface StateListener {

		/**
		 * 登录失败
		 */
		void onFailure();

		/**
		 * 登录成功
		 * 
		 * @param type
		 *            登陆方式
		 * @param result
		 *            内容
		 */
		void onSuccess(int type, String result);
	}

}
