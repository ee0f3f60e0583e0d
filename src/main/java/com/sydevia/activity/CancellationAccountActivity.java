/*
 * The last step of account cancellation: it shows where the code was sent, reads the entered code,
 * asks for confirmation and sends the cancellation request. It registers its own SDK user id in
 * initData and unregisters it in onDestroy. The request is sent with that id, so its reply comes
 * back to OnFunSDKResult. On success, and only after the user taps the success prompt, the stored
 * login is cleared and MessageEvent(3) is posted on EventBus.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.widget.PasswordView;

import org.greenrobot.eventbus.EventBus;

public class CancellationAccountActivity extends BaseActivity implements IFunSDKResult {
    private XTitleBar barTitle;
    private BtnColorBK cancellationBtn;
    private PasswordView codeView;
    private TextView promptTv;
    private int userId;
    private String codeInfo;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cancellation_account);
        initView();
        initData();
    }

    @Override
    public void OnClicked(int i) {

    }

    @Override
    protected void onDestroy() {
        // Releases the id obtained from RegUser in initData.
        FunSDK.UnRegUser(userId);
        super.onDestroy();
    }

    private void initView() {
        barTitle = findViewById(R.id.cancel_account_title);
        barTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        cancellationBtn = findViewById(R.id.cancellation_ok_btn);
        codeView = findViewById(R.id.code_view);
        promptTv = findViewById(R.id.input_code_prompt);
        // Clicks are handled in the onClick override below; OnClicked is left empty.
        cancellationBtn.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // finish only asks for the activity to close; the code below still runs, with codeInfo
        // left null.
        if (intent != null){
            codeInfo = intent.getStringExtra("code_info");
        }else{
            finish();
        }
        userId = FunSDK.RegUser(this);
        // The prompt text depends on whether codeInfo is a mobile number or an email address. If
        // it is neither, the layout's own text stays.
        if (XUtils.isMobileNO(codeInfo)) {
            promptTv.setText(FunSDK.TS("Code_Send_To_Mobile_No") + codeInfo);
        } else if (XUtils.isEmail(codeInfo)) {
            promptTv.setText(FunSDK.TS("Code_Send_To_Email") + codeInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancellation_ok_btn:
                // final so that the confirm listener below can use it.
                final String code = codeView.getPassword();
                // An empty code stops here, before the confirmation dialog is shown.
                if (StringUtils.isStringNULL(code)) {
                    Toast.makeText(CancellationAccountActivity.this, FunSDK.TS("input_code"), Toast.LENGTH_SHORT).show();
                    return;
                }
                XMPromptDlg.onShow(this, FunSDK.TS("If_Cancel_Account_Than_Delete_All_Devices"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The wait indicator is dismissed in OnFunSDKResult for any reply.
                        APP.ShowWait();
                        FunSDK.SysCancellationAccount(userId, code, 0);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        APP.DismissWait();
        // Only reply 5075 is handled. A negative arg1 shows the error and leaves the stored login
        // in place.
        switch (msg.what) {
            case 5075:
                if (msg.arg1 >= 0) {
                    XMPromptDlg.onShow(this, FunSDK.TS("Cancel_Account_Success"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //删除SharedPreferences中保存的登录信息
                            SPUtil.getInstance(CancellationAccountActivity.this).setSettingParam("user_username", "");
                            SPUtil.getInstance(CancellationAccountActivity.this).setSettingParam("user_password", "");
                            EventBus.getDefault().post(new MessageEvent(3));
                        }
                    });
                } else {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
                }
                break;
            default:
                break;
        }
        return 0;
    }
}
