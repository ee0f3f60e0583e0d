/*
 * Shows a popup of four clickable file-choice items at the bottom of an activity and dims that
 * activity's window while it is open. The constructor inflates the layout and builds the
 * PopupWindow only when given a non-null activity. Callers then give one click listener to all
 * four items, may hide the cloud item, and call onShowPopup and onDissmiss. Showing lowers the
 * window alpha and dim amount to 0.5. The shared dismiss listener puts both back to 1 however the
 * popup closes. checkIsNull rebuilds a missing popup before it is shown or dismissed.
 */
package com.sydevia.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mobile.base.BaseActivity;
import com.xm.csee.R;

public class FragmentSportsFilChoicePopup{
	Activity mActivity;
	PopupWindow mFileChoicePopup;
	View mLatout;
	Context mContext;
	/**
	 * Runs on every dismissal, from onDissmiss or from the popup closing itself, and undoes the
	 * 0.5 alpha and dim set in onShowPopup.
	 */
	PopupWindow.OnDismissListener mOnDismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {// 恢复背景亮度
			if (mActivity == null) {
				System.err.println("FragmentSportsFilChoicePopup-->> Activity is NULL!!");
			} else {
				WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
				lp.alpha = 1f;
				lp.dimAmount = 1f;
				mActivity.getWindow().setAttributes(lp);
			}

		}
	};

	/**
	 * Uses the view with id layoutRoot inside base if there is one. Otherwise it climbs from the
	 * focused view's parent to the topmost ViewParent, casting each level to ViewGroup. It returns
	 * null when no view has focus.
	 */
	protected ViewGroup GetRootLayout(View base) {
		ViewGroup root = (ViewGroup) base.findViewById(R.id.layoutRoot);
		if (root == null) {
			View top = mActivity.getCurrentFocus();
			if (top != null) {
				ViewParent pv = top.getParent();
				if (pv != null) {
					root = (ViewGroup) pv;
					while (true) {
						pv = pv.getParent();
						if (pv == null) {
							break;
						}
						root = (ViewGroup) pv;
					}
				} else {
					root = (ViewGroup) top;
				}
			}
		}
		return root;
	}

	public FragmentSportsFilChoicePopup(Activity activity) {
		mActivity = activity;
		// With a null activity nothing is inflated, so setOnClickListener and
		// setPopupCloudVisiable need a non-null activity because they read mLatout directly.
		if(mActivity!=null){
			initLayout();
		}
	}

	private void initLayout() {
		mLatout = LayoutInflater.from(mActivity).inflate(R.layout.popup_bottom_sports_choice_file, null);
		// init item language
		BaseActivity.InitItemLaguage((ViewGroup) GetRootLayout(mLatout));
		mFileChoicePopup = new PopupWindow(mLatout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take touches and key events while it is open; outside touches
		// are not passed to the activity.
		mFileChoicePopup.setFocusable(true);
		mFileChoicePopup.setTouchable(true);
		mFileChoicePopup.setOutsideTouchable(false);
		// ColorDrawable with no color is transparent, so the layout's own background is what
		// shows.
		mFileChoicePopup.setBackgroundDrawable(new ColorDrawable());
		mFileChoicePopup.setAnimationStyle(R.style.mypopwindow_anim_style);
		mFileChoicePopup.setOnDismissListener(mOnDismissListener);
	}

	/**
	 * One listener serves all four items, so it must tell them apart by view id.
	 */
	public void setOnClickListener(View.OnClickListener ls) {
		mLatout.findViewById(R.id.popup_record).setOnClickListener(ls);
		mLatout.findViewById(R.id.popup_album).setOnClickListener(ls);
		mLatout.findViewById(R.id.popup_cancel).setOnClickListener(ls);
		mLatout.findViewById(R.id.popup_cloud).setOnClickListener(ls);
	}

	public void setPopupCloudVisiable(boolean visiable) {
		// GONE also removes the item's space, so the popup's wrap-content height shrinks.
		mLatout.findViewById(R.id.popup_cloud).setVisibility(visiable ? View.VISIBLE : View.GONE);
	}

	public void onShowPopup() {
		if (checkIsNull()) {
			return;
		}

		// Dimming only when not already showing keeps repeated calls from reapplying the
		// attributes.
		if (!mFileChoicePopup.isShowing()) {
			WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
			lp.alpha = 0.5f;
			lp.dimAmount = 0.5f;
			mActivity.getWindow().setAttributes(lp);
			
			mFileChoicePopup.showAtLocation(mLatout, Gravity.BOTTOM, 0, 0);
		}
	}

	public void onDissmiss() {
		if (!checkIsNull() && mFileChoicePopup.isShowing()) {
			mFileChoicePopup.dismiss();
		}
	}

	/**
	 * Returns true only when the activity is null. A null popup is rebuilt here, and the method
	 * then returns false so callers go on to use it.
	 */
	private boolean checkIsNull() {
		boolean isNull = false;
		if (mActivity == null) {
			System.err.println("FragmentSportsFilChoicePopup-->> Activity is NULL!!");
			isNull = true;
		} else {
			if (mFileChoicePopup == null) {
				System.err.println("FragmentSportsFilChoicePopup-->> Popup is NULL!!");
				initLayout();
				System.err.println("FragmentSportsFilChoicePopup-->> Popup init!!");
			}
		}
		return isNull;
	}
}
