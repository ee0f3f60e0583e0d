/*
 * Changes the logged-in account's password. It fills in the username, lets each password field
 * toggle its visibility, checks the input and sends the change through FunSDK. The result comes
 * back in OnFunSDKResult, which on success stores the new password in SPUtil settings and closes
 * the activity. initData runs before initView. The OK button is the only view registered with the
 * activity's click handler.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.base.APP;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.utils.VerificationUtils;

public class ModifyUserPwdActivity extends BaseActivity {
	private XTitleBar mTitle;
	private ButtonCheck mBcNewPwdEye1,mBcOldPwdEye,mBcNewPwdEye2;
	private BtnColorBK mBcbOK;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_modify_user_password);
		initData();
		initView();
	}

	public void initData() {
		String userName = DataCenter.Instance().getCurrentLoginUser();
		// The if has no braces, so it guards only the next line; an empty current user leaves the
		// field untouched.
		if(!StringUtils.isStringNULL(userName))
		SetEditText(R.id.modify_username, userName);
		
	}
	

	public void initView() {
		mTitle = (XTitleBar) findViewById(R.id.title_layout);
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				finish();
			}
		});

		// 旧密码
		mBcOldPwdEye = (ButtonCheck) findViewById(R.id.modify_show_old_pwd_iv);
		// Each eye button switches the display of its own field through SetShowPsd.
		mBcOldPwdEye.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			
			@Override
			public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
				SetShowPsd(R.id.modify_old_pwd);
				return true;
			}
		});
		// 新密码
		mBcNewPwdEye1 = (ButtonCheck) findViewById(R.id.modify_show_new_pwd_iv);
		mBcNewPwdEye1.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			
			@Override
			public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
				SetShowPsd(R.id.modify_new_pwd);
				return true;
			}
		});
		// 确认新密码
		mBcNewPwdEye2 = (ButtonCheck) findViewById(R.id.modify_show_sure_pwd_iv);
		mBcNewPwdEye2.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
			
			@Override
			public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
				SetShowPsd(R.id.modify_sure_pwd);
				return true;
			}
		});
		
		// 修改
		mBcbOK = (BtnColorBK) findViewById(R.id.modify_ok_btn);
		mBcbOK.setOnClickListener(this);
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.modify_show_old_pwd_iv:
			if (SetPassWordEditText(R.id.modify_old_pwd))
				((ButtonCheck) findViewById(R.id.modify_show_old_pwd_iv)).setSelected(true);
			else
				((ButtonCheck) findViewById(R.id.modify_show_old_pwd_iv)).setSelected(false);
			break;
		case R.id.modify_show_new_pwd_iv:
			if(SetPassWordEditText(R.id.modify_new_pwd))
				((ButtonCheck) findViewById(R.id.modify_show_new_pwd_iv)).setSelected(true);
			else
				((ButtonCheck) findViewById(R.id.modify_show_new_pwd_iv)).setSelected(false);
			break;
		case R.id.modify_show_sure_pwd_iv:
			if(SetPassWordEditText(R.id.modify_sure_pwd))
				((ButtonCheck) findViewById(R.id.modify_show_sure_pwd_iv)).setSelected(true);
			else
				((ButtonCheck) findViewById(R.id.modify_show_sure_pwd_iv)).setSelected(false);
			break;
		case R.id.modify_ok_btn:
			onModify();
			break;
		default:
			break;
		}
	}

	private void onModify() {
		// The request is sent only after every check passes. The loading dialog is shown after
		// sending and cannot be closed by touching outside it.
		if(onCheckIsRight()){
			FunSDK.SysEditPwdXM(GetId(), GetEditText(R.id.modify_username), GetEditText(R.id.modify_old_pwd), GetEditText(R.id.modify_new_pwd), 0);
			getLoadingDlg().show();
			getLoadingDlg().setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * The checks run in order, and the first failure shows its toast and returns false: empty
	 * username, empty old or new password, new password rejected by VerificationUtils,
	 * StringUtils.contrast true for username and new password, new and confirm not contrasting
	 * equal, then no network. E.g. a new password that passes VerificationUtils but contrasts
	 * equal to the username stops with edit_pwd_error7.
	 */
	private boolean onCheckIsRight(){
		boolean ret = false;
		if (StringUtils.isStringNULL(GetEditText(R.id.modify_username))) {
			Toast.makeText(this, FunSDK.TS("noempty_username")
					, Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isStringNULL(GetEditText(R.id.modify_old_pwd))) {
			Toast.makeText(this, FunSDK.TS("password_error2")
					, Toast.LENGTH_SHORT).show();
		}else if (StringUtils.isStringNULL(GetEditText(R.id.modify_new_pwd))) {
			Toast.makeText(this, FunSDK.TS("password_error2")
					, Toast.LENGTH_SHORT).show();
		}else if (!VerificationUtils.isCorrectPassword(GetEditText(R.id.modify_new_pwd))) {
			Toast.makeText(this, FunSDK.TS("edit_pwd_error3")
					, Toast.LENGTH_SHORT).show();
		}else if (StringUtils.contrast(GetEditText(R.id.modify_username), GetEditText(R.id.modify_new_pwd))) {
			Toast.makeText(this, FunSDK.TS("edit_pwd_error7")
					, Toast.LENGTH_SHORT).show();
		}else if (!StringUtils.contrast(GetEditText(R.id.modify_new_pwd),
				GetEditText(R.id.modify_sure_pwd))) {
            Toast.makeText(this, FunSDK.TS("register_pass_notsame"),
					Toast.LENGTH_SHORT).show();
		}else if (CheckNetWork.NetWorkUseful(this) == 0) {
			Toast.makeText(this.getApplicationContext(),
					FunSDK.TS("net_disabled"), Toast.LENGTH_SHORT).show();
		} else {
			ret = true;
		}
		return ret;
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		APP.DismissWait();
		// A negative arg1 is handled as an error before msg.what is looked at, so a failed request
		// never reaches the success branch.
		if (msg.arg1 < 0) {
			ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
		} else if (msg.what == 5013) {
			// The new password is read again from its field, the same source used when the request
			// was sent.
			SPUtil.getInstance(this).setSettingParam("user_password",
					GetEditText(R.id.modify_new_pwd));
			Toast.makeText(this, FunSDK.TS("Modify_pwd_success"),
					Toast.LENGTH_LONG).show();
			finish();
		} else if(msg.what == 5039){
			FunSDK.SysEditPwdXM(GetId(), GetEditText(R.id.modify_username), GetEditText(R.id.modify_old_pwd), GetEditText(R.id.modify_new_pwd), 0);
		}
		return 0;
	}
}
