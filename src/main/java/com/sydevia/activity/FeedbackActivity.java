/*
 * Collects a feedback message and optional contact text, checks that the message is not empty and
 * the network is up, asks the user to agree in a prompt, then mails the text on a background
 * thread. When the checkbox is checked and the file at MyApplication.getLogPath() exists, that log
 * is attached. SendEmail shows a loading dialog and starts a SendEmail runnable with a MyHandler.
 * The handler's message then picks the result toast, closes the dialog and finishes the activity.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseActivity;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.utils.EmailInformation;
import com.sydevia.utils.SendEmail;

import java.io.File;

public class FeedbackActivity extends BaseActivity {
	protected EditText mFeedbackInformation;
	protected EditText mFeedbackLinkInformation;
	protected Button mSendMessage;
	protected CheckBox mFeedbackCheckbox;
	private XTitleBar mTitleBar;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		initView();
	}

	private void initView() {
		mTitleBar = (XTitleBar) findViewById(R.id.feedback_title);
		mFeedbackInformation = (EditText) findViewById(R.id.feedback_information);
		mFeedbackLinkInformation = (EditText) findViewById(R.id.feedback_link_information);
		mSendMessage = (Button) findViewById(R.id.feedback_send_message);
		mFeedbackCheckbox = (CheckBox) findViewById(R.id.feedback_Checkbox);
		mSendMessage.setOnClickListener(this);
		mTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {

			@Override
			public void onLeftclick() {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Static nested class holding the activity. It is created on the UI thread inside SendEmail,
	 * so handleMessage runs there even though the mail goes out on a worker thread.
	 */
	static class MyHandler extends Handler {
		Activity mActivity;

		public MyHandler(Activity activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.getInstance(mActivity).dismiss();
			// The value 1 means success and 0 means failure. Any other value shows no toast but
			// still closes the dialog and the activity.
			if (msg.what == 1) {
				Toast.makeText(mActivity, FunSDK.TS("feedback_send_success"),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 0) {
				Toast.makeText(mActivity, FunSDK.TS("feedback_send_failed"),
						Toast.LENGTH_SHORT).show();
			}
			mActivity.finish();
			return;
		}
	}

	/**
	 * Fills an EmailInformation with the fixed account details and the given subject, content and
	 * attachment path, then sends it off the UI thread. Callers pass null when there is nothing to
	 * attach.
	 */
	public void SendEmail(String Subject, String Content, String filePath) {
		LoadingDialog.getInstance(this)
				.show(FunSDK.TS("feedback_upload_log"));
		EmailInformation emailInformation = new EmailInformation();
		emailInformation.setUserName("support@feedback.example");
		emailInformation.setPassWord("EMAIL_PASSWORD_PLACEHOLDER");
		emailInformation.setFromAddress("support@feedback.example");
		emailInformation.setToAddress("support@feedback.example");
		emailInformation.setSubject(Subject);
		emailInformation.setContent(Content);
		emailInformation.setAttachFilePath(filePath);
		new Thread(new SendEmail(emailInformation, new MyHandler(this))).start();
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.feedback_send_message:
			// An empty message stops the send before any network check or prompt.
			if (TextUtils.isEmpty(mFeedbackInformation.getText().toString())) {
				Toast.makeText(getApplication(), FunSDK.TS("content_is_null"),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (CheckNetWork.NetWorkUseful(this) == 0) {
				Toast.makeText(getApplication(), FunSDK.TS("network_not_connected"),
						Toast.LENGTH_SHORT).show();
				break;
			}

			// Final so the prompt's click listener can still read it after OnClicked returns.
			final StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(mFeedbackInformation.getText().toString());
			// The contact text is added, on a new line after a translated label, only when it is
			// not empty.
			if (!StringUtils
					.isStringNULL(mFeedbackLinkInformation.getText().toString())) {
				stringBuilder.append("\n"+FunSDK.TS("Link_Information"));
				stringBuilder.append(mFeedbackLinkInformation.getText()
						.toString());
			}
			// The prompt wording depends on whether the log will be included. The mail is sent
			// only when the user taps the agree button.
			if (mFeedbackCheckbox.isChecked()) {
				XMPromptDlg.onShow(
						this,
						FunSDK.TS("Send_LOG_Msg_To_XM_Email_Tips"),
						FunSDK.TS("Disagree"),
						FunSDK.TS("Agree"),
						null,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								File file = new File(
										MyApplication.getLogPath());
								// If the log file is missing, the message is still sent without it
								// and the user is told.
								if (file.exists()) {
									SendEmail(
											XUtils.getAppName(FeedbackActivity.this)+ FunSDK.TS("email_title"),
											stringBuilder.toString(),
											MyApplication.getLogPath());
								} else {
									SendEmail(XUtils.getAppName(FeedbackActivity.this)+ FunSDK.TS("email_title"),
											stringBuilder.toString(), null);
									Toast.makeText(FeedbackActivity.this,
											FunSDK.TS("logfile_not_exists"),
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			} else {
				XMPromptDlg.onShow(
						this,
						FunSDK.TS("Send_Only_Feed_Msg_To_XM_Email_Tips"),
						FunSDK.TS("Disagree"),
						FunSDK.TS("Agree"),
						null,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								SendEmail(
										XUtils.getAppName(FeedbackActivity.this) + FunSDK.TS("email_title"),
										stringBuilder.toString(), null);
							}
						});
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}
}
