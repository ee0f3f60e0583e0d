/*
 * A form that binds another account. It reads a username, a password and a repeated password, and
 * on confirm checks them in order, showing the first failure. When all checks pass it hands the
 * space-stripped username and password to the host activity's bindAccount. The host can queue
 * credentials with setValue. The next onResume fills the fields with them, presses confirm through
 * the same validation path, and then clears them so the auto-submit runs only once.
 */
package com.sydevia.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.base.BaseActivity;
import com.mobile.utils.XUtils;
import com.ui.controls.BtnColorBK;
import com.utils.VerificationUtils;
import com.xm.csee.R;
import com.sydevia.activity.BindOtherAccount;

public class BindOtherAccountFragment extends Fragment implements View.OnClickListener {

	private View mView;
	private EditText mUserName;
	private EditText mPassWord;
	private EditText RePassWord;
	private BtnColorBK mConfirm;
	private String username;
	private String password;

	public BindOtherAccountFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.bind_account_wechat, null);
		mUserName = (EditText) mView.findViewById(R.id.username);
		mPassWord = (EditText) mView.findViewById(R.id.password);
		RePassWord = (EditText) mView.findViewById(R.id.repassword);

		mConfirm = (BtnColorBK) mView.findViewById(R.id.confirm);
		mConfirm.setOnClickListener(this);
		BaseActivity.InitItemLaguage((ViewGroup) mView);
		return mView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.confirm:
			if (IsParamsRight()) {
				// All checks passed, so any message left from an earlier failed attempt is hidden.
				// The host activity must be a BindOtherAccount or the cast below throws.
				mView.findViewById(R.id.showError).setVisibility(View.GONE);
				((BindOtherAccount) getActivity())
						.bindAccount(mUserName.getText().toString().replace(" ", ""), mPassWord.getText().toString().replace(" ", ""));
			}
			break;
		}
	}

    @Override
    public void onResume(){
    	super.onResume();
    	// Runs only when both values were queued by setValue. The repeat field is filled with the
    	// password so that the match check passes.
    	if (!(username == null||password == null)){
			mUserName.setText(username);
			mPassWord.setText(password);
			RePassWord.setText(password);
			// Triggers onClick exactly as a user tap would, so the queued values still go through
			// IsParamsRight.
			mConfirm.callOnClick();
			// Clearing both values stops a later resume, such as returning from another screen,
			// from submitting again.
			password = null;
			username = null;
		}
	}
	
	/**
	 * Rules are checked in order and only the first failing one is shown. Spaces are stripped for
	 * the checks, and bindAccount receives the same space-stripped text.
	 */
	private boolean IsParamsRight() {
		String username = mUserName.getText().toString().replace(" ", "");
		String password = mPassWord.getText().toString().replace(" ", "");
		String repeatPassword = RePassWord.getText().toString().replace(" ", "");
		if (XUtils.isEmpty(username)) {
			showError(FunSDK.TS("noempty_username"));
		} else if (!VerificationUtils.isXMAccountUserNameCorrect(username)) {
			showError(FunSDK.TS("illegal_username"));
		} else if (XUtils.isEmpty(password)) {
			showError(FunSDK.TS("password_error2"));
		} else if (!XUtils.isCorrectPassword(password)) {
			showError(FunSDK.TS("edit_pwd_error5"));
		} else if (!repeatPassword.equals(password)) {
			showError(FunSDK.TS("pass_notsame"));
		} else {
			return true;
		}
		return false;

	}

	/**
	 * 显示错误提示信息
	 * @param msg
	 */
	private void showError(String msg){
		// A single TextView holds every validation message; each call overwrites the previous
		// text.
		mView.findViewById(R.id.showError).setVisibility(View.VISIBLE);
		((TextView)mView.findViewById(R.id.showError)).setText(msg);
	}

	/**
	 * Stores the values only; they take effect at the next onResume, and only when both are
	 * non-null.
	 */
	public void setValue(String username, String password){
		this.username = username;
		this.password = password;
	}

	/**
	 * Empties the three fields but leaves any values queued by setValue, which the next onResume
	 * still applies.
	 */
	public void resetValue(){
		mUserName.setText("");
		mPassWord.setText("");
		RePassWord.setText("");
	}
}
