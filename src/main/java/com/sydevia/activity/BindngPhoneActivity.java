/*
 * Binds a phone number or email address to the logged-in account using a verification code. The
 * input is checked as either a mobile number or an email address, and that result decides whether
 * the phone or the email SDK calls are used, both for sending the code and for binding. The
 * account name and password come from stored SPUtil settings. SDK replies arrive in
 * OnFunSDKResult; when a code has been sent, a 120-second countdown starts on the get-code button.
 * CountDownView callbacks post messages to mHandler, which updates the button. The countdown is
 * stopped on leaving, on submitting and on destroy.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.widget.CountDownView;
import com.sydevia.xinterface.OnCountdownListener;

public class BindngPhoneActivity extends BaseActivity implements OnCountdownListener{
    private XTitleBar mTitle;
    private CountDownView mBtnGet;
    private EditText etUserPhone;
    private EditText etCaptcha;
    private Button btOK;

    private String mPhoneNum;
    private String mUserName;
    private String mUserPwd;
    /**
     * These are message ids for mHandler only. They are separate from the SDK's msg.what values.
     */
    private static final int COUNT_DOWN = 2;
    private static final int SEND_CODE_OK = 3;
    private static final int OVER_TIME = 4;


    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_binding_phone);
        initLayout();
        initListener();
    }

    private void initListener() {
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            
            @Override
            public void onLeftclick() {
                mBtnGet.onStopCountDown();
                finish();
            }
        });
    }

    private void initLayout() {
        mTitle = findViewById(R.id.page_title);
        etUserPhone = findViewById(R.id.binding_mobile);
        mBtnGet = findViewById(R.id.binding_get_captcha_btn);
        mBtnGet = findViewById(R.id.binding_get_captcha_btn);
        etCaptcha = findViewById(R.id.binding_captcha_input);
        btOK = findViewById(R.id.binding_ok_btn);

        // OnClicked below handles both button ids. This activity is also the countdown listener
        // for the get-code button.
        btOK.setOnClickListener(this);
        mBtnGet.setOnClickListener(this);
        mBtnGet.setXMCountDownListener(this);

        // These fall back to empty strings when nothing is stored, and are passed to the SDK as
        // they are.
        mUserName = SPUtil.getInstance(this).getSettingParam("user_username","");
        mUserPwd = SPUtil.getInstance(this).getSettingParam("user_password","");
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.binding_get_captcha_btn:
                // A result of 0 from NetWorkUseful is treated as no network.
                if (CheckNetWork.NetWorkUseful(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Spaces are removed before validation; for example, "138 0013 8000" becomes
                // "13800138000". Input that is either a mobile number or an email address is
                // accepted.
                mPhoneNum = GetEditText(R.id.binding_mobile).replace(" ", "");
                if (!XUtils.isMobileNO(mPhoneNum) && !XUtils.isEmail(mPhoneNum)) {
                    Toast.makeText(this, FunSDK.TS("moblie_error"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                getLoadingDlg().show();
                getLoadingDlg().setCanceledOnTouchOutside(false);
                // Email is checked first. Any other input that passed the check above uses the
                // phone path.
                if (XUtils.isEmail(mPhoneNum)) {
                    getBindingEmailCode();
                }else{
                    getBindingPhoneCode();
                }
                break;
            case R.id.binding_ok_btn:
                if (CheckNetWork.NetWorkUseful(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The input is validated again because the field may have been edited after the
                // code was sent.
                mPhoneNum = GetEditText(R.id.binding_mobile).replace(" ", "");
                if (!XUtils.isMobileNO(mPhoneNum) && !XUtils.isEmail(mPhoneNum)) {
                    Toast.makeText(this, FunSDK.TS("moblie_error"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (XUtils.isEmpty(GetEditText(R.id.binding_captcha_input))) {
                    Toast.makeText(this, FunSDK.TS("forget_code_null"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                getLoadingDlg().show();
                getLoadingDlg().setCanceledOnTouchOutside(false);
                // The countdown is stopped before submitting.
                mBtnGet.onStopCountDown();
                if (XUtils.isEmail(mPhoneNum)) {
                    onBindingEmail();
                }else{
                    onBindingPhone();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取绑定手机验证码
     */
    private void getBindingPhoneCode() {
        FunSDK.SysSendBindingPhoneCode(GetId(), mPhoneNum,
                mUserName, mUserPwd, 0);
    }
    
    /**
     * Reads the field again instead of using mPhoneNum, but removes spaces the same way, so both
     * give the same number. The captcha is sent without trimming.
     */
    private void onBindingPhone() {
        FunSDK.SysBindingPhone(GetId(), mUserName,
                mUserPwd,etUserPhone.getText().toString().replace(" ", ""),
                etCaptcha.getText().toString(), 0);
    }

    private void getBindingEmailCode(){
        FunSDK.SysSendBindingEmailCode(GetId(), mPhoneNum,
                mUserName, mUserPwd, 0);
    }

    private void onBindingEmail() {
        FunSDK.SysBindingEmail(GetId(), mUserName,
                mUserPwd,etUserPhone.getText().toString().replace(" ", ""),
                etCaptcha.getText().toString(), 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        getLoadingDlg().dismiss();
        // The loading dialog closes for every reply. On an error, the button state is left
        // unchanged.
        if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
        } else {
            switch (msg.what) {
                // Either code-sending reply starts the countdown through the handler.
                case 5050:
                case 5054:
                    mHandler.sendEmptyMessage(SEND_CODE_OK);
                    break;
                // Either binding-success reply shows a toast and closes the screen.
                case 5051:
                case 5055:
                    Toast.makeText(this, FunSDK.TS("bindingSuccess"),
                            Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
            
        }
        return 0;
    }
    @Override
    public void onBegin() {
    }

    @Override
    public void onCountdown(int times) {
        // Message.obtain takes a pooled message. The remaining seconds travel in arg1.
        Message msg = Message.obtain();
        msg.what = COUNT_DOWN;
        msg.arg1 = times;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onEnd() {
        mHandler.sendEmptyMessage(OVER_TIME);
    }
    
    /**
     * A Handler created with no Looper is bound to the thread that runs the field initializer,
     * which is the activity's main thread. This is what lets countdown callbacks update the
     * button.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case COUNT_DOWN:
                    mBtnGet.setEnabled(false);
                    // For example, times 45 shows "45" followed by the translated "general_second"
                    // text.
                    mBtnGet.setText(msg.arg1 + FunSDK.TS("general_second"));
                    break;
                case SEND_CODE_OK:
                    mBtnGet.setEnabled(false);
                    // 60*2 gives a 120-second countdown. The button stays disabled until OVER_TIME
                    // enables it again.
                    mBtnGet.onStartCountDown(60*2);
                    break;
                case OVER_TIME:
                    mBtnGet.setEnabled(true);
                    mBtnGet.setText(FunSDK.TS("get_captcha"));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onDestroy() {
        // Stopping here prevents further countdown callbacks after the activity is destroyed.
        mBtnGet.onStopCountDown();
        super.onDestroy();
    }
}
