/*
 * Resets a password with a verification code. The user enters a mobile number or email, asks for a
 * code, then submits it. Requests go to FunSDK, using the email or mobile variant, under GetId(),
 * and results come back in OnFunSDKResult. A successful send starts a 120-second countdown on the
 * get button. A successful check opens ResetUserPsdActivity with the user name and number, then
 * closes this page. CountDownView callbacks and send results post to mHandler, so every button
 * change runs on the main thread.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.utils.XUtils;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.widget.CountDownView;
import com.sydevia.xinterface.OnCountdownListener;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements OnCountdownListener{
	private EditText mEtPhone;
	private CountDownView mBtnGet;
	private BtnColorBK mBtnOk;
	private XTitleBar mTitle;
	/**
	 * Holds the contact with spaces removed; it is set again on each click and passed on to the
	 * reset page.
	 */
	private String mPhoneNum;
	/**
	 * User name taken from FunSDK results and passed on as "user".
	 */
	private String mUserName;
    /**
     * Message codes handled by mHandler.
     */
    private static final int SEND_CODE_OK = 3;
    private static final int COUNT_DOWN = 2;
	private static final int OVER_TIME =4;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_password_page);
		initView();
		initListener();
	}

	/**
	 * @Function 界面初始化
	 */
	private void initView() {
		mTitle = (XTitleBar) findViewById(R.id.page_title);
		mEtPhone = (EditText) findViewById(R.id.forget_mobile);
		mBtnGet = (CountDownView) findViewById(R.id.forget_get_captcha_btn);
		mBtnOk = (BtnColorBK) findViewById(R.id.verify_pwd);
		mBtnGet = (CountDownView) findViewById(R.id.forget_get_captcha_btn);
		mBtnGet.setXMCountDownListener(this);
		mBtnGet.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
	}

	/**
	 * @Function 事件监听
	 */
	private void initListener() {
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {

			@Override
			public void onLeftclick() {
				mBtnGet.onStopCountDown();
				finish();
			}
		});
		mEtPhone.requestFocus();
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.forget_get_captcha_btn:
			if (CheckNetWork.NetWorkUseful(this) == 0) {
				Toast.makeText(this, FunSDK.TS("network_disabled"),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Spaces are removed before validation, so input typed with spaces is checked and sent
			// without them.
			mPhoneNum = GetEditText(R.id.forget_mobile).replace(" ", "");
			// Input that is neither a valid mobile number nor an email gets a toast and no request
			// is sent.
			if(!XUtils.isMobileNO(mPhoneNum) && !XUtils.isEmail(mPhoneNum)){
				Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
				break;
			}
			getLoadingDlg().show();
			getLoadingDlg().setCanceledOnTouchOutside(false);
			
			// Email addresses use the email code API and anything else that passed the check uses
			// the mobile one; verification below makes the same split.
			if(XUtils.isEmail(mPhoneNum)){
				FunSDK.SysSendCodeForEmail(GetId(), mPhoneNum, 0);
			}else{
				FunSDK.SysForgetPwdXM(GetId(), mPhoneNum, 0);
			}
			break;
		case R.id.verify_pwd:
			if (CheckNetWork.NetWorkUseful(this) == 0) {
				Toast.makeText(this, FunSDK.TS("network_disabled"),
						Toast.LENGTH_SHORT).show();
				break;
			}
			
			mPhoneNum = GetEditText(R.id.forget_mobile).replace(" ", "");
			if(!XUtils.isMobileNO(mPhoneNum) && !XUtils.isEmail(mPhoneNum)){
				Toast.makeText(this, FunSDK.TS("moblie_error"), Toast.LENGTH_SHORT).show();
				break;
			}
			
			if(XUtils.isEmpty(GetEditText(R.id.forget_captcha_input))){
				Toast.makeText(this, FunSDK.TS("forget_code_null"), Toast.LENGTH_SHORT).show();
				break;
			}
			
			getLoadingDlg().show();
			getLoadingDlg().setCanceledOnTouchOutside(false);
			// The countdown stops before the check, because a successful check leaves this page.
			mBtnGet.onStopCountDown();
			if(XUtils.isEmail(mPhoneNum)){
				FunSDK.SysCheckCodeForEmail(GetId(), mPhoneNum,GetEditText(R.id.forget_captcha_input), 0);
			}else{
				FunSDK.CheckResetCodeXM(GetId(), mPhoneNum, GetEditText(R.id.forget_captcha_input), 0);
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		getLoadingDlg().dismiss();
		// A negative arg1 is an error. It is shown through ErrorManager and nothing else happens,
		// so the user can try again.
		if (msg.arg1 < 0) {
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
			return 0;
		}
		switch (msg.what) {
		// 验证码发送结果
		case 5014:
		case 5043:
		    Log.d("ccy", "send code ex.str = "+ex.str);
		    mHandler.sendEmptyMessage(SEND_CODE_OK);
			// Keeps the first name reported by the send result.
			if (mUserName == null) {
				mUserName = ex.str;
			}
			break;
		// 验证码校验结果
		case 5015:
		case 5044:
			Log.d("ccy", "check code ex.str = "+ex.str);
			// The check result's text replaces the stored name when none was kept or the stored
			// text starts with "{".
			if (mUserName == null || mUserName.startsWith("{")) {
				mUserName = ex.str;
			}
			Intent it = new Intent(this,ResetUserPsdActivity.class);
			it.putExtra("user", mUserName);
			it.putExtra("number", mPhoneNum);
			startActivity(it);
			finish();
			break;

		}
		return 0;
	}
    /**
     * Created on the main thread when the activity is built; every change to the get button goes
     * through it.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                    case SEND_CODE_OK:
                    mBtnGet.setEnabled(false);
                    // After a code is sent the button is locked while a 120-second countdown runs.
                    mBtnGet.onStartCountDown(120);
                    break;
                case COUNT_DOWN:
                    mBtnGet.setEnabled(false);
                    // arg1 holds the seconds left; for 57 the button shows "57" followed by the
                    // translated seconds label.
                    mBtnGet.setText(msg.arg1 +FunSDK.TS("general_second"));
                    break;
                case OVER_TIME:
                    // When the countdown ends the button is enabled again so the user can request
                    // a new code.
                    mBtnGet.setEnabled(true);
                    mBtnGet.setText(FunSDK.TS("get_captcha"));
                    break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    public void onBegin() {
        
    }

    @Override
    public void onCountdown(int last_time) {
        // Message.obtain takes a message from the shared pool instead of creating a new one on
        // every tick.
        Message msg=Message.obtain();
        msg.what=COUNT_DOWN;
        msg.arg1=last_time;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onEnd() {
        mHandler.sendEmptyMessage(OVER_TIME);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and clears queued messages, so no tick or end callback touches the
        // button after destruction.
        mBtnGet.onStopCountDown();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
