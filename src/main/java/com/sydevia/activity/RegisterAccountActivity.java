/*
 * Drives account registration: validating the username, password and a phone number or email,
 * requesting a verification code, and submitting the registration through FunSDK. FunSDK replies
 * arrive asynchronously in OnFunSDKResult; the sequence counters nCheckSeq and nCheckUseNameSeq
 * let replies that belong to an older request be ignored. One Handler runs both the debounced
 * username-availability check and the per-second resend countdown. Code sending and registration
 * both read their inputs again from the views, so mUserName, mPsd and mPhoneNum hold whatever the
 * latest validation or send captured.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.utils.VerificationUtils;
import com.xm.csee.R;
import com.sydevia.utils.CheckNetWork;

public class RegisterAccountActivity extends BaseActivity {
	/**
	 * Only a Handler message code for the resend countdown tick; the tick interval itself is the
	 * 1000 ms delay used when posting it.
	 */
	private static final int SECOND_TIMES = 5;  //每秒产生一次消息
	private static int TIME_ON_SECOND = 1000;

	/**
	 * Handler message code for the delayed username-availability check.
	 */
	private static final int USER_NAME_CHECKED = 6;

	private XTitleBar mTitle;
	private CheckBox mBtnJumpCode;
	TextView mErrorInfo;
	EditText mUserEdit;
	ButtonCheck mBtnUserCheck;
	LinearLayout mPhoneNumberLayout, mInputCodeLayout;
	BtnColorBK mBtnTimeout;
	private BtnColorBK mBtnRegister;
	private ButtonCheck mBcShowPsd, mBcShowPsd2;
	private ButtonCheck mCkbServiceAgreement;
	private TextView mTxtHyperlink;

	/**
	 * Last username actually sent for an availability check; an equal name is not queried again,
	 * and "" means none is cached.
	 */
	String mUserNameChecked = "";
	private String mUserName = "", mPhoneNum ="", mPhoneNumSend = "", mPsd ="", numCode = "";
	/**
	 * Set from the skip-code checkbox on register and reset to false whenever a new code is
	 * requested.
	 */
	private boolean noCodeRegister = false;
	/**
	 * Chosen in GetRegCode by the address format; picks the email or the phone registration call.
	 */
	private boolean isRegWithEmail = false;
	private final int RegisterResultCode = 1002;
	/**
	 * Bumped on every scheduled check, every sent check and every register click, so only the
	 * reply whose seq matches the latest value is applied.
	 */
	int nCheckUseNameSeq = 0;
	/**
	 * True while a SysCheckUserRegiste reply is outstanding, so checks never overlap.
	 */
	boolean mIsCheckingUserName = false;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_account_register);
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Drops pending username checks and countdown ticks so none run after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView(){
		SetEnable(R.id.btnTimeout, false);
		SetEnable(R.id.register_ok_btn, false);
		findViewById(R.id.register_mobile).requestFocus();

		mTitle = (XTitleBar)findViewById(R.id.register_page_title);
		mBcShowPsd = (ButtonCheck) findViewById(R.id.register_show_password_iv);
		mBcShowPsd2 = (ButtonCheck) findViewById(R.id.register_show_password_iv2);
		mUserEdit = (EditText)findViewById(R.id.et_reg_username);
		mBtnUserCheck = (ButtonCheck)findViewById(R.id.btnUserCheck);

		mPhoneNumberLayout = (LinearLayout)findViewById(R.id.phone_number_content);
		mInputCodeLayout = (LinearLayout)findViewById(R.id.get_code_content);
		mErrorInfo = (TextView)findViewById(R.id.tvErrorInfo);
		mBtnTimeout = (BtnColorBK)findViewById(R.id.btnTimeout);

		mBtnRegister = (BtnColorBK)findViewById(R.id.register_ok_btn);
		mBtnJumpCode = (CheckBox)findViewById(R.id.btn_jump_code);
		mCkbServiceAgreement = (ButtonCheck)findViewById(R.id.ckbServiceAgreement);
		// Starts at value 1, so the agreement check on register passes until the user changes it.
		mCkbServiceAgreement.setBtnValue(1);

		mCkbServiceAgreement.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			
			@Override
			public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
				return true;
			}
		});

		mTxtHyperlink = (TextView)findViewById(R.id.txtHyperlink);
		mTxtHyperlink.setOnClickListener(this);
		
		TIME_ON_SECOND = 100;
	}

	private void initData(){
		findViewById(R.id.btn_get_code).setOnClickListener(this);
		findViewById(R.id.btnTimeout).setOnClickListener(this);
		findViewById(R.id.register_ok_btn).setOnClickListener(this);
		findViewById(R.id.btn_jump_code).setOnClickListener(this);
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				onBackPressed();
			}
		});

		mBcShowPsd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
				// The two toggles are kept mirrored, and each one sets the visibility of both
				// password fields together.
				boolean bShow = !bChecked;
				SetShowPsd(R.id.register_passwd, bShow);
				SetShowPsd(R.id.register_passwd2, bShow);

				if (mBcShowPsd2.IsChecked() != bShow) {
					mBcShowPsd2.Checked(bShow);
				}
				return true;
			}
		});

		mBcShowPsd2.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {

			@Override
			public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
				boolean bShow = !bChecked;
				SetShowPsd(R.id.register_passwd2, bShow);
				SetShowPsd(R.id.register_passwd, bShow);
				if (mBcShowPsd.IsChecked() != bShow) {
					mBcShowPsd.Checked(bShow);
				}

				return true;
			}
		});

		mUserEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String userName = s.toString();
				// Every edit restarts a 2000 ms debounce, so typing quickly sends one query after
				// the user pauses.
				CheckUserName(userName, 2000);

				// Keeps the resend button disabled while the countdown is still running.
				if (mSendTimesout > 0) {
					SetEnable(R.id.btnTimeout, false);
				}
			}
		});

		mPhoneNumberLayout.setVisibility(View.VISIBLE);
		mInputCodeLayout.setVisibility(View.GONE);
	}

	/**
	 * A valid new name is scheduled, and any earlier pending check is cancelled. An empty name
	 * hides the status icon, and an invalid one shows an error. A valid name equal to the cached
	 * one falls through to the last branch.
	 */
	void CheckUserName(String userName, int nTimeout) {
		if (VerificationUtils.isXMAccountUserNameCorrect(userName) && !mUserNameChecked.equals(userName)) {
			nCheckUseNameSeq++;
			mHandler.removeMessages(USER_NAME_CHECKED);
			mHandler.sendEmptyMessageDelayed(USER_NAME_CHECKED, nTimeout);
		}
		else if (userName.length() == 0) {
			mBtnUserCheck.setVisibility(View.INVISIBLE);
		}
        else if (!VerificationUtils.isXMAccountUserNameCorrect(userName)) {
        	ShowError(FunSDK.TS("illegal_username"));
        }
        else {
        	// Forces a recheck of the same name: clearing the cache makes the recursive call take
        	// the first branch. For example, retyping "abc" after it was checked queries again
        	// after the timeout.
        	mBtnUserCheck.setVisibility(View.VISIBLE);
        	mUserNameChecked = "";
        	CheckUserName(userName, nTimeout);
        }
	}

	/**
	 * null clears the message. An empty string, as returned when an SDK error code has no text,
	 * shows the generic network error.
	 */
	void ShowError(String str) {
		if(str == null) {
			mErrorInfo.setText("");
		}
		else if (str.equals("")) {
			mErrorInfo.setText(FunSDK.TS("Net_Error"));
		}
		else {
			mErrorInfo.setText(str);
		}
	}

	@Override
	public void OnClicked(int res) {
		switch (res) {
		case R.id.btn_get_code:
			if (IsParamsRight()) {
				GetRegCode();
			}
			break;
		case R.id.btnTimeout:
			GetRegCode();
			break;
		case R.id.register_ok_btn:
			if (IsParamsRight()) {
				// IsParamsRight has already run by this point, so the phone check inside it uses
				// the skip state left by the previous click.
				if (mBtnJumpCode.isChecked()) {
					noCodeRegister = true;
				} else {
					noCodeRegister = false;
				}
				// Spaces are stripped, so a code typed as "12 34" is sent as "1234".
				numCode = GetEditText(R.id.etRegCode).replace(" ", "");
				if (!noCodeRegister) {
					if (XUtils.isEmpty(numCode)){
						ShowError(FunSDK.TS("register_code_null"));
						return;
					}
				} 

				if(mCkbServiceAgreement.getBtnValue() == 0) {
					Toast.makeText(this, FunSDK.TS("Please_Agree_Privacy"), Toast.LENGTH_LONG).show();
					return;
				}
				
				// Invalidates any username check in flight or pending, so a late reply cannot
				// change the UI during registration.
				nCheckUseNameSeq++;
				mHandler.removeMessages(USER_NAME_CHECKED);

				getLoadingDlg().show();
				getLoadingDlg().setCanceledOnTouchOutside(false);
				ShowError(null);
				// Skipping the code registers with an empty code and no phone. Otherwise the
				// address format captured in GetRegCode selects the email or the phone call.
				if (noCodeRegister) {
					FunSDK.SysRegUserToXM(GetId(), mUserName, mPsd,
							"", "",0);
				} else {
					if (isRegWithEmail) {
						FunSDK.SysRegisteByEmail(GetId(), mUserName, mPsd,
								mPhoneNum, numCode,0);
					} else {
						FunSDK.SysRegUserToXM(GetId(), mUserName, mPsd,
								numCode, mPhoneNum,0);
					}
				}
			}
			break;
		case R.id.txtHyperlink: {
			if (CheckNetWork.NetWorkUseful(this) != 0) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.vendor.example/page/privacy.jsp"));
				startActivity(i);
			} else {
				Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Resend countdown length in ticks. At one tick per 1000 ms this is about 120 seconds.
	 */
	static final int SEND_MAX_TIMEOUT = 120;
	/**
	 * Sequence for code requests, compared with ex.seq of replies 5010 and 5041.
	 */
	int nCheckSeq = 1;
	/**
	 * Remaining countdown ticks. Zero or less means the resend button may be enabled.
	 */
	int mSendTimesout = 0;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case USER_NAME_CHECKED: {
					// Reposts itself every 2000 ms until the outstanding reply clears the flag.
					if(mIsCheckingUserName) {
						// 上一次查询尚未返回，稍后重试
						mHandler.sendEmptyMessageDelayed(USER_NAME_CHECKED, 2000);
						break;
					}

					// Reads the current text rather than the text that scheduled the message, so
					// only the latest input is checked.
					String userName = mUserEdit.getText().toString();
					if(VerificationUtils.isXMAccountUserNameCorrect(userName) && !mUserNameChecked.equals(userName)) {
						mIsCheckingUserName = true;

						nCheckUseNameSeq++;
						mUserNameChecked = userName;
						ShowError(null);
						mBtnUserCheck.setVisibility(View.INVISIBLE);
						FunSDK.SysCheckUserRegiste(GetId(), mUserNameChecked, nCheckUseNameSeq);
					}
					break;
				}
				case SECOND_TIMES:
					// Decrements down to zero, then re-enables resend without reposting, which
					// ends the countdown.
					if (mSendTimesout > 0)
						mSendTimesout--;

					if (mSendTimesout <= 0) {
						String checkCode = GetEditText(R.id.etRegCode).replace(" ", "");
						if (checkCode.length() == 0) {
							// The second skip-code option appears only when the countdown ends and
							// no code has been typed.
							SetViewVisibility(R.id.btn_jump_code1, View.VISIBLE);
						}
						SetEnable(R.id.btnTimeout, true);
						mBtnTimeout.setText(FunSDK.TS("ReGetRegCode"));
					} else {
						mBtnTimeout.setText(FunSDK.TS("ReGetRegCode") + "("+ mSendTimesout + FunSDK.TS("s") + ")");
						mHandler.sendEmptyMessageDelayed(SECOND_TIMES, 1000);
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// Dismissed for every reply, including stale ones that are ignored below.
		getLoadingDlg().dismiss();
		
		System.out.println("FunSDKError:"+ msg.arg1);
		switch (msg.what) {
		case 5010: // phone check code sent
		case 5041: // email check code sent
			// Replies to a superseded code request are ignored, so only the newest send updates
			// the UI.
			if (nCheckSeq == ex.seq) {
				if (msg.arg1 < 0) {
					String errInfo = ErrorManager.Instance().GetSDKStrErrorByNO(msg.arg1);
					
					// 以下错误码不显示跳过验证码选项
					if(errInfo.equals("")
							|| msg.arg1 != -213108 && msg.arg1 != -213208 
							&& msg.arg1 != -210004 && msg.arg1 != -210104
							&& msg.arg1 != -214405) {
						mBtnJumpCode.setVisibility(View.VISIBLE);
						mBtnRegister.setEnabled(true);
					}
					
					ShowError(errInfo);
				}else{
					SetValue(R.id.tvSendInfo, FunSDK.TS("RegCode_Send_To") + mPhoneNum);

					// Records the address the code was sent to and starts the countdown: 120
					// ticks, the first one after 1000 ms.
					mPhoneNumSend = mPhoneNum;
					SetEnable(R.id.btnTimeout, false);
					// 定时发送秒数到消息，接收后处理
					mSendTimesout = SEND_MAX_TIMEOUT;

					mHandler.sendEmptyMessageDelayed(SECOND_TIMES, 1000);

					// Switches from the address input to the code input.
					mPhoneNumberLayout.setVisibility(View.GONE);
					mInputCodeLayout.setVisibility(View.VISIBLE);

					mBtnRegister.setEnabled(true);
				}
			}
			break;
		case 5011: // registration results
		case 5042:
		case 5048:
			// Codes 5011, 5042 and 5048 are all handled as registration outcomes: a negative
			// result shows its error text and leaves the form open.
			if (msg.arg1 < 0) {
				String errInfo = ErrorManager.Instance().GetSDKStrErrorByNO(msg.arg1);
				ShowError(errInfo);
			}else{
				APP.ShowToast(FunSDK.TS("Register_Success"));
				Intent data = new Intent();
				data.putExtra("username", mUserName);
				data.putExtra("password", mPsd);
				// -1 equals Activity.RESULT_OK. The caller receives the credentials as the
				// "username" and "password" extras.
				setResult(-1, data);

				finish();
			}
			break;
		case 5046: { // user name check result
			// Cleared for every reply, stale ones too, so the retry loop in the handler can
			// proceed.
			mIsCheckingUserName = false;

			if (nCheckUseNameSeq == ex.seq) {
				String userName = mUserEdit.getText().toString();
				// Applies the result only if the field still holds the name that was checked.
				if(mUserNameChecked.equals(userName)) {

					if (msg.arg1 == -213706) { // 已存在此用户名
						String errInfo = ErrorManager.Instance().GetSDKStrErrorByNO(msg.arg1);
						ShowError(errInfo);
						mBtnUserCheck.setVisibility(View.VISIBLE);
						mBtnUserCheck.Checked(false);
					}
					else if(msg.arg1 >= 0) {
						ShowError(null);
						mBtnUserCheck.setVisibility(View.VISIBLE);
						mBtnUserCheck.Checked(true);
					}
				}
			}
			break;
		}
		default:
			break;
		}
		return 0;
	}

	/**
	 * Requires network access and an address that is a valid email, which is checked first, or a
	 * valid phone number. It then clears the previous code and status, cancels the countdown and
	 * hides both skip options before sending.
	 */
	private void GetRegCode() {
		ShowError(null);
		// 1.判断网络是否可用
		if (CheckNetWork.NetWorkUseful(this) == 0) {
			ShowError(FunSDK.TS("net_disabled"));
		} else {
			mPhoneNum = GetEditText(R.id.register_mobile).replace(" ", "");
			boolean bEmpty = XUtils.isEmpty(mPhoneNum);
			//判断是手机号码还是邮箱，并且格式是否正确
			if (!bEmpty && XUtils.isEmail(mPhoneNum)) {
				isRegWithEmail = true;
			} else if(!bEmpty && XUtils.isPhoneNum(mPhoneNum)){
				isRegWithEmail = false;
			} else {
				ShowError(FunSDK.TS("PhoneOrEmailError"));
				return;
			}

			noCodeRegister = false;

			SetValue(R.id.etRegCode, "");
			SetValue(R.id.tvSendInfo, "");

			// Bumping before sending makes any reply to an earlier request fail the seq comparison
			// in OnFunSDKResult.
			nCheckSeq++;
			mHandler.removeMessages(SECOND_TIMES);
			SetViewVisibility(R.id.btn_jump_code, View.INVISIBLE);
			SetViewVisibility(R.id.btn_jump_code1, View.INVISIBLE);
			
			if (isRegWithEmail) {
				FunSDK.SysSendEmailCode(GetId(), mPhoneNum, nCheckSeq);
			} else {
				FunSDK.SysSendPhoneMsg(GetId(), "", mPhoneNum, nCheckSeq);				
			}

			getLoadingDlg().show();
		}
	}

	/**
	 * Captures the trimmed inputs into fields that the register calls then use, and shows the
	 * first failing rule. The checks run in order: username empty, username invalid, password
	 * empty, password weak, passwords different, then the address unless skipping. It returns true
	 * only when every check passes.
	 */
	private boolean IsParamsRight() {
		boolean bRet = false;
		mUserName = GetEditText(R.id.et_reg_username).replace(" ", "");
		// The password is not trimmed, unlike the username and the address.
		mPsd = GetEditText(R.id.register_passwd);
		String mPsd2 = GetEditText(R.id.register_passwd2);
		mPhoneNum = GetEditText(R.id.register_mobile).replace(" ", "");

		if (XUtils.isEmpty(mUserName)) {
			ShowError(FunSDK.TS("noempty_username"));
		} else if(!VerificationUtils.isXMAccountUserNameCorrect(mUserName)) {
        	ShowError(FunSDK.TS("illegal_username"));
		} else if (XUtils.isEmpty(mPsd)) {
			ShowError(FunSDK.TS("password_error2"));
		} else if(!XUtils.isCorrectPassword(mPsd)) {
			ShowError(FunSDK.TS("edit_pwd_error5"));
		} else if (!mPsd2.equals(mPsd)) {
			ShowError(FunSDK.TS("pass_notsame"));
		} else {
			if (noCodeRegister) {
				bRet = true;
			} else {
				// Accepts an address that either validator approves; GetRegCode uses isPhoneNum
				// for the same field.
				if (XUtils.isMobileNO(mPhoneNum) || XUtils.isEmail(mPhoneNum)) {
					bRet = true;
				} else {
					ShowError(FunSDK.TS("moblie_error"));
				}
			}
		}
		return bRet;
	}
}
