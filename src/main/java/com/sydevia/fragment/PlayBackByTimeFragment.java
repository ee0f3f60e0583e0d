/*
 * Shows a day's recordings as a horizontal time bar with a fixed arrow at its centre, turns scroll
 * offsets into a time of day held in PlayBackByTimeModel, and reports that time to a playback
 * listener. While the user drags, throttled times go to OnTimeSeekBarListener. When scrolling
 * stops, a one-second Timer snaps the time to the nearest minute marked in DataCenter's mFileMap
 * and passes it to a Handler, which scrolls the bar there and calls seekToTime. The updateTime
 * overloads work the other way and move the bar to a time given from outside. The isScroll flag,
 * shared with the Timer thread under mLock, decides whether scroll events still change the time.
 */
package com.sydevia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.mobile.main.DataCenter;
import com.mobile.utils.TimeUtils;
import com.ui.controls.ImageTextView;
import com.ui.controls.XMRecyclerView;
import com.xm.csee.R;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.adapter.PlaybackAdapter;
import com.sydevia.model.PlayBackByTimeModel;
import com.sydevia.xinterface.OnNetPlayBackListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Item clicks jump to the first recorded minute at or after the clicked slot; long clicks are not
 * consumed.
 */
public class PlayBackByTimeFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener{

	public static final String TAG = "VideoRecordTimePart";

	/**
	 * Drag events come in order: onStartChanged when a drag begins, onChanged with a FunSDK time
	 * value while the finger moves, then onStopChanged once scrolling goes idle.
	 */
	public interface OnTimeSeekBarListener {
		void onChanged(int times);

		void onStartChanged();

		void onStopChanged();
	}

	/**
	 * Bound to the looper of the thread that runs initData; the Timer thread posts to it so that
	 * scrolling and seeking happen on that thread.
	 */
	private Handler mHandler;

	private int mThumbDownloadId;

	private PlaybackAdapter mAdapter;

	/**
	 * True from the start of a drag until scrolling goes idle, which covers any fling that
	 * follows; scrolls started by code alone leave it false and report nothing.
	 */
	private boolean mIsFingerSliding;

	private OnNetPlayBackListener mPlayBackLs;

	private PlayBackByTimeModel mModel;

	private OnTimeSeekBarListener mOnTimeSeekBarLs;

	/**
	 * Last value passed to onChanged; later values closer than 60 to it are dropped.
	 */
	private int mCurDragTimes;

	/**
	 * While true, onScrolled leaves the model's time alone; a failed snap sets it and a new drag
	 * clears it. Every access goes through mLock because the Timer thread writes it.
	 */
	private boolean isScroll = false;

	private LinearLayout mRecordLayout;

	private ImageTextView mTextView;

	private Timer mTimer;

	private byte[] mLock = new byte[1];

	private XMRecyclerView mRecyclerView;

	private LinearLayoutManager mLinearLayout;

