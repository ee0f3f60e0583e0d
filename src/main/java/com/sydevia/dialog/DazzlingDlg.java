/*
 * Builds a device-management dialog with a close button, three touchable text rows and a name
 * field, and forwards each row touch to a listener set by the caller. setSelectDlg decides which
 * rows and field are visible and what they say, for the manage, rename and delete modes. Touching
 * the first row switches the same dialog to rename mode, while the other two rows call their
 * listener and close the dialog.
 */
package com.sydevia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;

public class DazzlingDlg extends BaseDlg {
	public final static int DEVICE_MANAGE = 1;
	public final static int MODIFY_DEV_NAME = 2;
	public final static int DEVICE_DELETE = 3;
	/**
	 * Same values as View.GONE and View.VISIBLE; they are passed to setVisibility.
	 */
	private final int GONE = 8;
	private final int VISIBLE = 0;
	private Dialog mDlg;
	private View view;
	private ImageView mIvClose;
	private String mDevName;
	private TextView mTitle;
	private TextView mText1;
	private TextView mText2;
	private TextView mText3;
	private LinearLayout mTexLayout1;
	private LinearLayout mTexLayout2;
	private LinearLayout mTexLayout3;
	private EditText mEdit1;
	private Context mContext;
	private OnSetText1Listener mSetText1Listener;
	private OnSetText2Listener mSetText2Listener;
	private OnSetText3Listener mSetText3Listener;

	public interface OnSetText1Listener {
		void onText1();
	}

	public interface OnSetText2Listener {
		void onText2();
	}

	public interface OnSetText3Listener {
		void onText3();
	}

	public void setText1Listener(OnSetText1Listener mOnSetListener) {
		this.mSetText1Listener = mOnSetListener;
	}

	public void setText2Listener(OnSetText2Listener mOnSetListener) {
		this.mSetText2Listener = mOnSetListener;
	}

	public void setText3Listener(OnSetText3Listener mOnSetListener) {
		this.mSetText3Listener = mOnSetListener;
	}

	public DazzlingDlg(Context context) {
		mContext = context;
		init();
	}

	private void init() {
		// The wrapped Dialog does the showing; show and dismiss below only forward to it.
		mDlg = new Dialog(mContext, R.style.SimpleDialog);
		view = LayoutInflater.from(mContext).inflate(R.layout.dialog_dazzling, null);
		BaseActivity.InitItemLaguage(GetRootLayout(view));
		mDlg.setContentView(view);
		mTitle = (TextView) view.findViewById(R.id.title_devname);
		mIvClose = (ImageView) view.findViewById(R.id.close);
		mIvClose.setOnClickListener(this);

		// text1
		mText1 = (TextView) view.findViewById(R.id.text_context1);
		mTexLayout1 = (LinearLayout) view.findViewById(R.id.text_layout1);
		mTexLayout1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true below consumes ACTION_DOWN, which is what lets the later
				// ACTION_UP reach this listener.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Row one notifies its listener on the press itself, before the finger lifts,
					// unlike rows two and three.
					if (mSetText1Listener != null) {
						mSetText1Listener.onText1();
					}
					mTexLayout1.setBackground(view.getResources().getDrawable(com.ui.libs.R.drawable.gradual_touch));
					break;
				case MotionEvent.ACTION_UP:
					mTexLayout1.setBackgroundColor(Color.parseColor("#00000000"));
					// On release the row clears its highlight and switches the dialog to
					// MODIFY_DEV_NAME (2) instead of closing it.
					setSelectDlg(2);
					break;
				default:
					break;

				}
				return true;
			}
		});

		mText2 = (TextView) view.findViewById(R.id.text_context2);
		mTexLayout2 = (LinearLayout) view.findViewById(R.id.text_layout2);
		mTexLayout2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTexLayout2.setBackground(view.getResources().getDrawable(com.ui.libs.R.drawable.gradual_touch));
					break;
				// Notify, then close, only on lift; an event such as ACTION_CANCEL falls to
				// default, so it neither notifies nor clears the highlight.
				case MotionEvent.ACTION_UP:
					if (mSetText2Listener != null) {
						mSetText2Listener.onText2();
					}
					mDlg.dismiss();
					break;
				default:
					break;
				}
				return true;
			}
		});

		mText3 = (TextView) view.findViewById(R.id.text_context3);
		mTexLayout3 = (LinearLayout) view.findViewById(R.id.text_layout3);
		mTexLayout3.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTexLayout3.setBackground(view.getResources().getDrawable(com.ui.libs.R.drawable.gradual_touch));
					break;
				case MotionEvent.ACTION_UP:
					if (mSetText3Listener != null) {
						mSetText3Listener.onText3();
					}
					mDlg.dismiss();
					break;
				default:
					break;
				}
				return true;
			}

		});
		mEdit1 = (EditText) view.findViewById(R.id.edit_context);
		// Clears the hint when the field gains focus; it is not restored when focus leaves.
		mEdit1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (hasFocus) {
					et.setHint(null);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			mDlg.dismiss();
			break;

		}
	}

	public String getName() {
		// Reads the field text on each call, so the result is whatever is typed at that moment,
		// possibly empty.
		mDevName = mEdit1.getText().toString();
		return mDevName;
	}

	/**
	 * Only keys 1, 2 and 3 change the dialog; any other key leaves it as it is.
	 */
	public void setSelectDlg(int key) {

		switch (key) {
		case DEVICE_MANAGE:
			mTitle.setText(FunSDK.TS("device_manager"));
			mText1.setText(FunSDK.TS("general_modify"));
			mText2.setText(FunSDK.TS("Delete"));
			mText1.setVisibility(VISIBLE);
			mText2.setVisibility(VISIBLE);
			mText3.setVisibility(GONE);
			mEdit1.setVisibility(GONE);
			break;
		case MODIFY_DEV_NAME:
			mTitle.setText(FunSDK.TS("modify_dev_name"));
			mText3.setText(FunSDK.TS("confirm"));
			mText3.setVisibility(VISIBLE);
			mEdit1.setVisibility(VISIBLE);
			mText1.setVisibility(GONE);
			mText2.setVisibility(GONE);
			break;
		// Delete mode leaves mText1's visibility as the previous mode set it.
		case DEVICE_DELETE:
			mTitle.setText(FunSDK.TS("device_manager"));
			mText2.setText(FunSDK.TS("Delete"));
			mText2.setVisibility(VISIBLE);
			mText3.setVisibility(GONE);
			mEdit1.setVisibility(GONE);
			break;
		default:
			break;
		}
	}

	public void show() {
		mDlg.show();
	}

	public void dismiss() {
		mDlg.dismiss();
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// No SDK result is handled; it always returns 0.
		return 0;
	}

}
