/*
 * Plays back recordings stored on a remote device for one chosen day, with a time axis, a file
 * list, a progress bar and the playback controls. MyOnCreate reads the start date and time and the
 * device id from the Intent, builds the views, the two fragments and a DevRecordPlayer, and asks
 * IDRModel to connect; mCreateCallBack then starts a file search for that day, filtered by the two
 * record-type checkboxes. The player reports results to searchResult, which fills both fragments;
 * seeks from either fragment come back through onSeekToTime, and onPlayInfo keeps the timeline,
 * the file list and the seek bar in step. mCalender holds the selected day and is shared by
 * searching, seeking and the calendar dialog; every player call uses channel 0.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.TimeUtils;
import com.ui.base.APP;
import com.ui.controls.BubbleSeekBar;
import com.ui.controls.ButtonCheck;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.ui.media.VideoWndCtrl;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.model.IDRModel;
import com.sydevia.MainActivity;
import com.sydevia.devset.AlarmPicViewActivity;
import com.sydevia.dialog.CalendarDlg;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.fragment.PlayBackByFileFragment;
import com.sydevia.fragment.PlayBackByTimeFragment;
import com.sydevia.manager.AutoHideManager;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.media.playback.DevRecordPlayer;
import com.sydevia.media.playback.SearchFile;
import com.sydevia.utils.MyToast;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.widget.PlayBackGuideHover;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.xinterface.OnMediaSaveListener;
import com.sydevia.xinterface.OnNetPlayBackListener;
import com.sydevia.xinterface.OnPlayInfoListener;
import com.sydevia.xinterface.OnPlayStateListener;
import com.sydevia.xinterface.VideoBufferEndListener;
import com.sydevia.xinterface.VideoPlayEndListener;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class PlayBackActivity extends BaseActivity implements
		SearchFile.OnSearchResultListener, OnNetPlayBackListener,
		OnPlayInfoListener, ButtonCheck.OnButtonClickListener, CompoundButton.OnCheckedChangeListener,
		OnPlayStateListener, VideoWndCtrl.OnViewSimpleGestureListener, CalendarDlg.OnCalendarListener,
		VideoBufferEndListener, SquareProgressBar.OnSpeedPlayBtnClickListener,
		VideoPlayEndListener, OnMediaSaveListener {

	/**
	 * Created in MyOnCreate once initData has set mDevId, and driven by the activity lifecycle.
	 * Its onCreate and onRestart return whether an attempt started, and the loading dialog is
	 * shown only then.
	 */
	private IDRModel mIDRModel;

	private String mDevId;

	public static final int ALL_RECORD = 0;
	public static final int ALARM_RECORD = 1;
	public static final int GENERAL_RECORD = 2;

	/**
	 * mHour, mMinute and mSecond, like the date fields below, are a snapshot of mCalender taken by
	 * each search.
	 */
	private int mSecond;

	private int mMinute;

	private int mHour;

	public boolean isPlaying;

	// 日历
	private Calendar mCalender;

	/**
	 * mMonth keeps Calendar's zero-based month, so the searches add one before passing the date
	 * on.
	 */
	private int mDay;

	private int mMonth;

	private int mYear;

	// 布局宽高
	private FrameLayout mWndLayout;

	/**
	 * Layout params of the video area. In portrait the height is the screen width divided by 4/3,
	 * e.g. 1080 px gives 810 px; in full screen both sides are MATCH_PARENT.
	 */
	private ViewGroup.LayoutParams mWndLP;

	// 自动隐藏类
	private AutoHideManager mViewHideManager;

	// 全屏控制按钮层
	private LinearLayout mFullLayout;

	// 窗口
	private RelativeLayout mSurface;

	// 底部菜单栏
	private LinearLayout mToolbar;

	// 底部菜单按钮栏
	private ButtonCheck mBcFull;
	/**
	 * Each portrait control has a twin with an _scr id in the full-screen bar. Both twins reach
	 * the same case in the click handlers and are set together, so they show the same state.
	 */
	private ButtonCheck mBcFullScr;
	private ButtonCheck mBcAudio;
	private ButtonCheck mBcAudioScr;
	private ButtonCheck mBcSnapshot;
	private ButtonCheck mBcSnapshotScr;
	private ButtonCheck mBcStop;
	private ButtonCheck mBcStopScr;
	private RingProgressView mBcMontage;
	private RingProgressView mBcMontageScr;

	// 录像播放
	public DevRecordPlayer mRecordPlayer;

	// 标题
	private XTitleBar mXtbTitle;

	// 是否全屏
	private boolean isFullScreen = false;

	// 录像播放的操作提示
	private TextView mNoticeMessage;

	private CheckBox mRecordAlarm;
	private CheckBox mRecordRegular;

	/**
	 * Each tap switches the time axis between MIN_UNIT and HRS_UNIT and swaps its icon.
	 */
	private ImageView mIvInterval;

	/**
	 * Starts false. When a tap makes it true the axis goes to MIN_UNIT; when a tap makes it false
	 * it goes back to HRS_UNIT.
	 */
	private boolean isHrs;

	private CheckBox mSmartPlaySwitch;

	public Handler mHandler = new Handler();
	/**
	 * -1 means no end-of-play event is pending. Otherwise it holds the time of the last handled
	 * end event, which onPlayEnd uses to drop repeats within 60 s.
	 */
	private long playEndTime = -1;
	/**
	 * Tells a tap on the notice what mSharePath holds: 1 after a snapshot is saved, 2 after a
	 * recording is stopped, 0 when nothing has been saved yet.
	 */
	private int flag = 0;
	private String mSharePath;
	/**
	 * Toggled between 0 and 1 by either audio button and copied onto the visible bar's audio
	 * button when the orientation changes.
	 */
	private int isAudio = 0;
	/**
	 * Year, zero-based month, day, hour, minute and second from the Intent; any extra that is
	 * missing defaults to the current time.
	 */
	private int[] time;
	/**
	 * When it equals AlarmPicViewActivity's simple name, onSeekToTime snaps each seek to the start
	 * of the file that holds the Intent time.
	 */
	private String fromActivity = "";
	/**
	 * Set when the Intent extra idrStartPlay is 1; onDestroy then queues the device for sleep and
	 * exits its play session.
	 */
	private boolean isDIRStartPlay = false;

	/**
	 * Last progress (0 to 100) of mPlayBackSb, read when the user lets go of the bar.
	 */
	private int mFileSeekProgress;
	private PlayBackByFileFragment mFileFragment;
	private PlayBackByTimeFragment mTimeFragment;
	private FragmentManager mFragmentManager;
	private static final int MIN_UNIT = 10;// 最小分度为10分钟
	private static final int HRS_UNIT = 60;// 最小分度为1小时
	SeekBar mPlayBackSb;
	TextView mChangePlaySpeedTv;
	private SwitchFishEyeView mSwitchFishEyeView;

	private static final String TAG = "zyy---------";

	@Override
	public void MyOnCreate(Bundle bundle) {
		setContentView(R.layout.activity_remoteplayback);
		mCalender = Calendar.getInstance();
		initData();
		initLayout();
		initPlayer();
		initFishLayout();
		setListener();

		// The device type comes from the devType extra and is 0 when the extra is absent.
		mIDRModel = new IDRModel(this, getIntent().getIntExtra("devType", 0),
				mDevId);
		getLoadingDlg().show(FunSDK.TS("Searching"));
		mRecordPlayer.switchSurfaceView(mDevId);
		mSwitchFishEyeView.setFishShow(mDevId);
		mViewHideManager.show();
		mIDRModel.onCreate(mCreateCallBack);

	}

	/**
	 * Shows the password-error dialog for the device. On resend it retries the connection with the
	 * same callback, so a successful retry leads to startPlay as on first open.
	 */
	private void passError(Message msg) {
		XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter
				.Instance().GetDBDeviceInfo(mDevId), msg.what,
				new PwdErrorManager.OnRepeatSendMsgListener() {
					@Override
					public void onSendMsg(int pos) {
						boolean isSuccess = mIDRModel.onCreate(mCreateCallBack);
						if (isSuccess) {
							getLoadingDlg().show(FunSDK.TS("Searching"));
						}
					}
				});
	}

	/**
	 * onSuccess starts playback only for true. onError dismisses the loading dialog and either
	 * opens the password dialog for -11301 or shows a toast and finishes for any other code.
	 * onFail acts only on code 3, returning to MainActivity; other codes are ignored.
	 */
	private CallBack<Boolean> mCreateCallBack = new CallBack<Boolean>() {
		@Override
		public void onSuccess(Boolean value) {
			if (value) {
				startPlay();
			}
		}

		@Override
		public void onError(Message msg, MsgContent ex) {
			getLoadingDlg().dismiss();
			switch (msg.arg1) {
			case -11301:
				passError(msg);
				break;
			default:
				Toast.makeText(getApplicationContext(), "查询录像失败，请重试...", 0)
						.show();
				finish();
				break;
			}
		}

		@Override
		public void onFail(int code) {
			switch (code) {
			case 3:// 设备休眠无法唤醒
				Toast.makeText(PlayBackActivity.this,
						FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"),
						Toast.LENGTH_LONG).show();
				openActivity(MainActivity.class);
				finish();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * If channel 0 reports state 1, playback is paused and no search runs. Otherwise mCalender is
	 * reset to the Intent time and a search runs: with both boxes checked it has no type filter,
	 * with only alarm it passes 0, 12, 8, 18, and with only regular it passes 17, 7. With neither
	 * box checked nothing is searched.
	 */
	private void startPlay() {
		mRecordPlayer.switchSurfaceView(mDevId);
		mSwitchFishEyeView.setFishShow(mDevId);
		mViewHideManager.show();
		if (mRecordPlayer.getPlayState(0) == 1) {
			pausePlayBack();
		} else {
			// time[1] already holds a zero-based month, the same form Calendar.set expects.
			mCalender.set(time[0], time[1], time[2], time[3], time[4], time[5]);
			if (mRecordAlarm.isChecked() && mRecordRegular.isChecked()) {
				searchFile(0);
			} else if (mRecordAlarm.isChecked()) {
				searchFileByType(0, 0, 12, 8, 18);
			} else if (mRecordRegular.isChecked()) {
				searchFileByType(0, 17, 7);
			}
		}
	}

	/**
	 * onStop stopped the player, so on return the model is asked to reconnect with the same
	 * callback. A successful reconnect runs startPlay again and so a fresh search.
	 */
	@Override
	protected void onRestart() {
		mIDRModel.onResume();
		boolean isSuccess = mIDRModel.onRestart(mCreateCallBack);
		if (isSuccess) {
			getLoadingDlg().show(FunSDK.TS("Searching"));
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIDRModel.onResume();
	}

	private void initLayout() {
		mViewHideManager = new AutoHideManager();
		mFragmentManager = getSupportFragmentManager();
		mFileFragment = (PlayBackByFileFragment) mFragmentManager
				.findFragmentById(R.id.record_by_file_fragment);
		mTimeFragment = (PlayBackByTimeFragment) mFragmentManager
				.findFragmentById(R.id.record_by_time_fragment);
		mFileFragment.setDevId(mDevId, 0);
		mFileFragment.setOnPlayBackListener(this);
		mFileFragment.setOnSpeedPlayBtnClickListener(this);
		mTimeFragment.setOnPlayBackListener(this);

		// 底部工具栏
		mToolbar = (LinearLayout) this.findViewById(R.id.playback_controls_layout);
		// 音频
		mBcAudio = (ButtonCheck) this.findViewById(R.id.playback_voice);
		mBcAudio.setOnButtonClick(this);
		// 显示
		mNoticeMessage = (TextView) findViewById(R.id.show_notice_message);
		mNoticeMessage.setBackgroundColor(Color.argb(0x4C, 0x00, 0x00, 0x00));
		mNoticeMessage.setOnClickListener(this);
		// 录像文件类型
		mRecordRegular = (CheckBox) findViewById(R.id.record_regular);
		mRecordAlarm = (CheckBox) findViewById(R.id.record_alarm);
		mRecordAlarm.setOnTouchListener(this);
		mRecordAlarm.setOnCheckedChangeListener(this);

		mRecordRegular.setOnTouchListener(this);
		mRecordRegular.setOnCheckedChangeListener(this);
		// 截屏
		mBcSnapshot = (ButtonCheck) this.findViewById(R.id.playback_takephoto);
		mBcSnapshot.setOnButtonClick(this);
		// 停止/播放
		mBcStop = (ButtonCheck) this.findViewById(R.id.playback_stop);
		mBcStop.setOnButtonClick(this);
		// 合成
		mBcMontage = (RingProgressView) this.findViewById(R.id.playback_montage);
		mBcMontage.setOnClickListener(this);
		// 全屏
		mBcFull = (ButtonCheck) this.findViewById(R.id.playback_scr);
		mBcFull.setOnButtonClick(this);

		// 全屏底部工具栏
		// 音频
		mBcAudioScr = (ButtonCheck) this.findViewById(R.id.playback_voice_scr);
		mBcAudioScr.setOnButtonClick(this);
		// 截屏
		mBcSnapshotScr = (ButtonCheck) this
				.findViewById(R.id.playback_takephoto_scr);
		mBcSnapshotScr.setOnButtonClick(this);
		// 停止/播放
		mBcStopScr = (ButtonCheck) this.findViewById(R.id.playback_stop_scr);
		mBcStopScr.setOnButtonClick(this);
		// 合成
		mBcMontageScr = (RingProgressView) this
				.findViewById(R.id.playback_montage_scr);
		mBcMontageScr.setOnClickListener(this);
		// 全屏
		mBcFullScr = (ButtonCheck) findViewById(R.id.playback_scr_scr);
		mBcFullScr.setOnButtonClick(this);
		mFullLayout = (LinearLayout) this
				.findViewById(R.id.playback_controls_layout_scr);

		ButtonCheck download = (ButtonCheck) findViewById(R.id.edit_download);
		download.setOnButtonClick(this);
		ButtonCheck cancel = (ButtonCheck) findViewById(R.id.edit_cancle);
		cancel.setOnButtonClick(this);
		ButtonCheck share = (ButtonCheck) findViewById(R.id.edit_share);
		share.setOnButtonClick(this);
		ButtonCheck selectAll = (ButtonCheck) findViewById(R.id.edit_select);
		selectAll.setOnButtonClick(this);

		// 标题栏
		mXtbTitle = (XTitleBar) this.findViewById(R.id.playback_title);
		// 左键
		mXtbTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				finish();
			}
		});
		// 右键
		mXtbTitle.setRightIvClick(mDataPickClick);
		mViewHideManager.addView(mXtbTitle);

		mIvInterval = (ImageView) this.findViewById(R.id.remoteplay_interval_iv);
		mIvInterval.setOnClickListener(this);

		// 时间轴区域
		mWndLayout = (FrameLayout) this.findViewById(R.id.layout_wnd);
		mWndLP = (RelativeLayout.LayoutParams) mWndLayout.getLayoutParams();
		// The 4:3 height computed here is the same one quitFullScreen restores.
		mWndLP.height = (int) (mScreenWidth / (4f / 3f));
		// 播放窗口
		mSurface = (RelativeLayout) this.findViewById(R.id.mywndviews);
		int orient = this.getRequestedOrientation();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// If the screen starts in landscape, or the video area already fills the screen height,
		// the auto-hide views start hidden.
		if (orient == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| mWndLP.height == dm.heightPixels) {
			mViewHideManager.hide();
		}

		mSmartPlaySwitch = (CheckBox) findViewById(R.id.smart_play_switch);
		mSmartPlaySwitch.setOnClickListener(this);
		// This is the same edit_share view given a click handler above; it is hidden, so its "not
		// supported" toast cannot be reached from this view.
		ButtonCheck shareButton = (ButtonCheck)findViewById(R.id.edit_share);
		shareButton.setVisibility(View.GONE);
		mPlayBackSb = (SeekBar) findViewById(R.id.playback_progress_sb);
		mChangePlaySpeedTv = (TextView) findViewById(R.id.change_play_speed_tv);

	}
	/**
	 * The fish-eye switch overlays the bottom start corner of the video area; setFullScreen moves
	 * it to the vertical center and quitFullScreen moves it back.
	 */
	private void initFishLayout(){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.START | Gravity.BOTTOM);
		mSwitchFishEyeView = new SwitchFishEyeView(getApplication(),mRecordPlayer);
		mSwitchFishEyeView.setLayoutParams(params);
		mWndLayout.addView(mSwitchFishEyeView);
	}
	
	/**
	 * Returns the toolbar's x, y and height, which the first-use guide uses to place its hint.
	 */
	private float[] getToolBarLoc(){
		float[] location = new float[3];
		location[0] = mToolbar.getX();
		location[1] = mToolbar.getY();
		location[2] = mToolbar.getHeight();
		return location;
	}

	/**
	 * mCalender must already exist, since it supplies the defaults for any missing extra. The
	 * month default is Calendar's zero-based month, matching how startPlay feeds time back into
	 * Calendar.set.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
		}
		time = new int[6];
		time[0] = intent.getIntExtra("year", mCalender.get(Calendar.YEAR));
		time[1] = intent.getIntExtra("month", mCalender.get(Calendar.MONTH));
		time[2] = intent.getIntExtra("day", mCalender.get(Calendar.DATE));
		time[3] = intent.getIntExtra("hour",
				mCalender.get(Calendar.HOUR_OF_DAY));
		time[4] = intent
				.getIntExtra("min", mCalender.get(Calendar.MINUTE));
		time[5] = intent.getIntExtra("sec", mCalender.get(Calendar.SECOND));
		mDevId = intent.getStringExtra("devId");
		fromActivity = intent.getStringExtra("fromActivity");
		isDIRStartPlay = intent.getIntExtra("idrStartPlay", 0) == 1;
	}

	/**
	 * While the time axis is dragged, the file fragment shows a thumbnail for the dragged time and
	 * hides it when the drag stops. The seek bar reports to this activity's onProgressChanged and
	 * tracking methods.
	 */
	private void setListener() {
		mTimeFragment
				.setOnTimeSeekBarListener(new PlayBackByTimeFragment.OnTimeSeekBarListener() {

					@Override
					public void onStartChanged() {

					}

					@Override
					public void onChanged(int times) {
						mFileFragment.showThumbByTime(times);
					}

					@Override
					public void onStopChanged() {
						mFileFragment.hideThumbByTime();
					}
				});
		mPlayBackSb.setOnSeekBarChangeListener(this);
	}

	/**
	 * Only pauses. onStop then stops the player and the model, and onRestart runs a new search.
	 */
	@Override
	protected void onPause() {
		mRecordPlayer.videoPause(0);
		super.onPause();
	}

	@Override
	protected void onStop() {
		mIDRModel.onStop();
		mRecordPlayer.stop(0);
		super.onStop();
	}

	/**
	 * The model is cleared first. The device is queued for sleep only for sessions started with
	 * idrStartPlay. Removing all handler callbacks stops the delayed orientation reset, notice
	 * hiding and restart seek from running after destroy.
	 */
	@Override
	public void onDestroy() {
		mIDRModel.clear();
		if (isDIRStartPlay) {
			IDRModel.addToSleepQueue(this, mDevId);
			Define.exitPlayDevices(GetCurDevId());
		}

		if (mRecordPlayer != null) {
			mRecordPlayer.destroy();
			mRecordPlayer.onDestroy();
		}
		mHandler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	// 初始化播放器
	private void initPlayer() {
		// The search info uses a 1-based month, so Calendar's month gets one added. At this point
		// mCalender still holds the current date, not the Intent date.
		H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
		info.st_2_startTime.st_0_dwYear = mCalender.get(Calendar.YEAR);
		info.st_2_startTime.st_1_dwMonth = mCalender.get(Calendar.MONTH) + 1;
		info.st_2_startTime.st_2_dwDay = mCalender.get(Calendar.DATE);
		info.st_0_nChannelN0 = DataCenter.Instance().nOptChannel;
		info.st_6_StreamType = 0;
		// One video window in mSurface, and this activity receives every player callback: search
		// results, play info, state, gestures, end of play, buffering and saved media.
		mRecordPlayer = new DevRecordPlayer(this, 1, mSurface, info, mDevId);
		mRecordPlayer.setOnSearchResultListener(this);
		mRecordPlayer.setOnPlayInfoListener(this);
		mRecordPlayer.setOnPlayStateListener(this);
		mRecordPlayer.setOnViewSimpleGestureListener(this);
		mRecordPlayer.setPlayEndListener(this);
		mRecordPlayer.setVideoBufferEndListener(this);
		mRecordPlayer.setMediaSaveListener(this);
	}

	// 搜索当天的录像文件
	private void searchFile(int i) {
		getLoadingDlg().show(FunSDK.TS("Searching"));
		mYear = mCalender.get(Calendar.YEAR);
		mMonth = mCalender.get(Calendar.MONTH);
		mDay = mCalender.get(Calendar.DATE);
		mHour = mCalender.get(Calendar.HOUR_OF_DAY);
		mMinute = mCalender.get(Calendar.MINUTE);
		mSecond = mCalender.get(Calendar.SECOND);

		int[] time = { mYear, mMonth + 1, mDay };
		mRecordPlayer.searchFileByTime(time);

		mFileFragment.onUpdateTime(mDevId, mCalender.getTime(), i);
	}

	/**
	 * Same as searchFile, but the type codes go to both the player and the file fragment, so both
	 * lists use the same filter.
	 */
	private void searchFileByType(int i, int... type) {
		getLoadingDlg().show(FunSDK.TS("Searching"));
		mYear = mCalender.get(Calendar.YEAR);
		mMonth = mCalender.get(Calendar.MONTH);
		mDay = mCalender.get(Calendar.DATE);
		mHour = mCalender.get(Calendar.HOUR);
		mMinute = mCalender.get(Calendar.MINUTE);
		mSecond = mCalender.get(Calendar.SECOND);

		int[] time = { mYear, mMonth + 1, mDay };
		mRecordPlayer.searchFileByTime(time, type);

		mFileFragment.onUpdateTime(mDevId, mCalender.getTime(), i, type);

	}

	// 日期选择点击
	XTitleBar.OnRightClickListener mDataPickClick = new XTitleBar.OnRightClickListener() {
		@Override
		public void onRightClick() {
			showCalendarDlg();
		}
	};

	@Override
	public void OnClicked(int id) {
		switch (id) {
		// 显示文件路径
		case R.id.show_notice_message:
			if (flag == 1) {
				ShareToPlatform.getInstance(this).sharePicture(mSharePath);
			}
			if (flag == 2) {
				ShareToPlatform.getInstance(this).shareVideo(mSharePath);
			}
			break;
		// 合成
		case R.id.playback_montage:
		case R.id.playback_montage_scr:
			montage();
			break;
		// 修改文件搜索时间间隔
		case R.id.remoteplay_interval_iv:
			if (!isHrs) {
				isHrs = true;
				mIvInterval.setBackgroundResource(R.drawable.remoteplay_min);
				mTimeFragment.changeInterval(MIN_UNIT);
			} else {
				mIvInterval.setBackgroundResource(R.drawable.remoteplay_hrs);
				mTimeFragment.changeInterval(HRS_UNIT);
				isHrs = false;
			}
			break;

		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {

		return 0;
	}

	@Override
	public void searchResult(Object data) {
		mTimeFragment.clearData();
		mFileFragment.onClearData();
		if (data == null) {
			mSwitchFishEyeView.hidden180VR();
			mSwitchFishEyeView.hidden360VR();
			mRecordPlayer.destroy();
			mTimeFragment.setShow(true);
			mTimeFragment.setData(mCalender,
					mTimeFragment.getmModel().getDataNoRecord());
			mTimeFragment.resetTime();
			mFileFragment.onClearData();
			mFileFragment.setShow(true);
			MyToast.makeTextLong(PlayBackActivity.this,
					FunSDK.TS("Video_Not_Found"), true);
		} else {
			mTimeFragment.setData(mCalender, (char[][]) data);
			mTimeFragment.setShow(true);
			mFileFragment.setShow(true);
			if (SPUtil.getInstance(PlayBackActivity.this)
					.isFirstTimeUsePlayBack()) {
				// The guide hover is shown only while the preference reports first use of
				// playback.
				showFistUseHover();
			}
			mSwitchFishEyeView.setFishShow(mDevId);
		}
	}

	private void showFistUseHover(){
		PlayBackGuideHover hover = new PlayBackGuideHover(this,
				this.getToolBarLoc());
		hover.showHover();
	}
	
	@Override
	public void searchError(Message msg, MsgContent msgContent) {
		if (msg.arg1 == -70153) {
			Toast.makeText(MyApplication.getInstance(),
					FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			ErrorManager.Instance().ShowError(msg.what, msg.arg1,
					msgContent.str, false);
		}
	}

	// 暂停播放
	public void pausePlayBack() {
		mRecordPlayer.pause(0);
	}

	// 恢复播放
	public void resumePlayBack() {
		mRecordPlayer.videoResume(0);
	}

	/**
	 * 播放录像指定时间点
	 * 
	 * @param times
	 */
	private void seekToTime(int times) {
		mTimeFragment.setScroll(true);
		int[] time = { mCalender.get(Calendar.YEAR),
				mCalender.get(Calendar.MONTH) + 1,
				mCalender.get(Calendar.DATE), 0, 0, 0 };
		int absTime = FunSDK.ToTimeType(time) + times;
		mRecordPlayer.seekToTime(times, absTime);
		mTimeFragment.setSecond(0);
	}

	@Override
	public void onSeekToTime(Class<?> c, int times) {
		if (!isFinishing()) {
			//如果是从警报页面跳转过来的，需要从对应某个文件起始播放
			if (AlarmPicViewActivity.class.getSimpleName().equals(fromActivity)) {
				// The Intent time becomes seconds of the day, e.g. 08:30:15 gives 8*3600 + 30*60 +
				// 15 = 30615. The start time of the file found at that position then replaces
				// times.
				int seekPosition = mFileFragment
						.getmModel()
						.seekFilePosition(
								time[3] * 3600 + time[4] * 60 + time[5]);
				times = (int) mFileFragment.getmModel().mList
						.get(seekPosition).getLongStartTime();
			}
			seekToTime(times);
			if (c == mFileFragment.getClass()) {
				mPlayBackSb.setProgress(0);
				mTimeFragment.updateTime(times);
			} else {
				mFileFragment.onUpdateTime(times);
			}
		}
	}

	/**
	 * These answers are fixed: seeking to the last and first play and the sorted file view are
	 * always enabled, and live-mode changes are ignored.
	 */
	@Override
	public boolean isSeekToLastPlay() {
		return true;
	}

	@Override
	public boolean isSeekToFirstPlay() {
		return true;
	}

	@Override
	public void onLive(boolean isLive) {
	}

	@Override
	public boolean isSortFileShow() {
		return true;
	}

	/**
	 * A speed other than 0 means slow or fast play, as set by onSpeedPlay.
	 */
	@Override
	public boolean isUnNormalPlay() {
		return mRecordPlayer.getPlaySpeed() != 0;
	}

	@Override
	public void onPlayInfo(String[] date, String[] sTime) {
		if (mTimeFragment.isScroll() && sTime.length >= 3) {
			mTimeFragment.updateTime(sTime);
			mFileFragment.onUpdateTime(sTime);

			// 为更新播放进度，更改seekbar的值
			H264_DVR_FILE_DATA data = mFileFragment.getCurPlayFileData();
			if (null != data) {
				long time = TimeUtils.getLongTimes(sTime[0], sTime[1],
						sTime[2].substring(0, 2));
				long _stime = data.getLongStartTime();
				long _etime = data.getLongEndTime();
				if (_etime > _stime) {
					int progress = (int) ((time - _stime) * 100L / (_etime - _stime));
					mPlayBackSb.setProgress(progress);
				}
			}
		}
	}

	@Override
	public boolean onButtonClick(ButtonCheck v, boolean bClick) {
		switch (v.getId()) {
		// 音频
		case R.id.playback_voice:
		case R.id.playback_voice_scr:
			isAudio = isAudio == 1 ? 0 : 1;
			changeAudio();
			return true;
			// 截屏
		case R.id.playback_takephoto:
		case R.id.playback_takephoto_scr:
			LoadingDialog.getInstance(this).show();
			mRecordPlayer.capture(0, MyApplication.PATH_PHOTO);
			break;
		// 播放/暂停
		case R.id.playback_stop:
		case R.id.playback_stop_scr:
			mRecordPlayer.pause(0);
			break;
		// 全屏/半屏
		case R.id.playback_scr:
		case R.id.playback_scr_scr:
			fullScreen();
			break;
		case R.id.edit_download:
			mFileFragment.downloadFiles();
			startActivity(new Intent(this, DownloadTaskActivity.class));
			break;
		case R.id.edit_cancle:
			showFileMenu();
			mFileFragment.changeMode();
			mFileFragment.selectedAllFile(false);
			((ButtonCheck) findViewById(R.id.edit_select)).setBtnValue(0);
			break;
		case R.id.edit_select:
			mFileFragment.selectedAllFile(((ButtonCheck) findViewById(R.id.edit_select)).getBtnValue() == 0);
			return true;
		case R.id.edit_share:
			Toast.makeText(this, FunSDK.TS("NO_Support_Share"), Toast.LENGTH_LONG).show();
			break;
		}

		return false;
	}

	// 设置声音开/关
	private void changeAudio() {
		if (mRecordPlayer.isVoice(0)) {
			mRecordPlayer.closeVoice(0);
		} else {
			mRecordPlayer.openVoice(0);
		}
	}

	// 合成
	private void montage() {
		if (mRecordPlayer.isRecord(0)) {
			if (mBcMontage.getCutTimes() < 4 && mBcMontageScr.getCutTimes() < 4) {
				Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
			} else if ((mSharePath = mRecordPlayer.stopRecord(0)) != null) {
				if (mSharePath.endsWith(".mp4")) {
					showOperateMsg("montage_notice");
				}
				mBcMontage.onStop();
				mBcMontageScr.onStop();
				flag = 2;
			}
		} else {
			if (mRecordPlayer.startRecord(0, MyApplication.PATH_VIDEO)) {
				mBcMontage.onStart();
				mBcMontageScr.onStart();
			}
		}
	}

	// 切换全屏
	private void fullScreen() {
		// 半屏
		if (isFullScreen) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			// 全屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}, 3000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			quitFullScreen();
		}
		super.onConfigurationChanged(newConfig);
	}

	// 设置全屏显示
	private void setFullScreen() {
		mViewHideManager.addView(mFullLayout);
		mViewHideManager.show();

		mBcAudioScr.setBtnValue(isAudio);

		mWndLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mWndLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		isFullScreen = true;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.START | Gravity.CENTER_VERTICAL);
		mSwitchFishEyeView.setLayoutParams(params);
	}

	// 设置半屏显示
	private void quitFullScreen() {
		mViewHideManager.hide();
		mViewHideManager.removeView(mFullLayout);
		mViewHideManager.show();

		mBcAudio.setBtnValue(isAudio);

		mWndLP.height = (int) (mScreenWidth / (4f / 3f));
		mWndLP.width = mScreenWidth;
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attr);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		isFullScreen = false;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.START | Gravity.BOTTOM);
		mSwitchFishEyeView.setLayoutParams(params);

	}

	// 显示操作信息
	private void showOperateMsg(String idStr) {
		mNoticeMessage
				.setText(FunSDK.TS(idStr));
		mNoticeMessage.setVisibility(mNoticeMessage.getVisibility() == View.GONE ? View.VISIBLE
				: View.VISIBLE);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mNoticeMessage.setVisibility(View.GONE);
			}
		}, 3000);
	}

	/**
	 * Toggles the edit menu and pauses video; the overload below sets it to a given state instead.
	 */
	public void showFileMenu() {
		findViewById(R.id.playback_bottom_menu)
				.setVisibility(
						findViewById(R.id.playback_bottom_menu).getVisibility() == View.VISIBLE ? View.GONE
								: View.VISIBLE);
		mRecordPlayer.videoPause(0);
	}

	public void showFileMenu(boolean bShow) {
		SetViewVisibility(R.id.playback_bottom_menu, bShow ? View.VISIBLE
				: View.GONE);
		mRecordPlayer.videoPause(0);
	}

	@Override
	public void onState(int size, int chn, int state) {
		if (mRecordPlayer.getPlayState(chn) == 0) {
			mBcStop.setBtnValue(0);
			mBcStopScr.setBtnValue(0);
			if (mRecordPlayer.isFishSW360(chn)) {
				mSwitchFishEyeView.show360VR();
			} else if (mRecordPlayer.isFishSW180(chn)) {
				mSwitchFishEyeView.show180VR();
			}
		} else {
			mBcStop.setBtnValue(1);
			mBcStopScr.setBtnValue(1);
			mBcMontage.onStop();
			mBcMontageScr.onStop();
			if (mRecordPlayer.getPlayState(0) != 1) {
				mRecordPlayer.setPlaySpeed(0);
				mChangePlaySpeedTv.setVisibility(View.GONE);
			}
		}
	}

	// 显示日历对话框
	public void showCalendarDlg() {
		CalendarDlg calendar = new CalendarDlg(this, mCalender, "h264", 0, 0);
		calendar.setOnCalendarListener(this);
		calendar.onShow();
		isPlaying = mRecordPlayer.getPlayState(0) == 0;
		mRecordPlayer.videoPause(0);
	}

	@Override
	public void onDate(int nextOrlast, Date date) {
		mRecordPlayer.stop(0);
		mCalender.set(date.getYear() + 1900, date.getMonth(), date.getDate());
		if (mRecordAlarm.isChecked() && mRecordRegular.isChecked()) {
			searchFileByType(0, 67108863);
		} else if (mRecordAlarm.isChecked()) {
			searchFileByType(0, 0, 12, 8, 18);
		} else if (mRecordRegular.isChecked()) {
			searchFileByType(0, 17, 7);
		}
		mTimeFragment.updateDate(mCalender);
	}

	@Override
	public boolean onSingleTapUp(View view, MotionEvent arg1) {

		return false;
	}

	@Override
	public void onLongPress(View view, MotionEvent arg1) {

	}

	@Override
	public boolean onDown(View view, MotionEvent arg1) {

		return false;
	}

	@Override
	public boolean onDoubleTap(View view, MotionEvent arg1) {
		mSwitchFishEyeView.touchOutSideHidden();
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(View view, MotionEvent arg1) {

		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(View view, MotionEvent arg1) {
		if (mViewHideManager.isVisible()) {
			mViewHideManager.hide();
		} else {
			mViewHideManager.show();
		}
		mSwitchFishEyeView.touchOutSideHidden();
		return false;
	}

	@Override
	public boolean onFling(View view, MotionEvent arg1, MotionEvent arg2,
			float arg3, float arg4) {

		return false;
	}

	@Override
	public boolean onScroll(View view, MotionEvent arg1, MotionEvent arg2,
			float arg3, float arg4) {

		return false;
	}

	@Override
	public void onPlayEnd() {
		if (playEndTime == -1) {
			playEndTime = System.currentTimeMillis();
		} else {
			long currentTime = System.currentTimeMillis();
			if (currentTime - playEndTime < 60 * 1000) {
				return;
			} else {
				playEndTime = -1;
			}
		}
		Toast.makeText(this,
				FunSDK.TS("Play_completed_restart"),
				Toast.LENGTH_SHORT).show();
		mSwitchFishEyeView.hidden360VR();
		mSwitchFishEyeView.hidden180VR();
		mRecordPlayer.destroy();
		mBcAudio.setBtnValue(0);
		mBcAudioScr.setBtnValue(0);
		// After the player is destroyed, play restarts from midnight of the selected day 1000 ms
		// later.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				seekToTime(0);
			}
		}, 1000);

	}

	@Override
	public void videoBufferEnd(MsgContent msgContent) {
		Log.i(TAG, "videoBufferEnd");
		mBcStop.setBtnValue(0);
		mBcStopScr.setBtnValue(0);
		if (mRecordPlayer.isFishSW360(0)) {
			mSwitchFishEyeView.show360VR();
		} else if (mRecordPlayer.isFishSW180(0)) {
			mSwitchFishEyeView.show180VR();
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		super.onProgressChanged(seekBar, progress, fromUser);
		mFileSeekProgress = progress;
		if (fromUser) {
			H264_DVR_FILE_DATA data = mFileFragment.getCurPlayFileData();
			if (null != data) {
				long playTime = data.getLongEndTime() - data.getLongStartTime();
				int seekTime = (int) (progress * playTime) / 100;
				((BubbleSeekBar)seekBar).moveIndicator(TimeUtils.formatTimes((int) data.getLongStartTime() + seekTime));
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.playback_progress_sb) {
			H264_DVR_FILE_DATA data = mFileFragment.getCurPlayFileData();
			if (null != data) {
				long playTime = data.getLongEndTime() - data.getLongStartTime();
				int seekTime = (int) (mFileSeekProgress * playTime / 100L + data.getLongStartTime());
				seekToTime(seekTime);
				mViewHideManager.setAutoHide(true);
				mViewHideManager.show();
				((BubbleSeekBar)seekBar).hideIndicator();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.playback_progress_sb){
			((BubbleSeekBar)seekBar).showIndicator(0);
			mViewHideManager.setAutoHide(false);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == R.id.record_regular) {
			if (isChecked && mRecordAlarm.isChecked()) {
				mRecordPlayer.stop(0);
				searchFileByType(0, 67108863);
			} else if (!isChecked && mRecordAlarm.isChecked()) {
				mRecordPlayer.stop(0);
				searchFileByType(0, 0, 12, 8, 18);
			}
		} else if (buttonView.getId() == R.id.record_alarm) {
			if (isChecked && mRecordRegular.isChecked()) {
				mRecordPlayer.stop(0);
				searchFileByType(0, 67108863);
			} else if (!isChecked && mRecordRegular.isChecked()) {
				mRecordPlayer.stop(0);
				searchFileByType(0, 17, 7);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				boolean check = mRecordRegular.isChecked()
						& mRecordAlarm.isChecked();
				switch (v.getId()) {
					case R.id.record_regular:
						if (check || !mRecordRegular.isChecked()) {

						} else {
							Toast.makeText(this,FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
							return true;
						}
						break;
					case R.id.record_alarm:
						if (check || !mRecordAlarm.isChecked()) {
						} else {
							Toast.makeText(this,FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
							return true;
						}
						break;
				}
				break;
		}
		return false;
	}

	@Override
	public void onSpeedPlay(int flag) {
		int playSpeed = mRecordPlayer.getPlaySpeed();
		if (flag == 0) {
			//恢复正常速度播放
			playSpeed = 0;
			mChangePlaySpeedTv.setVisibility(View.GONE);
		} else if (flag == 2) {
			//慢放
			if (playSpeed < 0 && playSpeed > -2) {
				playSpeed--;
			} else {
				playSpeed = -1;
			}
			//改变播放速度后加的提示信息
		   mChangePlaySpeedTv.setVisibility(View.VISIBLE);
			mChangePlaySpeedTv.setText(FunSDK.TS("speed_slow_play") + playSpeed * 2 + "x");
		} else if (flag == 1) {
			//快放
			if (playSpeed > 0 && playSpeed < 2) {
				playSpeed++;
			} else {
				playSpeed = 1;
			}
			//改变播放速度后加的提示信息
			mChangePlaySpeedTv.setVisibility(View.VISIBLE);
			mChangePlaySpeedTv.setText(FunSDK.TS("speed_fast_play") + playSpeed * 2 + "x");
		}
		mRecordPlayer.setPlaySpeed(playSpeed);
	}

	@Override
	public void onMediaSave(int msgId, String path, int param2) {
		LoadingDialog.getInstance(this).dismiss();
		mSharePath = path;
		if (StringUtils.isNotEmpty(mSharePath) && msgId >= 0) {
			showOperateMsg("snapshot_notice");
			flag = 1;
		}
	}
}
