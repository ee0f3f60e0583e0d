/*
 * Wraps an Android Dialog around an inflated layout that has a title, two buttons, back and close
 * icons, and a scroll or frame content area. The constructor runs initLayout, which creates mDlg,
 * mLayout and mXMDlgHolder, and every other method depends on those three fields. Clicks on the
 * buttons and icons, and long clicks on the scroll area, go to one caller-supplied listener per
 * kind, which tells the sources apart by the view it receives. Showing, dismissing and isShowing
 * check the owning activity first. The SetValue/Get*Value family finds a view by id inside the
 * layout and converts values to or from that view's widget type.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.basic.G;
import com.lib.MsgContent;
import com.mobile.utils.SPUtil;
import com.ui.libs.R;

public class XMFamilyDialog extends BaseDlg implements XMInitListener,
		View.OnClickListener, View.OnLongClickListener {
	protected static final String MYLOG = XMFamilyDialog.class.getSimpleName();

	/**
	 * Filled once in initLayout and protected so subclasses can reach the same views.
	 */
	protected ViewHolder mXMDlgHolder;
	private Activity mActivity;
	/**
	 * One listener serves all four click targets; while it is null, clicks do nothing.
	 */
	private View.OnClickListener mClickLs;
	/**
	 * Read when the dialog is dismissed rather than when the wrapper is installed, so it can be
	 * set at any time after construction.
	 */
	private DialogInterface.OnDismissListener mDismissLs;

	private View.OnLongClickListener mLongClickLs;

	private Dialog mDlg;
	private View mLayout;

	/**
	 * initLayout must run before initData and before any other call, because nothing else creates
	 * mDlg or fills the view holder.
	 */
	public XMFamilyDialog(Activity act) {
		this.mActivity = act;
		initLayout(act);
		initData();
	}

	/**
	 * A non-static inner class that keeps references to views found in mLayout, so lookups happen
	 * once instead of on every call.
	 */
	public class ViewHolder {
		public TextView title_tv;
		public Button left_btn;
		public Button right_btn;
		public ImageView back_iv;
		public ImageView close_iv;
		public ScrollView content;
		public FrameLayout content_fl;
		public TextView line_tv;
		public TextView title_bar;
		public RelativeLayout title_ll;
	}

	@Override
	public void initLayout(final Activity act) {

		mDlg = new Dialog(act, R.style.XMDialogStyle);

		mXMDlgHolder = new ViewHolder();
		// Inflated without a parent, so the root view's XML width and height are not applied; the
		// window size comes from the dialog style or from setLayout.
		mLayout = LayoutInflater.from(act).inflate(com.xm.csee.R.layout.xmfamily_layout,
				null);

		mXMDlgHolder.title_ll = (RelativeLayout) mLayout
				.findViewById(com.xm.csee.R.id.title_rl);
		mXMDlgHolder.content = (ScrollView) mLayout.findViewById(com.xm.csee.R.id.content);
		mXMDlgHolder.content.setOnLongClickListener(this);
		mXMDlgHolder.content_fl = (FrameLayout) mLayout
				.findViewById(com.xm.csee.R.id.content_fl);
		mXMDlgHolder.title_tv = (TextView) mLayout.findViewById(com.xm.csee.R.id.title);
		mXMDlgHolder.left_btn = (Button) mLayout.findViewById(com.xm.csee.R.id.left_btn);
		mXMDlgHolder.left_btn.setOnClickListener(this);
		mXMDlgHolder.right_btn = (Button) mLayout.findViewById(com.xm.csee.R.id.right_btn);
		mXMDlgHolder.right_btn.setOnClickListener(this);
		mXMDlgHolder.back_iv = (ImageView) mLayout
				.findViewById(com.xm.csee.R.id.prompt_back);
		mXMDlgHolder.back_iv.setOnClickListener(this);
		mXMDlgHolder.close_iv = (ImageView) mLayout
				.findViewById(com.xm.csee.R.id.prompt_close);
		mXMDlgHolder.close_iv.setOnClickListener(this);
		mXMDlgHolder.line_tv = (TextView) mLayout.findViewById(R.id.line);

		mXMDlgHolder.title_bar = (TextView) mLayout.findViewById(com.xm.csee.R.id.title_bar);

		mDlg.setContentView(mLayout);

		// Installs the wrapper's own listener on mDlg, which forwards to mDismissLs first and then
		// calls dismiss on the dialog.
		mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mDismissLs != null) {
					mDismissLs.onDismiss(dialog);
				}
				mDlg.dismiss();
			}
		});
	}

	@Override
	public void initData() {

	}

	/**
	 * Takes pixel sizes or the WindowManager.LayoutParams constants MATCH_PARENT (-1) and
	 * WRAP_CONTENT (-2). It edits the window's current attributes in place and writes them back.
	 */
	public void setLayout(int width, int height) {

		WindowManager.LayoutParams params = mDlg.getWindow()
				.getAttributes();
		params.height = height;
		params.width = width;
		mDlg.getWindow().setAttributes(params);
	}

	/**
	 * The scroll view is checked first, and if neither container is visible the view is not added.
	 * A ScrollView holds only one direct child, so a second add to it throws
	 * IllegalStateException.
	 */
	public void setContentView(View view) {
		if (mXMDlgHolder.content.getVisibility() == View.VISIBLE) {
			mXMDlgHolder.content.addView(view);
		} else if (mXMDlgHolder.content_fl.getVisibility() == View.VISIBLE) {
			mXMDlgHolder.content_fl.addView(view);
		}
	}

	public void setTitle(CharSequence title) {
		mXMDlgHolder.title_tv.setText(title);
	}

	public void setTitle(int title) {
		mXMDlgHolder.title_tv.setText(title);
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mDismissLs = listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mClickLs = listener;
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		mLongClickLs = listener;
	}

	/**
	 * A null listener is ignored, so any listener set earlier stays in place.
	 */
	public void setOnShowListener(DialogInterface.OnShowListener listener) {
		if (listener != null) {
			mDlg.setOnShowListener(listener);
		}
	}

	/**
	 * Shows the dialog only when SPUtil.isTopActivity returns true for mActivity; otherwise the
	 * call does nothing.
	 */
	public void onShow() {
		if (SPUtil.isTopActivity(mActivity)) {
			mDlg.show();
		}
	}

	/**
	 * Compares activities by reference, so only the activity passed to the constructor can show
	 * the dialog.
	 */
	public void onShow(Activity activity) {
		if (mActivity == activity) {
			mDlg.show();
		}
	}

	public void onDismiss() {
		if (SPUtil.isTopActivity(mActivity)) {
			mDlg.dismiss();
		}
	}

	public boolean isShowing() {
		// Reports false whenever the activity is not on top, even if the dialog is still open.
		return SPUtil.isTopActivity(mActivity) ? mDlg.isShowing() : false;
	}

	public void setPromptCBShow(boolean show) {

	}

	/**
	 * The left button stays visible in both modes. Here the separator and the right button are
	 * hidden, and setTwoClickButton brings both back.
	 */
	public void setOneClickButton() {
		mXMDlgHolder.left_btn.setVisibility(View.VISIBLE);
		mXMDlgHolder.line_tv.setVisibility(View.GONE);
		mXMDlgHolder.right_btn.setVisibility(View.GONE);
	}

	public void setTwoClickButton() {
		mXMDlgHolder.left_btn.setVisibility(View.VISIBLE);
		mXMDlgHolder.line_tv.setVisibility(View.VISIBLE);
		mXMDlgHolder.right_btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Always returns false, so the long press is not consumed. The forwarded listener's return
	 * value is ignored.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (mLongClickLs != null) {
			mLongClickLs.onLongClick(v);
		}
		return false;
	}

	/**
	 * Returns 0 both on success and when the id is not found; it returns -1 only for a found view
	 * that is not text-bearing.
	 */
	public int SetValue(int id, byte[] value) {
		int ret = 0;
		View v = mLayout.findViewById(id);
		if (v != null) {
			if (v instanceof TextView || v instanceof EditText) {
				TextView t = (TextView) v;
				t.setText(G.ToString(value));
			} else {
				System.err.println("SetIntValue:" + id);
				ret = -1;
			}
		}

		return ret;
	}

	/**
	 * EditText and Button both extend TextView, so the first check already accepts every
	 * text-bearing widget.
	 */
	public int SetValue(int id, String value) {
		int ret = 0;
		View v = mLayout.findViewById(id);
		if (v != null) {
			if (v instanceof TextView || v instanceof EditText
					|| v instanceof Button) {
				TextView t = (TextView) v;
				t.setText(value);
			} else {
				System.err.println("SetIntValue:" + id);
				ret = -1;
			}
		}

		return ret;
	}

	/**
	 * Maps true to 1 and false to 0, so a CheckBox becomes checked and an EditText shows "1" or
	 * "0".
	 */
	public int SetValue(int id, boolean value) {
		return SetValue(id, value ? 1 : 0);
	}

	public int SetValue(int id, int value) {
		int ret = 0;
		View v = mLayout.findViewById(id);
		if (v != null) {
			if (v instanceof EditText) {
				EditText e = (EditText) v;
				e.setText(String.valueOf(value));
			} else if (v instanceof CheckBox) {
				CheckBox c = (CheckBox) v;
				// Only exactly 1 checks the box; 0, 2 or -1 all uncheck it.
				c.setChecked(1 == value);
			} else if (v instanceof SeekBar) {
				SeekBar seekBar = (SeekBar) v;
				seekBar.setProgress(value);
			} else if (v instanceof Spinner) {
				Spinner spinner = (Spinner) v;

				// the tag holds the value of each spinner item
				Object obj = v.getTag();
				if (obj != null) {
					if (obj instanceof int[]) {
						int[] subVals = (int[]) obj;
						// Selects the first index whose tag value matches, for example tag
						// {5,10,20} with value 10 selects position 1. With no match or no int[]
						// tag the selection stays unchanged and the method still returns 0.
						for (int i = 0; i < subVals.length; i++) {
							if (value == subVals[i]) {
								spinner.setSelection(i);
								break;
							}
						}
					}
				}
			} else {
				System.err.println("SetIntValue:" + id);
				ret = -1;
			}
		}
		return ret;
	}

	/**
	 * Returns 0 for a missing id, an unsupported widget or a Spinner with no int[] tag, so 0
	 * cannot be told apart from a real zero.
	 */
	public int GetIntValue(int id) {
		int ret = 0;
		View v = mLayout.findViewById(id);
		if (v != null) {
			if (v instanceof EditText) {
				EditText e = (EditText) v;
				// Empty or non-numeric text yields 0.
				try {
					ret = Integer.valueOf(e.getText().toString());
				} catch (NumberFormatException ex) {
					ret = 0;
				}
			} else if (v instanceof CheckBox) {
				CheckBox c = (CheckBox) v;
				ret = c.isChecked() ? 1 : 0;
			} else if (v instanceof SeekBar) {
				SeekBar seekBar = (SeekBar) v;
				ret = seekBar.getProgress();
			} else if (v instanceof Spinner) {
				Spinner spinner = (Spinner) v;
				Object obj = v.getTag();
				if (obj != null) {
					if (obj instanceof int[]) {
						int[] subVals = (int[]) obj;
						// For example, tag {5,10,20} with position 2 selected yields 20. The tag
						// must have an entry for every position the spinner can report.
						ret = subVals[spinner.getSelectedItemPosition()];
					}
				}
			} else {
				System.err.println("GetIntValue:" + id);
			}
		}
		return ret;
	}

	/**
	 * Never returns null. A missing view or an unsupported widget, including a plain TextView or a
	 * Spinner, yields "", and a CheckBox yields "1" or "0".
	 */
	public String GetStringValue(int id) {
		String ret;
		View v = mLayout.findViewById(id);
		if (v == null) {
			ret = "";
		} else if (v instanceof EditText) {
			EditText et = (EditText) v;
			ret = et.getText().toString();
		} else if (v instanceof CheckBox) {
			CheckBox c = (CheckBox) v;
			ret = c.isChecked() ? "1" : "0";
		} else if (v instanceof SeekBar) {
			SeekBar seekBar = (SeekBar) v;
			ret = seekBar.getProgress() + "";
		} else {
			System.err.println("GetStringValue:" + id);
			ret = "";
		}
		return ret;
	}

	public int GetValue(int id, byte[] value) {
		String s = GetStringValue(id);
		// The text is encoded with the platform default charset, and the method returns whatever
		// G.SetValue returns.
		return G.SetValue(value, s.getBytes());
	}

	public void SetEnable(int id, boolean enabled) {
		View v = mLayout.findViewById(id);
		if (v != null) {
			v.setEnabled(enabled);
		}
	}

	/**
	 * A missing id reports false, the same as a disabled view.
	 */
	public boolean GetEnable(int id) {
		View v = mLayout.findViewById(id);
		return (v == null ? false : v.isEnabled());
	}

	public void setCancelable(boolean cancelable) {
		mDlg.setCancelable(cancelable);
	}

	public void setCanceledOnTouchOutside(boolean canceled) {
		mDlg.setCanceledOnTouchOutside(canceled);
	}

	@Override
	public void onClick(View v) {
		if (null != mClickLs) {
			mClickLs.onClick(v);
		}
	}

	/**
	 * The message is not examined and the method always returns 0.
	 */
	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		return 0;
	}
}
