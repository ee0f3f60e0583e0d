/*
 * Sets a new password for the account named by the "user" and "number" intent extras. On confirm,
 * the password and network are checked, and the request goes out by email or by phone depending on
 * whether "number" looks like an email address. OnFunSDKResult shows any negative result through
 * ErrorManager; on success it shows a tip and closes the screen three seconds later.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.utils.XUtils;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.CheckNetWork;

public class ResetUserPsdActivity extends BaseActivity {
    
    private String mUser;
    
    private String mPhoneNum;
    
    private XTitleBar mTitle;

    private BtnColorBK mBtnReset;

    private ButtonCheck mBcShowPsd; 
    
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reset_userpsd);
        mUser = getIntent().getStringExtra("user");
        mPhoneNum = getIntent().getStringExtra("number");
        initView();
    }
    
    private void initView(){
        mTitle = (XTitleBar) findViewById(R.id.reset_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        
        // The username is shown for reference only and is not sent with the reset request.
        SetTextView(R.id.reset_user, FunSDK.TS("forget_username_is") + mUser);
        
        mBtnReset = (BtnColorBK) findViewById(R.id.reset_ok_btn);
        mBtnReset.setOnClickListener(this);  
        
        mBcShowPsd = (ButtonCheck) findViewById(R.id.reset_psd_show);
        mBcShowPsd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            
            @Override
            public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
                // Toggles the password field's visibility without using bChecked.
                SetShowPsd(R.id.reset_psd);
                return true;
            }
        });
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
        case R.id.reset_ok_btn:
            if(onCheckIsRight()){
                getLoadingDlg().show();
                getLoadingDlg().setCanceledOnTouchOutside(false);
                // The same extra serves either as an email address or as a phone number.
                if(XUtils.isEmail(mPhoneNum)){
                    FunSDK.SysChangePwdByEmail(GetId(), mPhoneNum, GetEditText(R.id.reset_psd), 0);
                }else{                  
                    FunSDK.ResetPwdXM(GetId(), mPhoneNum, GetEditText(R.id.reset_psd), 0);
                }
            }
            break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        getLoadingDlg().dismiss();
        // Any negative result is reported whatever the message id. Only 5016 and 5045 count as
        // success.
        if(0 > msg.arg1){
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
        }else{
            switch (msg.what) {
            case 5016:
            case 5045:
                SetTextView(R.id.tip, FunSDK.TS("Reset_S"));
                // The delay leaves the success tip readable before the screen closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 3000);
                break;
            }
        }
        return 0;
    }

    
    /**
     * Tests run in order (empty, format, network), and the first failure shows a toast. The 0
     * passed as duration equals Toast.LENGTH_SHORT.
     */
    private boolean onCheckIsRight(){      
        boolean _ret = false;
        if(XUtils.isEmpty(GetEditText(R.id.reset_psd))){
            Toast.makeText(ResetUserPsdActivity.this, FunSDK.TS("password_error2"), 0).show();
        }else if(!XUtils.isCorrectPassword(GetEditText(R.id.reset_psd))){
            Toast.makeText(ResetUserPsdActivity.this, FunSDK.TS("edit_pwd_error3"), 0).show();
        }else if(0 == CheckNetWork.NetWorkUseful(this)){
            Toast.makeText(getApplicationContext(), FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
        }else{
            _ret = true;
        }
        
        return _ret;
        
    }
}
