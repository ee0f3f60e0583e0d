/*
 * Screen where the user types the password of the device whose serial number is held in
 * DataCenter's common record. Confirming stores that password locally for user "admin" and asks
 * the device for its SystemInfo configuration as JSON. The answer comes back through
 * OnFunSDKResult, where success leads on to naming the device and failure shows an error. Both the
 * title bar's back arrow and the Back key return to MainActivity.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.base.APP;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.UserPassEditText;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.MainActivity;

public class InputDevicePsdActivity extends BaseActivity {

    private XTitleBar mTitle;
    private SDBDeviceInfo mDevInfo;
    private UserPassEditText mEtPassword;
    private ButtonCheck mBcEye;
    private BtnColorBK mBtnOk;

    private int errorNumber = 4;
    private String devName;
    private String devPsd;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_input_device_password);
        initView();
        initListener();
    }

    private void initView() {
        mTitle = (XTitleBar) findViewById(R.id.input_password_title);
        mEtPassword = (UserPassEditText) findViewById(R.id.input_dev_psd);
        mBcEye = (ButtonCheck) findViewById(R.id.show_input_psd);
        mBtnOk = (BtnColorBK) findViewById(R.id.input_devive_psd_ok);
        mBtnOk.setOnClickListener(this);
        ((TextView) findViewById(R.id.show_sn)).setText("SN: " + G.ToString(DataCenter.Instance().common.st_14_sSn));
    }

    private void initListener() {
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                openActivity(MainActivity.class);
                // Same two calls as the Back-key handler, so both exits behave alike.
                MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
            }
        });
        mBcEye.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
                SetShowPsd(R.id.input_dev_psd);
                return true;
            }
        });
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.input_devive_psd_ok:
                // The password is read as typed; an empty field is sent as an empty string.
                devPsd = mEtPassword.getText().toString();

                // The wait dialog stays up until message 5128 arrives, the only place it is
                // dismissed.
                APP.ShowWait();
                // Both calls use the same serial from DataCenter, and the password is set before
                // the config request goes out.
                FunSDK.DevSetLocalPwd(G.ToString(DataCenter.Instance().common.st_14_sSn), "admin", devPsd);
                FunSDK.DevGetConfigByJson(GetId(), G.ToString(DataCenter.Instance().common.st_14_sSn), "SystemInfo", 1024, -1, 5000, 0);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back always goes to MainActivity, and the default Back handling never runs here.
            openActivity(MainActivity.class);
            MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5128:
                APP.DismissWait();
                // A non-negative arg1 counts as success: the device clock is synced and the naming
                // screen opens, while this screen is not finished.
                if (msg.arg1 >= 0) {
                    syncDevTime(GetId(), GetCurDevId());
                    openActivity(SetDevNameActivity.class);
                } else {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                }
                break;
        }
        return 0;
    }

}
