/*
 * Runs account registration as a three-page flow in a ViewFlipper: the first page takes a phone
 * number or email address, the second takes the verification code sent to it, and the third takes
 * the username and password. Clicks in OnClicked send FunSDK requests tagged with a sequence
 * number, and OnFunSDKResult compares each reply's ex.seq with nCheckSeq or nCheckUseNameSeq so
 * that replies to superseded requests are dropped. mHandler runs a 120-second resend countdown and
 * a debounced check of whether the username is free. The skip buttons set noCodeRegister, which
 * registers without a phone number or code.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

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
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.utils.CheckNetWork;

@Deprecated
public class RegisterActivity extends BaseActivity {
    /**
     * Message id for the delayed username check. It differs from SECOND_TIMES (5), so the check
     * and the countdown tick can both wait on mHandler and be removed separately.
     */
    private static final int USER_NAME_CHECKED = 6;

    private XTitleBar mTitle;

    private ButtonCheck mBcShowPsd;
    private ButtonCheck mBcShowPsd2;

    EditText mUserEdit;
    ButtonCheck mBtnUserCheck;

    /**
     * Last username sent for an availability check. The same name is sent again only when the
     * user edits away from it and back.
     */
    String mUserNameChecked = "";
    /**
     * 检查用户名序列号
     */
    int nCheckUseNameSeq = 0;

    /**
     * Set when a check request is sent and cleared by any 5046 reply. While it is set, the handler
     * re-posts the check every 2000 ms instead of sending a second request.
     */
    boolean mIsCheckingUserName = false;
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_register_page);
       
        initView();
        initData();
    }

    private String mUserName = "";
    private String mPhoneNum = "";
    /**
     * Address that last received a code successfully. OnClicked compares it with the typed address
     * to avoid resending while the countdown runs.
     */
    private String mPhoneNumSend = "";
    private String mPsd = "";
    private String numCode = "";
    private boolean noCodeRegister = false;
    private boolean isRegWithEmail = false;
    /**
     * Passed to setResult together with the "username" extra when registration succeeds.
     */
    private final int RegisterResultCode = 1002;

    private void initView() {
        mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);

        mPages = new View[3];

        mPages[0] = findViewById(R.id.reg_page_code);
        mPages[1] = findViewById(R.id.reg_page_check_code);
        mPages[2] = findViewById(R.id.reg_page_reg);

        // The resend button stays disabled until a countdown reaches zero.
        SetEnable(R.id.btnTimeout, false);
        mBtnTimout = (BtnColorBK) findViewById(R.id.btnTimeout);
        mErrorInfo = (TextView) findViewById(R.id.tvErrorInfo);
        ListenButtons(new int[]{R.id.btn_get_code, R.id.btn_next_step, R.id.btn_jump_code, R.id.btn_jump_code1, R.id.btnTimeout, R.id.register_ok_btn});
        findViewById(R.id.register_mobile).requestFocus();
        mTitle = (XTitleBar) findViewById(R.id.register_page_title);
        mBcShowPsd = (ButtonCheck) findViewById(R.id.register_show_password_iv);
        mBcShowPsd2 = (ButtonCheck) findViewById(R.id.register_show_password_iv2);
        mUserEdit = (EditText) findViewById(R.id.et_reg_username);
        mBtnUserCheck = (ButtonCheck) findViewById(R.id.btnUserCheck);
    }

    private void initData() {
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });

        mBcShowPsd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
                // Both password fields follow the inverted check state. The other toggle is set
                // only when it differs, so the two toggles stay in step.
                boolean _bShow = (!bChecked);
                SetShowPsd(R.id.register_passwd, _bShow);
                SetShowPsd(R.id.register_passwd2, _bShow);

                if (mBcShowPsd2.IsChecked() != _bShow) {
                    mBcShowPsd2.Checked(_bShow);
                }
                return true;
            }
        });
        mBcShowPsd2.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
                boolean _bShow = (!bChecked);
                SetShowPsd(R.id.register_passwd2, _bShow);
                SetShowPsd(R.id.register_passwd, _bShow);

                if (mBcShowPsd.IsChecked() != _bShow) {
                    mBcShowPsd.Checked(_bShow);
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
                String strJudge = s.toString();

                // Checks run only while the username page is showing. Each keystroke there goes
                // through the 2000 ms debounce in CheckUserName.
                if (mCurShowIndex == 2){
                    CheckUserName(strJudge, 2000);
                }
            }
        });
    }

    /**
     * A valid name that differs from the last one sent cancels any pending check and posts a new
     * one nTimeout ms later. Typing "abcdef" and then "abcdefg" within 2 s therefore sends only
     * one request, for the text present when the message fires. Incrementing nCheckUseNameSeq also
     * makes the reply to an earlier request stale. An empty name clears the tip and hides the
     * check mark. An invalid name shows illegal_username with the mark in its wrong state. A valid
     * name equal to the last one sent clears that memory and recurses once, which then takes the
     * first branch, so the check is scheduled again.
     */
    void CheckUserName(String userName, int nTimeout) {
        if (VerificationUtils.isXMAccountUserNameCorrect(userName) && !mUserNameChecked.equals(userName)) {
            nCheckUseNameSeq++;
            mHandler.removeMessages(USER_NAME_CHECKED);
            mHandler.sendEmptyMessageDelayed(USER_NAME_CHECKED, nTimeout);
        } else if (userName.length() == 0) {
            setShowErrorTip(null, false, false);
        } else if (!VerificationUtils.isXMAccountUserNameCorrect(userName)) {
            setShowErrorTip(FunSDK.TS("illegal_username"), true, false);
        } else {
            mUserNameChecked = "";
            CheckUserName(userName, nTimeout);
        }
    }
    /**
     * 显示错误提示
     *
     * @param errorTip 错误显示提示，null表示不显示
     * @param isShowCheck 是否显示勾
     * @param isLegal  该勾显示正确 or 错误
     */
    private void setShowErrorTip(String errorTip, boolean isShowCheck, boolean isLegal) {
        ShowError(errorTip);
        mBtnUserCheck.setVisibility(isShowCheck ? View.VISIBLE : View.GONE);
        mBtnUserCheck.Checked(isLegal);
    } 
    ViewFlipper mViewFlipper;
    View[] mPages;
    int mCurShowIndex = 0;
    TextView mErrorInfo;

	/**
	 * Message id for the one-second countdown tick.
	 */
	private static final int SECOND_TIMES = 5; // 定时操作
	static final int SEND_MAX_TIMEOUT = 120; // 验证码发送超时设置
	static int TIME_ON_SECOND = 1000;
	/**
	 * Seconds left before a new code may be requested. A value above zero means a code was sent
	 * recently to mPhoneNumSend.
	 */
	int mSendTimesout = 0;
    BtnColorBK mBtnTimout;
    /**
     * Asking for the page already showing returns early, so the animation does not replay. When
     * the code was skipped, index 1 becomes 0: pressing back on page 2 calls ShowPage(1) and lands
     * on the address page.
     */
    private void ShowPage(int index) {
        if(mCurShowIndex == index) {
            return;
        }
        // 不需要验证码输入界面
        if(index == 1 && noCodeRegister){
        	index = 0;
        }
        
        ShowError(null);
        Animation rInAnim = AnimationUtils.loadAnimation(this, com.ui.libs.R.anim.push_left_in);
        Animation rOutAnim = AnimationUtils.loadAnimation(this, com.ui.libs.R.anim.push_left_out);

        // 使用ViewFlipper添加View
        mViewFlipper.setInAnimation(rInAnim);
        mViewFlipper.setOutAnimation(rOutAnim);
        mViewFlipper.setDisplayedChild(index);
        // Visibility of the old and new pages is set explicitly, in addition to the flipper's own
        // switch.
        mPages[mCurShowIndex].setVisibility(View.INVISIBLE);
        mPages[index].setVisibility(View.VISIBLE);

        mCurShowIndex = index;
    }
    @Override
    public void onBackPressed() {
        // Back moves one page at a time. On the first page, a confirmation appears only if an
        // address has already been read from the field.
        if(mCurShowIndex > 0) {
            ShowPage(mCurShowIndex-1);
        }
        else{
            if(mPhoneNum.length() > 0) {
                XMPromptDlg.onShow(this, FunSDK.TS("FinishReg"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, true);
            }
            else{
                finish();
            }
        }
    }

    /**
     * null clears the message. An empty string shows the generic Net_Error text, which covers
     * ErrorManager returning "" for an error number it has no text for.
     */
    void ShowError(String str) {
        if (str == null) {
            mErrorInfo.setText("");
        } else if (str.equals("")) {
            mErrorInfo.setText(FunSDK.TS("Net_Error"));
        } else {
            mErrorInfo.setText(str);
        }
    }

    /**
     * Needs a working network and an address that passes the email check first, then the phone
     * check. It resets the skip state, clears the code and send-info fields, hides both skip
     * buttons and sends the request. The reply arrives in OnFunSDKResult as 5010 or 5041.
     */
    void GetRegCode() {
    	ShowError(null);
    	
    	if(CheckNetWork.NetWorkUseful(this) == 0) {
    		ShowError(FunSDK.TS("net_disabled"));
    		return;
    	}
    	
    	// Spaces are stripped, so "12 34" becomes "1234".
    	mPhoneNum = GetEditText(R.id.register_mobile).replace(" ", "");
    	boolean isEmpty = XUtils.isEmpty(mPhoneNum);
    	if(!isEmpty && XUtils.isEmail(mPhoneNum)) {
    		isRegWithEmail = true;
    	}
    	else if(!isEmpty && XUtils.isPhoneNum(mPhoneNum)) {
    		isRegWithEmail = false;
    	}
    	else{
    		ShowError(FunSDK.TS("PhoneOrEmailError"));
    		return;
    	}

		noCodeRegister = false;
		SetValue(R.id.etRegCode, "");
		SetValue(R.id.tvSendInfo, "");

		// A new sequence makes replies to earlier requests fail the nCheckSeq test. A running
		// countdown keeps going until the new code has been sent.
		nCheckSeq++;
		SetViewVisibility(R.id.btn_jump_code, View.INVISIBLE);
		SetViewVisibility(R.id.btn_jump_code1, View.INVISIBLE);
		if(isRegWithEmail) {
			FunSDK.SysSendEmailCode(GetId(), mPhoneNum, nCheckSeq);
		}
		else{		
			FunSDK.SysSendPhoneMsg(GetId(), "", mPhoneNum, nCheckSeq);
		}

		// OnFunSDKResult dismisses this dialog on any reply.
		getLoadingDlg().show();
    }
    
    @Override
    public void OnClicked(int id) {
        switch (id) {
        case R.id.btn_get_code:
        	mPhoneNum = GetEditText(R.id.register_mobile).replace(" ", "");
        	// Pressing the button again with the same address while the countdown is above zero
        	// goes straight to the code page without a new request.
        	if(mPhoneNumSend.equals(mPhoneNum) && mSendTimesout > 0) {
                ShowPage(1);
        	}
        	else{
        		GetRegCode();
        	}
            break;
        case R.id.btnTimeout:
        	GetRegCode();
            break;
        case R.id.btn_jump_code:
        case R.id.btn_jump_code1:
        	// Skipping makes code entry optional at registration, and ShowPage redirects page 1 to
        	// page 0 from then on.
        	noCodeRegister = true;
            ShowPage(2);
            break;
        case R.id.register_ok_btn:
            if (IsParamsRight()) {
                setShowErrorTip(null, false,false);
                numCode = GetEditText(R.id.etRegCode).replace(" ", "");
                // A code is required unless the code step was skipped.
                if(!noCodeRegister && XUtils.isEmpty(numCode)) {
                    ShowError(FunSDK.TS("register_code_null"));
                    return;
                }
                // 检查结果忽略
                nCheckUseNameSeq++;
                // Together with the increment above, this drops any pending or in-flight
                // availability check, so a late reply cannot change the tip after submitting.
                mHandler.removeMessages(USER_NAME_CHECKED);
                getLoadingDlg().show();
                getLoadingDlg().setCanceledOnTouchOutside(false);
                ShowError(null);
                // Three request shapes: without a code, only username and password are sent; with
                // an email, SysRegisteByEmail gets the address and code; otherwise SysRegUserToXM
                // gets the code and phone number.
                if (noCodeRegister) {
                    FunSDK.SysRegUserToXM(GetId(), mUserName, mPsd, "", "", 0);
                }
                else{
                	if(isRegWithEmail) {
                        FunSDK.SysRegisteByEmail(GetId(), mUserName, mPsd, mPhoneNum, numCode, 0);
                	}
                	else{
                        FunSDK.SysRegUserToXM(GetId(), mUserName, mPsd, numCode, mPhoneNum, 0);
                	}
                }
            }
            break;
        case R.id.btn_next_step:
        	// Only emptiness is checked here. The code itself reaches the server with the
        	// registration request.
        	numCode = GetEditText(R.id.etRegCode).replace(" ", "");
            if(XUtils.isEmpty(numCode)) {
                // 请输入验证码
                ShowError(FunSDK.TS("input_code"));
                return;
            }
            ShowPage(2);
            break;
        }
    }

    /**
     * Reads the username with spaces stripped and the password as typed. The rules are tested in
     * order, and only the first failure is shown. The address is validated only when the code step
     * was not skipped.
     */
    private boolean IsParamsRight(){
        mUserName = GetEditText(R.id.et_reg_username).replace(" ", "");
        mPsd = GetEditText(R.id.register_passwd);
        String confirmPwd = GetEditText(R.id.register_passwd2);
        boolean result = false;

        if (XUtils.isEmpty(mUserName)) {
            ShowError(FunSDK.TS("noempty_username"));
        } else if (!VerificationUtils.isXMAccountUserNameCorrect(mUserName)) {
            // 用户名不合法
            setShowErrorTip(FunSDK.TS("illegal_username"), true, false);
        } else if (XUtils.isEmpty(mPsd)) {
            // 密码不能为空
            ShowError(FunSDK.TS("password_error2"));
        } else if (!XUtils.isCorrectPassword(mPsd)) {
            // 密码不合法
            ShowError(FunSDK.TS("edit_pwd_error5"));
        } else if (!confirmPwd.equals(mPsd)) {
            // 两次密码不一致
            ShowError(FunSDK.TS("pass_notsame"));
        } else if(!noCodeRegister && !(XUtils.isMobileNO(mPhoneNum)) && !(XUtils.isEmail(mPhoneNum))) {
            // 手机号错误
            ShowError(FunSDK.TS("moblie_error"));
        } else {
            result = true;
        }
        return result;
    }
    /**
     * Starts at 1 and is incremented before each code request. A code-send reply whose seq differs
     * is ignored.
     */
    int nCheckSeq = 1;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SECOND_TIMES:
                    // Example: after a send, mSendTimesout is 120. Each tick lowers it by one and
                    // re-posts itself after 1000 ms, with the button reading ReGetRegCode plus the
                    // seconds left. At zero the chain stops, the resend button is enabled, and the
                    // skip button appears if no code has been typed.
                    if (mSendTimesout > 0) {
                        --mSendTimesout;
                    }
                    
                    if(mSendTimesout <= 0) {
                    	// 跳过验证, 防止在验证界面一直等待
                    	String code = GetEditText(R.id.etRegCode).replace(" ", "");
                		if(code.length() == 0) {
                            SetViewVisibility(R.id.btn_jump_code1, View.VISIBLE);
                		}
                		
                        SetEnable(R.id.btnTimeout, true);
                        mBtnTimout.setText(FunSDK.TS("ReGetRegCode"));
                    }
                    else{
                        mBtnTimout.setText(FunSDK.TS("ReGetRegCode")+"(" + mSendTimesout + FunSDK.TS("s") + ")");
                        mHandler.sendEmptyMessageDelayed(SECOND_TIMES, 1000);
                    }
                    break;
                case USER_NAME_CHECKED:
                {
                    // The text is read when the message fires, not when it was posted. A request
                    // is sent only if that text is valid and differs from the last name sent.
                    if (mIsCheckingUserName) {
                    	// 检查用户名中
                        mHandler.sendEmptyMessageDelayed(USER_NAME_CHECKED, 2000);
                    }
                    else{
                    	String userName = mUserEdit.getText().toString();
                        if (VerificationUtils.isXMAccountUserNameCorrect(userName)) {
                        	if(!mUserNameChecked.equals(userName)) {
                            	mIsCheckingUserName = true;// 加锁, 防止重复请求
                            	nCheckUseNameSeq++;
                            	mUserNameChecked = userName;
                        		// Shows the mark in its correct state while the request is
                        		// pending. The 5046 reply may later change it.
                        		setShowErrorTip(null, true,true);
                        		// 检查用户名是否注册过
                                FunSDK.SysCheckUserRegiste(GetId(), mUserNameChecked, nCheckUseNameSeq);
                        	}
                        }
                    }
                }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        // Removes pending ticks and username checks so none run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Every reply dismisses the loading dialog, including username checks, which never show
        // it.
        getLoadingDlg().dismiss();
        System.out.println("FunSDKError:" + msg.arg1);
        switch (msg.what) {
            case 5010:
            case 5041:
            	// Replies to earlier code requests fail this test and are ignored.
            	if(nCheckSeq == ex.seq) {
            		// 验证码发送过程中显示错误提示
                    if (msg.arg1 < 0) {
                        String error = ErrorManager.Instance().GetSDKStrErrorByNO(msg.arg1);
                        // The skip button appears when the error has no text, or when it is none
                        // of the five listed numbers.
                        if (error.equals("") || (msg.arg1 != -213108 && msg.arg1 != -213208 && msg.arg1 != -210004 && msg.arg1 != -210104 && msg.arg1 != -214405))
                        {
                            SetViewVisibility(R.id.btn_jump_code, View.VISIBLE);
                        }
                        ShowError(error);
                    }
                    else{
                        SetValue(R.id.tvSendInfo, FunSDK.TS("RegCode_Send_To") + mPhoneNum);
                        mPhoneNumSend = mPhoneNum;													// 记录发送手机号码
						
                        SetEnable(R.id.btnTimeout, false);
						mSendTimesout = SEND_MAX_TIMEOUT;
                        // Removing a queued tick first keeps a single tick chain. Two chains would
                        // count down twice per second.
                        mHandler.removeMessages(SECOND_TIMES);
                        mHandler.sendEmptyMessageDelayed(SECOND_TIMES, 1000);
                        
                    	ShowPage(1);
                    }
            	}
                break;
            case 5011:
            case 5042:
            case 5048:
                // Registration replies are not filtered by sequence. On success the username goes
                // back to the caller and the activity closes.
                if (msg.arg1 < 0) {
                    String error = ErrorManager.Instance().GetSDKStrErrorByNO(msg.arg1);
                    ShowError(error);
                } else {
                    APP.ShowToast(FunSDK.TS("Register_Success"));

                    Intent intent= new Intent();
                    intent.putExtra("username",mUserName);
                    setResult(RegisterResultCode,intent);
                    finish();
                }
                break;
            case 5046:
                // Cleared regardless of sequence so that queued checks can proceed. The result is
                // shown only if the reply is current and the field still holds the checked name.
                // Only the listed error and non-negative values change the tip; any other result
                // leaves the tip as it is.
                mIsCheckingUserName = false;

                if (nCheckUseNameSeq == ex.seq) {
                    String userName = mUserEdit.getText().toString();

                    if(mUserNameChecked.equals(userName)) {
                        /// 0表示用户名可用
                    	if(msg.arg1 == -213706) {// 用户名已存在
                    		String error = ErrorManager.Instance().GetSDKStrErrorByNO(msg.arg1);
                    		setShowErrorTip(error, true,false);
                    	}
                    	else if(msg.arg1 >= 0) {
                    		setShowErrorTip(null, true,true);
                    	}
                    }
                }

                break;
        }

        // Always returns 0, whatever the message.
        return 0;
    }


}
