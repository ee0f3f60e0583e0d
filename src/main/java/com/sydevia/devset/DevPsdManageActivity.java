/*
 * Checks the new password and its confirmation, then sends the old and new passwords, MD5-hashed,
 * to the device as a ModifyPassword request for the admin user. When the device accepts, the new
 * plain password is saved locally through FunSDK.DevSetLocalPwd and the screen closes. Otherwise
 * ErrorManager shows the error and the fields stay filled in.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.utils.XUtils;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the admin password of the current device (ModifyPassword with MD5 passwords, as the
 * first setting of a new device does); the phone then logs in with the new one.
 */
public class DevPsdManageActivity extends BaseActivity {
    /**
     * The plain new password, kept between the request and its answer because only the success
     * branch stores it.
     */
    private String mNewPsd;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.devset_psd_manage);
        ((XTitleBar) findViewById(R.id.psd_manage_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        ListenButtons(new int[]{R.id.psd_manage_ok});
    }

    /** One toast per failed check: the new password's format, then the confirmation. */
    private boolean checkInput(String newPsd, String confirm) {
        // The format rule is whatever XUtils.isCorrectDevPassword accepts; it is checked before
        // the match so a bad password gets its own message.
        if (!XUtils.isCorrectDevPassword(newPsd)) {
            Toast.makeText(this, FunSDK.TS("EE_DVR_ACCOUNT_INPUT_NOT_VALID"), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!newPsd.equals(confirm)) {
            Toast.makeText(this, FunSDK.TS("pass_notsame"), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void OnClicked(int id) {
        if (id != R.id.psd_manage_ok) {
            return;
        }
        String oldPsd = GetEditText(R.id.psd_manage_old);
        String newPsd = GetEditText(R.id.psd_manage_new);
        if (!checkInput(newPsd, GetEditText(R.id.psd_manage_confirm))) {
            return;
        }
        mNewPsd = newPsd;
        // Both passwords are hashed with FunSDK.DevMD5Encrypt, which matches the EncryptType field
        // sent with them.
        JSONObject json = new JSONObject();
        try {
            json.put("EncryptType", "MD5");
            json.put("NewPassWord", FunSDK.DevMD5Encrypt(newPsd));
            json.put("PassWord", FunSDK.DevMD5Encrypt(oldPsd));
            json.put("SessionID", "0x6E472E78");
            json.put("UserName", "admin");
        } catch (JSONException e) {
            // If building the JSON fails, nothing is sent and the loading dialog is never shown.
            return;
        }
        getLoadingDlg().show();
        FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "ModifyPassword", json.toString(), -1, 10000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        getLoadingDlg().dismiss();
        // Only message 5129 is handled; any other message just closes the loading dialog.
        if (msg.what == 5129) {
            if (msg.arg1 < 0) {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
            } else {
                // Stored locally so later logins to this device use the new password.
                FunSDK.DevSetLocalPwd(GetCurDevId(), "admin", mNewPsd);
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        return 0;
    }
}