	@Override
	public View MyOnCreate(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fragment_record_by_time,
				container, false);
		// initLayout must run first, because initData attaches the adapter to the recycler view
		// created there.
		initLayout();
		initData();
		return mLayout;
	}

	@SuppressWarnings("deprecation")
	private void initLayout() {
		mRecordLayout = (LinearLayout) mLayout.findViewById(R.id.remoteplay_record_type_color);
		mTextView = (ImageTextView) mLayout.findViewById(R.id.tv_tip);
		// The date label opens the calendar dialog of whichever of the two playback activities
		// hosts this fragment; any other host gets no action.
		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof PlayBackActivity) {
					((PlayBackActivity) getActivity()).showCalendarDlg();
				} else if (getActivity() instanceof CloudPlayBackActivity) {
					((CloudPlayBackActivity) getActivity()).showCalendarDlg();
				}
			}
		});

		// The recycler view is added with default parameters; lps serves only the arrow, which is
		// centred over the list to mark the selected time.
		RelativeLayout recyclerViewRl = (RelativeLayout) mLayout.findViewById(R.id.banner_rl);
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mRecyclerView = new XMRecyclerView(mActivity, null);
		recyclerViewRl.addView(mRecyclerView);

		ImageView arrowView = new ImageView(mActivity);
		arrowView.setImageResource(R.drawable.arrows);
		arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
		lps.addRule(RelativeLayout.CENTER_IN_PARENT);
		recyclerViewRl.addView(arrowView, lps);

		mLinearLayout = new LinearLayoutManager(mActivity);
		mLinearLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(mLinearLayout);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				switch (newState){
					// Idle: replace any pending snap with a new one-second timer, then tell the
					// seek bar listener that the drag has ended.
					case RecyclerView.SCROLL_STATE_IDLE:
						//停止滚动
						if(mTimer != null){
							mTimer.cancel();
							mTimer = null;
						}
						mTimer = new Timer();
						mTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								// Runs on the Timer thread. If a recording is found, the snapped
								// time is already in the model and the Handler applies it. If none
								// is found, isScroll turns true, so later scroll events stop
								// changing the time until the next drag.
								if(findClosestTime()){
									if(mTimer != null){
										mTimer.cancel();
										mTimer = null;
									}
									mHandler.sendEmptyMessage(0);
								}
								else {
									if(mTimer != null){
										mTimer.cancel();
										mTimer = null;
									}
									synchronized (mLock) {
										isScroll = true;
									}
								}
							}
						}, 1000);

						if (mOnTimeSeekBarLs != null) {
							mOnTimeSeekBarLs.onStopChanged();
						}
						mIsFingerSliding = false;
						break;
					// A new drag cancels any pending snap and lets onScrolled update the time
					// again.
					case RecyclerView.SCROLL_STATE_DRAGGING:
						//手指拖动中
						if(mTimer != null){
							mTimer.cancel();
							mTimer = null;
						}
						synchronized (mLock) {
							isScroll = false;
						}

						if (mOnTimeSeekBarLs != null) {
							mOnTimeSeekBarLs.onStartChanged();
						}
						mIsFingerSliding = true;
						break;
					case RecyclerView.SCROLL_STATE_SETTLING:
						//惯性滑动中
						break;
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if(!isScroll) {
					//第一个可见项的位置
					int firstPos = mLinearLayout.findFirstVisibleItemPosition();
					//相对于index左边偏移量，px表示
					int firstOffsetPx = mRecyclerView.getChildAt(0).getLeft() * -1;
					// Each item is mScreenWidth / mCount pixels wide and spans mTimeUnit minutes,
					// so the hidden part of the first item converts to seconds. Example: width
					// 1080, mCount 6 and mTimeUnit 10 give 180 px per 600 s; 90 hidden px gives
					// 6*10*60*90/1080 = 300 s, and with firstPos 3 the time becomes minute 35,
					// second 0.
					int seconds = mModel.mCount*mModel.mTimeUnit*60*firstOffsetPx / mScreenWidth;
					mModel.mMinutes = mModel.mTimeUnit * firstPos + seconds / 60;
					mModel.mSecond = seconds % 60;

					if (mOnTimeSeekBarLs != null) {
						// Calendar months start at 0, hence the +1; the date comes from the
						// calendar passed to setData.
						int[] times = { mModel.mCalendar.get(Calendar.YEAR),
								mModel.mCalendar.get(Calendar.MONTH) + 1, mModel.mCalendar.get(Calendar.DAY_OF_MONTH),
								mModel.mMinutes / 60, mModel.mMinutes % 60, mModel.mSecond };
						int time = FunSDK.ToTimeType(times);
						// Throttle: only a change of at least 60 in the converted value updates
						// mCurDragTimes and can reach onChanged.
						if (Math.abs(mCurDragTimes - time) < 60) {
							return;
						}
						mCurDragTimes = time;
						if (mIsFingerSliding) {
							if (mOnTimeSeekBarLs != null) {
								mOnTimeSeekBarLs.onChanged(mCurDragTimes);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * mFileMap is read by minute of the day. If the current minute lies past its end or is marked
	 * false, the method searches both ways for the nearest marked minute and resets the second to
	 * 0. It returns false and leaves the model unchanged when no minute is marked.
	 */
	private boolean findClosestTime() {
		if (DataCenter.Instance().mFileMap.size() <= mModel.mMinutes
				|| !DataCenter.Instance().mFileMap.get(mModel.mMinutes)) {
			// 寻找有录像的时间段
			int forward = mModel.mMinutes + 1;
			int backward = mModel.mMinutes - 1;
			boolean findForward = false;
			boolean findBackWard = false;
			for (; forward < DataCenter.Instance().mFileMap.size(); forward++) {
				if (DataCenter.Instance().mFileMap.get(forward)) {
					findForward = true;
					break;
				}
			}

			for (; backward >= 0; backward--) {
				if (DataCenter.Instance().mFileMap.get(backward)) {
					findBackWard = true;
					break;
				}
			}

			// 选取最短距离的靠近时间
			if (findBackWard && findForward) {
				// On a tie the earlier minute wins: from minute 100 with recordings at 97 and 103,
				// f = b = 3, so 97 is chosen.
				int f = Math.abs(forward - mModel.mMinutes);
				int b = Math.abs(backward - mModel.mMinutes);
				mModel.mMinutes = (f >= b) ? backward : forward;
				mModel.mSecond = 0;
			} else if (findForward) {
				mModel.mMinutes = forward;
				mModel.mSecond = 0;
			} else if (findBackWard) {
				mModel.mMinutes = backward;
				mModel.mSecond = 0;
			}

			return findForward || findBackWard;
		}

		// The current minute already has a recording, so both minute and second are kept.
		return true;
	}

	private void initData() {
		mModel = new PlayBackByTimeModel();
		mAdapter = new PlaybackAdapter(mActivity, mModel.mList, mScreenWidth, mModel.mCount, mModel.mTimeUnit);
		mAdapter.setOnItemClickListener(this);
		mAdapter.setOnItmLongClickListener(this);
		mRecyclerView.setAdapter(mAdapter);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// getTimes returns an int count of seconds, which selects the updateTime(long)
				// overload, so the bar moves to the snapped time before the player is asked to
				// seek.
				updateTime(getTimes());
				seekToTime();
			}
		};
	}

	/**
	 * 设置回放监听器
	 * 
	 * @param ls
	 */
	public void setOnPlayBackListener(OnNetPlayBackListener ls) {
		this.mPlayBackLs = ls;
	}

	/**
	 * 显示时光轴
	 * 
	 * @param isShow
	 */
	public void setShow(boolean isShow) {
		mLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 设置当前的时间
	 * 
	 * @param date
	 *            时间
	 */
	public void updateTime(Date date) {
		// Only the model changes here; the bar does not scroll.
		mModel.mMinutes = date.getHours() * 60 + date.getMinutes();
		mModel.mSecond = date.getSeconds();

		TimeUtils.formatTimes(date.getHours(), date.getMinutes(), date.getSeconds());
	}

	/**
	 * 设置当前时间
	 * 
	 * @param times
	 *            时间
	 */
	public void updateTime(String[] times) {
		// Only the first two characters of the seconds field are parsed. Only mSecond and the
		// scroll position are set here, not mMinutes.
		String hour = times[0];
		String minute = times[1];
		String second = times[2].substring(0, 2);

		mModel.mSecond = Integer.parseInt(second);
		int minutes = Integer.parseInt(hour) * 60 + Integer.parseInt(minute);
		int position = minutes/mModel.mTimeUnit;
		// The offset is the minute within the unit plus the fraction of a minute, times pixels per
		// minute. Example: 01:30:15 with mTimeUnit 10, mCount 6 and width 1080 gives position 9
		// and offset (0 + 0.25) * 180 / 10 = 4 px after truncation.
		int offset = (int) (((minutes % mModel.mTimeUnit) + (mModel.mSecond / 60f)) * (mScreenWidth / mModel.mCount) / mModel.mTimeUnit);
		mLinearLayout.scrollToPositionWithOffset(position, offset * -1);
	}

	/**
	 * times is seconds of the day. Example: 3725 with mTimeUnit 10, mCount 6 and width 1080 gives
	 * second 5, minute 62, position 6 and offset (2 + 5/60) * 180 / 10 = 37 px.
	 */
	public void updateTime(long times) {
		mModel.mSecond = (int) (times % 60);
		int minutes = (int) (times / 60);
		int hour = (int) (times / 3600);
		int minute = (int) (times % 3600 / 60);

		int position = minutes/mModel.mTimeUnit;
		int offset = (int) (((minutes % mModel.mTimeUnit) + (mModel.mSecond / 60f)) * (mScreenWidth / mModel.mCount) / mModel.mTimeUnit);
		mLinearLayout.scrollToPositionWithOffset(position, offset * -1);
	}

	/**
	 * 重置时间
	 */
	public void resetTime() {
		mModel.mMinutes = 0;
		mModel.mSecond = 0;
		// Zero means nothing to cancel; clearing the id after cancelling makes a second call do
		// nothing.
		if(mThumbDownloadId != 0){
			FunSDK.CancelDownloadRecordImage(
					DataCenter.Instance().strOptDevID, mThumbDownloadId);
			mThumbDownloadId = 0;
		}
	}

	/**
	 * @return 当前时间（一天中的秒数）
	 */
	public int getTimes() {
		return mModel.mMinutes * 60 + mModel.mSecond;
	}

	/**
	 * 设置分钟
	 * 
	 * @param minutes
	 */
	public void setMinutes(int minutes) {
		mModel.mMinutes = minutes;
	}

	/**
	 * 获取分钟
	 * 
	 * @return 分钟
	 */
	public int getMinutes() {
		return mModel.mMinutes;
	}

	/**
	 * 设置秒钟
	 * 
	 * @param second
	 */
	public void setSecond(int second) {
		mModel.mSecond = second;
	}

	/**
	 * 获取秒钟
	 * 
	 * @return 秒钟
	 */
	public int getSecond() {
		return mModel.mSecond;
	}

	/**
	 * Locked because the Timer thread also writes the flag.
	 */
	public boolean isScroll() {
		synchronized (mLock) {
			return isScroll;
		}
	}

	public void setScroll(boolean isScroll) {
		synchronized (mLock) {
			this.isScroll = isScroll;
		}
	}

	public void setData(Calendar calendar, char[][] vals) {
		mModel.mCalendar = calendar;
		mModel.setData(vals);
		mTextView.setText(String.format("%04d/%02d/%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
	}

	public void updateDate(Calendar calendar) {
		mTextView.setText(String.format("%04d/%02d/%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
	}

	public char[][] getData() {
		return mModel.getData();
	}

	public void clearData() {
		mModel.clearData();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The model rebuilds its list and count for the new interval first; the adapter then takes
	 * them with interval as its time unit.
	 */
	public void changeInterval(int interval) {
		mModel.changeInterval(interval);
		mAdapter.onUpdate(mModel.mList, mModel.mCount, interval);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are shifted by half the item count, so with mCount 6 and mTimeUnit 10 a click
		// on position 5 starts the search at minute 20.
		int minutes = (position - mModel.mCount / 2) * mModel.mTimeUnit;

		if (null == DataCenter.Instance().mFileMap
				|| DataCenter.Instance().mFileMap.isEmpty()) {
			return;
		}

		// 从点击位置起寻找第一个有录像的时间
		for (int i = minutes; i < DataCenter.Instance().mFileMap.size(); i++) {
			// Only the first marked minute at or after the start is used; if there is none, the
			// click does nothing. The bar moves with the same pixel mapping as updateTime and the
			// seek happens at once.
			if (DataCenter.Instance().mFileMap.get(i) != null
					&& DataCenter.Instance().mFileMap.get(i)) {
				minutes = i;
				int index = minutes / mModel.mTimeUnit;
				int minuteInUnit = minutes % mModel.mTimeUnit;
				int offsetPx = (mScreenWidth / mModel.mCount) * minuteInUnit / mModel.mTimeUnit;
				mModel.mMinutes = index * mModel.mTimeUnit + minuteInUnit;
				mModel.mSecond = 0;
				mLinearLayout.scrollToPositionWithOffset(index , offsetPx * -1);
				seekToTime();
				return;
			}
		}
	}

	private void seekToTime() {
		if (mPlayBackLs != null) {
			// Passes this class and the current time as seconds of the day.
			mPlayBackLs.onSeekToTime(getClass(), getTimes());
		}
	}

	/**
	 * 设置监听器
	 * 
	 * @param ls
	 */
	public void setOnTimeSeekBarListener(OnTimeSeekBarListener ls) {
		this.mOnTimeSeekBarLs = ls;
	}

	/**
	 * Shows the model's mTempList with a fixed unit of 60 in place of the current interval.
	 */
	public void refreshAdapter() {
		mAdapter.onUpdate(mModel.mTempList, mModel.mCount, 60);
		mAdapter.notifyDataSetChanged();
	}

	public PlayBackByTimeModel getmModel() {
		return mModel;
	}

	public void setmModel(PlayBackByTimeModel mModel) {
		this.mModel = mModel;
	}

	public void setRecordLayoutVisable(boolean visable) {
		this.mRecordLayout.setVisibility(visable ? View.VISIBLE : View.INVISIBLE);
	}
}
