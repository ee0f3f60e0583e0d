/*
 * Lets the user set the login password of a device whose serial number is held in DataCenter,
 * after that device has joined the network. The confirm button checks both fields, then sends a
 * ModifyPassword JSON request through FunSDK with the passwords passed through DevMD5Encrypt. The
 * reply arrives later in OnFunSDKResult, which closes the wait dialog. On success it saves the
 * password locally and opens the device-naming screen. The back key and the title's left button
 * both return to MainActivity.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDevPsdActivity extends BaseActivity{
	private String devName;
	private EditText mEtPsd;
	private EditText mEtConPsd;
	private XTitleBar mTitle;
	private ButtonCheck mShowPsd;
	private ButtonCheck mShowConpsd;
	private Button mBtnOk;
	private JSONObject json;
	private SDBDeviceInfo mDevInfo;
	/**
	 * Plain-text password kept from the click until the reply, so it can be stored locally once
	 * the device accepts the change.
	 */
	private String devPsd;
	private String oldPsd;
	private String newPsd;
	
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set_devpsd);
		playSound(R.raw.connected, FunSDK.TS("connected_en"), "Network connection success, please set the login password");
		initView();
		initListener();
	}
    private void initView() {
    	mTitle = (XTitleBar) findViewById(R.id.password_setting_title);
    	mEtPsd = (EditText) findViewById(R.id.dev_psd);
    	mEtConPsd = (EditText) findViewById(R.id.confirm_psd);
    	mShowPsd = (ButtonCheck) findViewById(R.id.show_psd);
    	mShowConpsd = (ButtonCheck) findViewById(R.id.show_confirm);
    	mBtnOk = (Button) findViewById(R.id.confirm_psd_btn);
    	// The activity itself is the click listener, and the confirm button is handled by its view
    	// id in OnClicked.
    	mBtnOk.setOnClickListener(this);
    	TextView mTvSn = (TextView) findViewById(R.id.show_sn);
    	// This serial number is also the device id sent with the password request and used when
    	// saving the password locally.
    	mTvSn.setText("SN: " + G.ToString(DataCenter.Instance().common.st_14_sSn));
	}
    private void initListener() {
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				// Opens MainActivity and asks MyApplication to return to it by its simple class
				// name, the same path the back key takes.
				openActivity(MainActivity.class);
                MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
			}
		});
    	mShowPsd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
				SetShowPsd(R.id.dev_psd);
				return true;
			}
		});
    	mShowConpsd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			@Override
			public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
				SetShowPsd(R.id.confirm_psd);
				return true;
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openActivity(MainActivity.class);
	        MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Returns true only when the first field is not empty, the confirm field passes
	 * isCorrectDevPassword, and XUtils.contrast accepts both texts. Each failure shows its own
	 * toast and falls through to false. For example, "abc" and "abd" that pass the check end at
	 * the pass_notsame toast.
	 */
	private boolean onCheckIsRight(){
		if(XUtils.isEmpty(mEtPsd.getText().toString())){
			Toast.makeText(SetDevPsdActivity.this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
		}else{
			if(!XUtils.isCorrectDevPassword(mEtConPsd.getText().toString())){
				Toast.makeText(this, FunSDK.TS("EE_DVR_ACCOUNT_INPUT_NOT_VALID"), Toast.LENGTH_SHORT).show();
			}else{
				if(XUtils.contrast(mEtPsd.getText().toString(), mEtConPsd.getText().toString())){
					return true;
				}else{
					Toast.makeText(this, FunSDK.TS("pass_notsame"), Toast.LENGTH_SHORT).show();
				}
			}
		}
		return false;
	}
	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.confirm_psd_btn:
			if(onCheckIsRight()){
				devPsd = mEtPsd.getText().toString();
				// Both the old and new values go through DevMD5Encrypt, which matches the
				// EncryptType field set below.
				oldPsd = FunSDK.DevMD5Encrypt("");
				newPsd = FunSDK.DevMD5Encrypt(devPsd);
				json = new JSONObject();
				try {
					/*PassWord 用户密码，为空则表示初始化密码*/
					json.put("EncryptType", "MD5");
					json.put("NewPassWord", newPsd);
					json.put("PassWord", oldPsd);
					json.put("SessionID", "0x6E472E78");
					json.put("UserName", "admin");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The wait dialog stays up until any FunSDK result reaches OnFunSDKResult.
				APP.ShowWait();
			  	FunSDK.DevSetConfigByJson(GetId(),G.ToString(DataCenter.Instance().common.st_14_sSn),"ModifyPassword", json.toString(),-1,10000,0);
			}
			break;
		}
	}
	@Override
	public int OnFunSDKResult(Message msg,MsgContent ex) {
		// Logs the result code and the message id.
		System.out.println(msg.arg1+"msg"+msg.what);
		APP.DismissWait();
		// A negative arg1 is reported through ErrorManager whatever the message id is, so the
		// cases below only see non-negative results.
		if(msg.arg1<0){
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
		}else{
			switch(msg.what){
			// The device accepted the password, so it is saved locally for this serial under the
			// admin user before the naming screen opens.
			case 5129:
				FunSDK.DevSetLocalPwd(G.ToString(DataCenter.Instance().common.st_14_sSn), "admin", devPsd);
				openActivity(SetDevNameActivity.class);
		        break;
			case 5006:
				if(msg.arg1<0){
					ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
				}else{
					// Removes the device-list entry at the result's sequence value, then returns
					// to MainActivity.
					DataCenter.Instance().GetDevList().remove(ex.seq);
				}
				openActivity(MainActivity.class);
		        MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
				break;
			}
		}
		return 0;
	}
	
}
