/*
 * A ring picker for the device whose ID is in DataCenter.strOptDevID. ListFragment's default view
 * is extended with a title bar in code. The list shows the rings from RingUtils.getSystemRings and
 * checks the one stored by Define.getRing. Tapping a row stores that ring's pos straight away
 * through Define.putRing, then plays a preview. The audio mode is set to MODE_RINGTONE when the
 * adapter is built and restored to MODE_NORMAL in onDestroyView; playback is stopped in onStop.
 */
package com.sydevia.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.libs.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.utils.RingUtils;

import java.util.List;

public class IDRSelectRingFragment extends ListFragment {

	private RingsAdapter mRingsAdapter;

	public IDRSelectRingFragment() {
	}

	/**
	 * Uses the system display metrics rather than the activity's. For example, at density 2.0, 8dp
	 * becomes 16px.
	 */
	private static float dpToPx(float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				Resources.getSystem().getDisplayMetrics());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		final RelativeLayout titleLayout = new RelativeLayout(getActivity());
		titleLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		titleLayout.setBackgroundResource(R.color.theme_color);
		titleLayout.setPadding(0, (int) dpToPx(8), 0, (int) dpToPx(8));

		ImageView backImg = new ImageView(getActivity());
		backImg.setPadding((int) dpToPx(5), 0, 0, 0);
		backImg.setImageResource(com.xm.csee.R.drawable.back_nor);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();

			}
		});
		titleLayout.addView(backImg);

		TextView titleTxt = new TextView(getActivity());
		titleTxt.setText(FunSDK.TS("ring"));
		titleTxt.setTextSize(18.0f);
		titleTxt.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleLayout.addView(titleTxt,titleParams);

		// The second child of the default ListFragment view is taken as the list's container. The
		// title is inserted at index 0 and overlaps the list, which is why the top margin is set
		// below.
		ViewGroup listViewParent = (ViewGroup) ((ViewGroup) view).getChildAt(1); //对于背景色
		listViewParent.setBackgroundColor(Color.WHITE);
		listViewParent.addView(titleLayout, 0);
		// The title's height is known only after layout. The listener removes itself so the margin
		// is set once; for example, a 48px-tall title gives the list a 48px topMargin.
		titleLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						titleLayout.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getListView()
								.getLayoutParams();
						layoutParams.topMargin = titleLayout.getMeasuredHeight();
						getListView().setLayoutParams(layoutParams);
					}
				});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDivider(new ColorDrawable(Color.parseColor("#d4d4d4")));
		getListView().setDividerHeight((int) dpToPx(0.8f));
		// The stored value is a ring pos and not a list index; rows compare it with Ring.getPos.
		mRingsAdapter = new RingsAdapter(RingUtils.getSystemRings(getActivity()),
				Define.getRing(getActivity(), DataCenter.Instance().strOptDevID));
		setListAdapter(mRingsAdapter);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops any preview as soon as the screen is no longer visible.
		mRingsAdapter.stop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the MODE_RINGTONE set in the adapter's constructor once the list view is gone.
		mRingsAdapter.destroy();
		((AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE))
				.setMode(AudioManager.MODE_NORMAL);
	}

	private static final class RingsAdapter extends BaseAdapter {

		private List<RingUtils.Ring> mRingList;
		/**
		 * Holds a Ring.getPos value; -1 stands for the default ringtone.
		 */
		private int mCheckedPos;
		private Ringtone mRingtone;
		private AudioManager mAudioManager;

		public RingsAdapter(List<RingUtils.Ring> ringList, int checkedPos) {
			mRingList = ringList;
			mCheckedPos = checkedPos;
			mAudioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
			// The mode changes as soon as the adapter exists, before anything plays; destroy does
			// not restore it.
			mAudioManager.setMode(AudioManager.MODE_RINGTONE);
		}

		public void stop() {
			if (mRingtone != null) {
				mRingtone.stop();
			}
		}

		public void destroy() {
			if (mRingtone != null) {
				mRingtone.stop();
			}
			// After this, the click handler skips reasserting the mode because of its null check.
			mAudioManager = null;
		}

		@Override
		public int getCount() {
			return mRingList == null ? 0 : mRingList.size();
		}

		@Override
		public RingUtils.Ring getItem(int position) {
			return mRingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getConvertView(parent);
				// The listener is attached once per newly created row. It reads the position from
				// the tag, which is reset on every bind, so a recycled row acts on the item it
				// currently shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The choice is saved before playback, so it is kept even when the ring
						// cannot be played.
						mCheckedPos = mRingList.get((int) v.getTag()).getPos();
						Define.putRing(v.getContext(), DataCenter.Instance().strOptDevID, mCheckedPos);

						// Rebinds the visible rows so the checkmark and highlight move to the new
						// choice.
						notifyDataSetChanged();
						// Stops the earlier preview so only one ring plays at a time.
						if (mRingtone != null) {
							mRingtone.stop();
						}
						// -1 表示默认铃声
						if (mCheckedPos == -1) {
							mRingtone = RingUtils.getDefaultRingtone(v.getContext());
						} else {
							mRingtone = RingUtils.getRingtone(v.getContext(), mCheckedPos);
						}

						if (mRingtone != null) {
							// The mode may have been changed since the constructor set it, so it
							// is set again before playing.
							if (mAudioManager != null
									&& mAudioManager.getMode() != AudioManager.MODE_RINGTONE) {
								mAudioManager.setMode(AudioManager.MODE_RINGTONE);
							}
							mRingtone.play();
						} else {
							// No Ringtone could be built for this pos, so only a short notice is
							// shown.
							Toast.makeText(v.getContext(), FunSDK.TS("cannot_play"), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			convertView.setTag(position);

			CheckedTextView checkedTextView = (CheckedTextView) convertView;
			RingUtils.Ring ring = mRingList.get(position);
			checkedTextView.setText(ring.getTitle());
			// Checking compares the ring's pos with mCheckedPos rather than positions, so the
			// stored choice matches whatever index the ring lands on.
			checkedTextView.setChecked(ring.getPos() == mCheckedPos);
			if (checkedTextView.isChecked()) {
				checkedTextView.setTextColor(Color.parseColor("#f88383"));
			} else {
				checkedTextView.setTextColor(Color.BLACK);
			}
			return convertView;
		}

		@SuppressWarnings("ResourceType")
		private CheckedTextView getConvertView(ViewGroup parent) {
			// Each row is a bare CheckedTextView, which getView casts back when binding.
			CheckedTextView convertView = new CheckedTextView(parent.getContext());
			convertView.setTextSize(16);
			convertView.setBackgroundResource(android.R.color.white);
			convertView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			convertView.setPadding((int) dpToPx(12), (int) dpToPx(12),
					(int) dpToPx(12), (int) dpToPx(14));
			convertView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					com.xm.csee.R.drawable.feedback_selected, 0);
			return convertView;
		}
	}
}
