/*
 * Static helpers that build prompt dialogs, either a MyAlertDialog with one or two buttons or a
 * PasswordErrorDlg that asks for a password, and that allow only one at a time through the static
 * flag mIsDialogShowing. Each helper returns early when the flag is set or when
 * XUtils.isTopActivity rejects the context, and sets the flag to true after building its dialog.
 * Every dismiss listener clears the flag again, and most button handlers also clear it before
 * running the caller's listener. The password helpers either store the entered password through
 * FunSDK.DevSetLocalPwd and ask a PwdErrorManager listener to resend a message id, or pass the
 * password back to the caller.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.utils.XUtils;
import com.ui.controls.dialog.PasswordErrorDlg;
import com.sydevia.MainActivity;
import com.sydevia.manager.PwdErrorManager;

public class XMPromptDlg extends BaseDlg{



	/**
	 * Static, so it is shared by every helper and instance. While it is true, every helper in this
	 * class returns without building a dialog.
	 */
	private static boolean mIsDialogShowing = false;

	/**
	 * An instance method that reads the static flag, so it reports a prompt opened by any helper
	 * here, not one tied to this object.
	 */
	@SuppressWarnings("static-access")
	public boolean isShowing() {
		return this.mIsDialogShowing ;
	}
	/**
	 * 显示只有确定按钮的提示框，已有提示框显示时不再显示
	 *
	 * @param context
	 * @param message
	 * @param ls
	 * @param isCancelable 
	 */
	public static final void onShow(Context context, String message,
			final View.OnClickListener ls, boolean isCancelable) {
		// The flag is checked before the activity, so a prompt already open blocks new ones even
		// from another activity.
		if (mIsDialogShowing) {
			return;
		}
		if(!XUtils.isTopActivity(context)){
			return;
		}
		final MyAlertDialog dialog = new MyAlertDialog(context);
		dialog.setTitle(message);

		// The flag is cleared before the caller's listener runs, so that listener can open another
		// prompt from this class without being rejected.
		dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDialogShowing = false;
				if (ls != null) {
					ls.onClick(v);
				}
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mIsDialogShowing = false;
			}
		});
		// Controls whether the back key may close the prompt; the dismiss listener clears the flag
		// on that path as well.
		dialog.setCancelable(isCancelable);
		mIsDialogShowing = true;
	}
	/**
	 * A two-button version whose labels come from FunSDK.TS; both buttons clear the flag, call the
	 * listener, then dismiss.
	 */
	@SuppressWarnings("static-access")
	public static final void onShow(Context context, String message,
			final View.OnClickListener yesls, final View.OnClickListener noClick,
			boolean isCancelable) {
		if (mIsDialogShowing) {
			return;
		}
		if(!XUtils.isTopActivity(context)){
			return;
		}
		final MyAlertDialog dialog = new MyAlertDialog(context);
		dialog.setTitle(message);

		dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDialogShowing = false;
				if (yesls != null) {
					yesls.onClick(v);
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDialogShowing = false;
				if (noClick != null) {
					noClick.onClick(v);
				}
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mIsDialogShowing = false;
			}
		});
		dialog.setCancelable(isCancelable);
		mIsDialogShowing = true;
	}
	/**
	 * @param context 当前上下文
	 * @param message 提示语
	 * @param cancelText 取消按钮提示语
	 * @param OKText 确定按钮提示语
	 * @param cancells 取消按钮点击事件
	 * @param okls 确定按钮点击事件
	 * @param isCancelable 是否支持返回键关闭
	 */
	public static final void onShow(Context context, String message,
			String cancelText,String OKText, final View.OnClickListener cancells, final View.OnClickListener okls,
			boolean isCancelable) {
		if (mIsDialogShowing) {
			return;
		}
		if(!XUtils.isTopActivity(context)){
			return;
		}
		final MyAlertDialog dialog = new MyAlertDialog(context);
		dialog.setTitle(message);

		// Unlike the versions above, both labels come from the caller, and the negative button is
		// set before the positive one.
		dialog.setNegativeButton(cancelText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDialogShowing = false;
				if (cancells != null) {
					cancells.onClick(v);
				}
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(OKText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDialogShowing = false;
				if (okls != null) {
					okls.onClick(v);
				}
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mIsDialogShowing = false;
			}
		});
		dialog.setCancelable(isCancelable);
		mIsDialogShowing = true;
	}


	/**
	 * Same as the single-button version with a cancel flag, except the prompt is always
	 * cancelable.
	 */
	@SuppressWarnings("static-access")
	public static final void onShow(Context context, String message,
			final View.OnClickListener ls) {
		if (mIsDialogShowing) {
			return;
		}
		if(!XUtils.isTopActivity(context)){
			return;
		}
		final MyAlertDialog dialog = new MyAlertDialog(context);
		dialog.setTitle(message);

		dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDialogShowing = false;
				if (ls != null) {
					ls.onClick(v);
				}
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mIsDialogShowing = false;
			}
		});
		dialog.setCancelable(true);
		mIsDialogShowing = true;
	}
	/**
	 * The two-button version with fixed labels, always cancelable.
	 */
	@SuppressWarnings("static-access")
	public static final void onShow(Context context, String message,
			final View.OnClickListener yesls, final View.OnClickListener noClick) {
		if (mIsDialogShowing) {
			return;
		}
		if(!XUtils.isTopActivity(context)){
			return;
		}
		final MyAlertDialog dialog = new MyAlertDialog(context);
		dialog.setTitle(message);

		dialog.setPositiveButton(FunSDK.TS("confirm"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDialogShowing = false;
				if (yesls != null) {
					yesls.onClick(v);
				}
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(FunSDK.TS("cancel"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDialogShowing = false;
				if (noClick != null) {
					noClick.onClick(v);
				}
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mIsDialogShowing = false;
			}
		});
		dialog.setCancelable(true);
		mIsDialogShowing = true;
	}
	/**
	 * The version with caller-supplied labels, always cancelable.
	 */
	@SuppressWarnings("static-access")
	public static final void onShow(Context context, String message,String cancelText,String OKText,
			final View.OnClickListener cancells, final View.OnClickListener okls) {
		if (mIsDialogShowing) {
			return;
		}
		if(!XUtils.isTopActivity(context)){
			return;
		}
		final MyAlertDialog dialog = new MyAlertDialog(context);
		dialog.setTitle(message);

		dialog.setNegativeButton(cancelText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDialogShowing = false;
				if (cancells != null) {
					cancells.onClick(v);
				}
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(OKText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDialogShowing = false;
				if (okls != null) {
					okls.onClick(v);
				}
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mIsDialogShowing = false;
			}
		});
		dialog.setCancelable(true);
		mIsDialogShowing = true;
	}

	/**
	 * Reuses the dialog from PasswordErrorDlg.getInstance, clears its input and shows the device
	 * name when devInfo is given. Both buttons pass true to dismiss, while the dismiss listener
	 * finishes the activity only when it receives false.
	 */
	@SuppressWarnings("static-access")
	public static final void showPasswordErrorDialog(final Activity activity, final SDBDeviceInfo devInfo,
			final int msgId,
			final PwdErrorManager.OnRepeatSendMsgListener repeatLs) {
		if (mIsDialogShowing) {
			return;
		}
		if(!XUtils.isTopActivity(activity)){
			return;
		}
		final PasswordErrorDlg dialog = PasswordErrorDlg.getInstance(activity);
		if (dialog != null) {
			dialog.setInputText("");
		}
		if (devInfo != null) {
			dialog.setDevId(G.ToString(devInfo.st_1_Devname));
		}
		dialog.setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(true);
			}
		});

		dialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first and then reads the input. The password is stored for the
				// device's st_0_Devmac, or for a fixed literal target when devInfo is null, and
				// repeatLs is then asked to resend msgId.
				dialog.dismiss(true);
				String passWord = dialog.getInputText();
				if (devInfo != null) {
					FunSDK.DevSetLocalPwd(G.ToString(devInfo.st_0_Devmac),
							"admin", passWord);
				} else {
					FunSDK.DevSetLocalPwd("192.168.10.1", "admin", passWord);
				}
				if (repeatLs != null) {
					repeatLs.onSendMsg(msgId);
				}
				mIsDialogShowing = false;
			}
		});

		dialog.setOnDismissListener(new PasswordErrorDlg.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog, boolean isPositive) {
				if (!isPositive) {
					activity.finish();
				}
				mIsDialogShowing = false;
			}
		});

		dialog.setCancelable(true);
		dialog.show();

		// Unlike the MyAlertDialog helpers, this helper calls show itself and then sets the flag.
		mIsDialogShowing = true;
	}

	/**
	 * Differs from showPasswordErrorDialog in that the negative button dismisses with false. On
	 * that path the activity is finished unless its simple class name equals MainActivity's.
	 */
	@SuppressWarnings("static-access")
	public static final void onShowPasswordErrorDialog(final Activity activity, final SDBDeviceInfo devInfo,
			final int msgId,
			final PwdErrorManager.OnRepeatSendMsgListener repeatLs) {
		if (mIsDialogShowing) {
			return;
		}
		if(!XUtils.isTopActivity(activity)){
			return;
		}
		final PasswordErrorDlg dialog = PasswordErrorDlg.getInstance(activity);
		if (dialog != null) {
			dialog.setInputText("");
		}
		if (devInfo != null) {
			dialog.setDevId(G.ToString(devInfo.st_1_Devname));
		}
		dialog.setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(false);
			}
		});

		dialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss(true);
				String passWord = dialog.getInputText();
				if (devInfo != null) {
					FunSDK.DevSetLocalPwd(G.ToString(devInfo.st_0_Devmac),
							"admin", passWord);
				} else {
					FunSDK.DevSetLocalPwd("192.168.10.1", "admin", passWord);
				}
				if (repeatLs != null) {
					repeatLs.onSendMsg(msgId);
				}
				mIsDialogShowing = false;
			}
		});

		dialog.setOnDismissListener(new PasswordErrorDlg.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog, boolean isPositive) {
				if (!isPositive) {
					// Only simple names are compared, so any activity class named MainActivity, in
					// any package, is kept open.
					if(!StringUtils.contrast(activity.getClass().getSimpleName(), MainActivity.class.getSimpleName())){
						activity.finish();
					}
				}
				mIsDialogShowing = false;
			}
		});

		dialog.setCancelable(true);
		dialog.show();

		mIsDialogShowing = true;
	}

	/**
	 * @param activity 当前类
	 * @param account user
	 * @param tips 提示语
	 * @param ls 返回结果事件
	 */
	@SuppressWarnings("static-access")
	public static final void onShowInputAccountPwdDlg(final Activity activity,
                                                      String account, String tips,
                                                      final PwdErrorManager.OnInputPwdResultListener ls){
		if (mIsDialogShowing) {
			return;
		}
		if(!XUtils.isTopActivity(activity)){
			return;
		}
		// Unlike the other password helpers, the password is not stored here; it goes to ls. The
		// account fills the device-id slot, and no activity is finished.
		final PasswordErrorDlg dialog = PasswordErrorDlg.getInstance(activity);
		dialog.setInputText("");
		dialog.setDevId(account);
		dialog.setTips(tips);
		dialog.setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before dismiss, and the dismiss listener clears it again.
				mIsDialogShowing = false;
				dialog.dismiss(false);
			}
		});

		dialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDialogShowing = false;
				dialog.dismiss(true);
				String passWord = dialog.getInputText();
				if(ls != null){
					ls.onPwdResult(passWord);
				}
			}
		});

		dialog.setOnDismissListener(new PasswordErrorDlg.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface, boolean b) {
				mIsDialogShowing = false;
			}
		});

		dialog.setCancelable(true);
		dialog.show();

		mIsDialogShowing = true;
	}

	/**
	 * Holds the "not again" checkbox state, captured only when the cancel button of the prompt
	 * below is pressed. Other ways of closing leave the earlier value in place.
	 */
	public static boolean mNotAgainIsChecked = false;
	@SuppressWarnings("static-access")
	public static final void onShow(Context context, String message,String cancelText,int color,int visibility,String notAgainText,
			final View.OnClickListener cancells) {
		if (mIsDialogShowing) {
			return;
		}
		if(!XUtils.isTopActivity(context)){
			return;
		}
		final MyAlertDialog dialog = new MyAlertDialog(context);
		dialog.setTitle(message);
		// Here color is a color resource id, applied to both button texts; the positive button is
		// hidden, so only cancel remains.
		dialog.setButtonTextColor(context.getResources().getColor(color), context.getResources().getColor(color));
		dialog.HidePositiveButton();
		dialog.setNotAgainVisibility(visibility, notAgainText);

		dialog.setNegativeButton(cancelText, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsDialogShowing = false;

				// Read before cancells runs, so the listener can consult mNotAgainIsChecked.
				mNotAgainIsChecked = dialog.isNotAgainChecked();

				if (cancells != null) {
					cancells.onClick(v);
				}
				dialog.dismiss();
			}
		});

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mIsDialogShowing = false;
			}
		});
		dialog.setCancelable(true);
		mIsDialogShowing = true;
	}

	/**
	 * The message is not examined and the method always returns 0; onClick below does nothing.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}

	@Override
	public void onClick(View v) {

	}
}
