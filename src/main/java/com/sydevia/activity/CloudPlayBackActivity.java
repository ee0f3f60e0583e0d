/*
 * Plays back one day of a device's cloud recordings. It searches the day's files through a
 * CloudRecordPlayer, then feeds the result to a timeline fragment and a file-list fragment, and
 * keeps both fragments, the per-file seek bar and the player at the same position. Every seek goes
 * through seekToTime, which adds a time-of-day offset to midnight of the date held in mCalender;
 * that calendar is shared by the intent, the date dialog and the search calls. The player reports
 * back through listener callbacks that update buttons, progress and the fish-eye switcher.
 * MyOnCreate fixes the setup order: layout needs the device id from the intent, and the fish-eye
 * view needs the player.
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
import com.lib.sdk.bean.cloudmedia.CloudMediaFilesBean;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.TimeUtils;
import com.ui.controls.BubbleSeekBar;
import com.ui.controls.ButtonCheck;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.ui.media.VideoWndCtrl;
import com.xm.csee.R;
import com.sydevia.dialog.CalendarDlg;
import com.sydevia.fragment.PlayBackByFileFragment;
import com.sydevia.fragment.PlayBackByTimeFragment;
import com.sydevia.manager.AutoHideManager;
import com.sydevia.media.playback.CloudRecordPlayer;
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

/**
 * Activity that is its own listener for the player, both fragments, the buttons, the gestures and
 * the calendar dialog, so most work happens in the callbacks below.
 */
public class CloudPlayBackActivity extends BaseActivity implements SearchFile.OnExSearchResultListener, OnNetPlayBackListener,
        OnPlayInfoListener, ButtonCheck.OnButtonClickListener, CompoundButton.OnCheckedChangeListener, OnPlayStateListener,
        VideoWndCtrl.OnViewSimpleGestureListener, CalendarDlg.OnCalendarListener, VideoBufferEndListener,
        SquareProgressBar.OnSpeedPlayBtnClickListener, VideoPlayEndListener, OnMediaSaveListener {

    private LinearLayout mToolbar;
    private CheckBox mRecordRegular;
    private CheckBox mRecordAlarm;

    private ButtonCheck mBcStop;
    private ButtonCheck mBcFull;
    private ButtonCheck mBcAudio;
    private ButtonCheck mBcFullScr;
    private ButtonCheck mBcAudioScr;
    private ButtonCheck mBcStopScr;
    private ButtonCheck mBcSnapshot;
    private ButtonCheck mBcSnapshotScr;
    private RingProgressView mBcMontage;
    private RingProgressView mBcMontageScr;

    private LinearLayout mFullLayout;
    /**
     * True between setFullScreen and quitFullScreen; fullScreen() reads it to choose which
     * orientation to force next.
     */
    private boolean isFullScreen = false;// 全屏模式

    /**
     * Same object as mWndLayout's layout parameters, so the full-screen code resizes the video
     * window by writing its width and height fields.
     */
    private ViewGroup.LayoutParams mWndLP;
    private FrameLayout mWndLayout;
    private RelativeLayout mSurface;
    private TextView mNoticeMessage;
    private AutoHideManager mViewHideManager;// 控制视图自动隐藏的管理器

    private ImageView mIvInterval;// 时间轴间隔
    /**
     * Which file the notice banner shares when tapped: 1 for a snapshot (set in onMediaSave), 2
     * for a recorded clip (set in montage); 0 shares nothing.
     */
    private int flag = 0;
    private PlayBackByFileFragment mFileFragment;
    private PlayBackByTimeFragment mTimeFragment;
    private FragmentManager mFragmentManager;

    public Handler mHandler = new Handler();

    /**
     * Last path returned by capture or recording; shared when the notice banner is tapped.
     */
    private String mSharePath; // 截图 录像 保存路径
    /**
     * Either 0 or 1; toggled on each audio button click and copied into whichever audio button
     * becomes visible when the screen mode changes.
     */
    private int isAudio = 0; // 音频开关状态

    /**
     * True only when the intent carried an explicit time; the first successful searchResult then
     * seeks to that time and clears it.
     */
    private boolean mHasInitTimes = false;

    /**
     * Time of the last restart triggered by onPlayEnd, or -1 when none is pending; used to ignore
     * repeated end events for one minute.
     */
    private long playEndTimeDelayPlay = -1;
    /**
     * Timeline interval values handed to the time fragment when the interval icon is toggled.
     */
    private static final int HRS_UNIT = 60;
    private static final int MIN_UNIT = 10;

    public CloudRecordPlayer mRecordPlayer;

    private Calendar mCalender;
    // 跳转时间
    private int mYear, mMonth, mDay, mHour, mMinute, mSecond;

    private String mDevId;
    private boolean isHrs;
    /**
     * Consumed once by isSeekToLastPlay: the first query returns true, and every later query
     * returns false.
     */
    private boolean mIsSeekToLastPlay = true;
    private boolean mIsSeekToFirstPlay = false;

    /**
     * Last position reported by onPlayInfo, as computed by TimeUtils.getLongTimes; onResume seeks
     * back to it when the player is not in state 1.
     */
    private int mCutPlayTimes = 0;

    private CheckBox mSmartPlaySwitch;
    private XTitleBar mXtbTitle;

    /**
     * 播放进度
     */
    SeekBar mPlayBackSb;
    /**
     * Latest seek-bar progress from 0 to 100, kept so onStopTrackingTouch can turn it into a seek
     * time.
     */
    private int mFileSeekProgress;
    TextView mChangePlaySpeedTv;
    private SwitchFishEyeView mSwitchFishEyeView;

    /**
     * The title bar's right icon opens the date picker.
     */
    XTitleBar.OnRightClickListener mDataPickClick = new XTitleBar.OnRightClickListener() {
        @Override
        public void onRightClick() {
            showCalendarDlg();
        }
    };

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // The steps below must keep this order: initData sets mDevId and the calendar that
        // initLayout and initPlayer use, initFishLayout needs mRecordPlayer, and the search runs
        // only after every listener is attached.
        setContentView(R.layout.activity_remoteplayback);
        mCalender = Calendar.getInstance();
        initData();
        initLayout();
        initPlayer();
        initFishLayout();
        setListener();
        searchFile(0);// 搜索所有文件
    }

    private void initLayout() {
        /******************************
         * PlayBack Layout
         *************************/
        mViewHideManager = new AutoHideManager();
        // The two fragments come from the inflated layout, so they exist once setContentView has
        // run; the activity listens to both for seek and speed events.
        mFragmentManager = getSupportFragmentManager();
        mFileFragment = (PlayBackByFileFragment) mFragmentManager.findFragmentById(R.id.record_by_file_fragment);
        mTimeFragment = (PlayBackByTimeFragment) mFragmentManager.findFragmentById(R.id.record_by_time_fragment);
        mFileFragment.setDevId(mDevId, 1);
        mFileFragment.setOnPlayBackListener(this);// 设置监听
        mFileFragment.setOnSpeedPlayBtnClickListener(this);// 设置快慢进按钮的点击事件
        mTimeFragment.setOnPlayBackListener(this);// 设置监听
        mToolbar = (LinearLayout) findViewById(R.id.playback_controls_layout);
        mBcAudio = (ButtonCheck) findViewById(R.id.playback_voice);
        mBcAudio.setOnButtonClick(this);
        mNoticeMessage = (TextView) findViewById(R.id.show_notice_message);

        // Alpha 76 of 255 makes the banner background roughly 30 percent opaque black.
        mNoticeMessage.setBackgroundColor(Color.argb(76, 0, 0, 0));
        mNoticeMessage.setOnClickListener(this);

        mRecordRegular = (CheckBox) findViewById(R.id.record_regular);
        mRecordAlarm = (CheckBox) findViewById(R.id.record_alarm);

        // Both record-type boxes get a touch listener and a check listener; onTouch stops the user
        // from unchecking the last box that is still checked.
        mRecordAlarm.setOnTouchListener(this);
        mRecordAlarm.setOnCheckedChangeListener(this);
        mRecordRegular.setOnTouchListener(this);
        mRecordRegular.setOnCheckedChangeListener(this);

        mBcSnapshot = (ButtonCheck) findViewById(R.id.playback_takephoto);
        mBcSnapshot.setOnButtonClick(this);
        mBcStop = (ButtonCheck) findViewById(R.id.playback_stop);
        mBcStop.setOnButtonClick(this);

        mBcMontage = (RingProgressView) findViewById(R.id.playback_montage);
        mBcMontage.setOnClickListener(this);

        mBcFull = (ButtonCheck) findViewById(R.id.playback_scr);
        mBcFull.setOnButtonClick(this);

        mBcAudioScr = (ButtonCheck) findViewById(R.id.playback_voice_scr);
        mBcAudioScr.setOnButtonClick(this);
        mBcSnapshotScr = (ButtonCheck) findViewById(R.id.playback_takephoto_scr);
        mBcSnapshotScr.setOnButtonClick(this);
        mBcStopScr = (ButtonCheck) findViewById(R.id.playback_stop_scr);
        mBcStopScr.setOnButtonClick(this);
        mBcMontageScr = (RingProgressView) findViewById(R.id.playback_montage_scr);
        mBcMontageScr.setOnClickListener(this);
        mBcFullScr = (ButtonCheck) findViewById(R.id.playback_scr_scr);
        mBcFullScr.setOnButtonClick(this);
        mFullLayout = (LinearLayout) findViewById(R.id.playback_controls_layout_scr);

        // 编辑文件事件
        ((ButtonCheck) findViewById(R.id.edit_download)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_cancle)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_share)).setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.edit_select)).setOnButtonClick(this);
        // title
        mXtbTitle = (XTitleBar) findViewById(R.id.playback_title);
        mXtbTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        mXtbTitle.setRightIvClick(mDataPickClick);
        mViewHideManager.addView(mXtbTitle);
        // 时间轴分钟和小时切换
        mIvInterval = (ImageView) findViewById(R.id.remoteplay_interval_iv);
        mIvInterval.setOnClickListener(this);

        mWndLayout = (FrameLayout) findViewById(R.id.layout_wnd);
        // The cast requires the window frame's parent to be a RelativeLayout. The height is set
        // from the screen width: with a width of 1080, 1080 / 1.3333334 gives about 810.
        mWndLP = (RelativeLayout.LayoutParams) mWndLayout.getLayoutParams();
        mWndLP.height = (int) (mScreenWidth / 1.3333334F);

        mSurface = (RelativeLayout) findViewById(R.id.mywndviews);
        int orient = this.getRequestedOrientation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Hides the auto-hidden controls right away when the activity starts in landscape or the
        // window already fills the display height.
        if (orient == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || mWndLP.height == dm.heightPixels) {
            mViewHideManager.hide();
        }
        mSmartPlaySwitch = (CheckBox) findViewById(R.id.smart_play_switch);
        mSmartPlaySwitch.setOnClickListener(this);

        (((ButtonCheck) findViewById(R.id.edit_share))).setVisibility(View.GONE);
        mPlayBackSb = (SeekBar) findViewById(R.id.playback_progress_sb);
        mChangePlaySpeedTv = (TextView) findViewById(R.id.change_play_speed_tv);

        // The timeline starts with its record layout hidden.
        mTimeFragment.setRecordLayoutVisable(false);
    }

    private void initFishLayout() {
        // The fish-eye switcher is placed at the bottom-start corner of the video frame;
        // setFullScreen moves it to the vertical centre, and quitFullScreen puts it back here.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.BOTTOM);
        mSwitchFishEyeView = new SwitchFishEyeView(this.getApplication(), mRecordPlayer);
        mSwitchFishEyeView.setLayoutParams(params);
        mWndLayout.addView(mSwitchFishEyeView);
    }

    /**
     * Gives the toolbar's x, y and height, so the first-use guide overlay can point at the
     * toolbar.
     */
    private float[] getToolBarLoc() {
        return new float[]{mToolbar.getX(), mToolbar.getY(), mToolbar.getHeight()};
    }

    private void initData() {

        // Each field defaults to the current time, so an intent without extras plays back today.
        int year = getIntent().getIntExtra("year", mCalender.get(Calendar.YEAR));
        int month = getIntent().getIntExtra("month", mCalender.get(Calendar.MONTH));
        int day = getIntent().getIntExtra("day", mCalender.get(Calendar.DATE));

        int hour = getIntent().getIntExtra("hour", mCalender.get(Calendar.HOUR_OF_DAY));
        int minute = getIntent().getIntExtra("min", mCalender.get(Calendar.MINUTE));
        int second = getIntent().getIntExtra("sec", mCalender.get(Calendar.SECOND));

        mCalender.set(Calendar.YEAR, year);
        mCalender.set(Calendar.MONTH, month);// 此处的0代表1月,一次类推
        mCalender.set(Calendar.DATE, day);

        mCalender.set(Calendar.HOUR_OF_DAY, hour);
        mCalender.set(Calendar.MINUTE, minute);
        mCalender.set(Calendar.SECOND, second);

        // Only the "sec" extra decides the mode. With it, the search result seeks to the given
        // time; without it, the player is told to seek to the last played position once.
        if (getIntent().hasExtra("sec")) {
            this.mHasInitTimes = true;
            this.mIsSeekToLastPlay = false;
            this.mIsSeekToFirstPlay = false;
        } else {
            this.mHasInitTimes = false;
            this.mIsSeekToLastPlay = true;
        }
        mDevId = getIntent().getStringExtra("devId");
    }

    private void setListener() {
        // Dragging the timeline shows thumbnails for the dragged time in the file list, and
        // releasing hides them again.
        mTimeFragment.setOnTimeSeekBarListener(new PlayBackByTimeFragment.OnTimeSeekBarListener() {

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

    @Override
    protected void onResume() {
        // Reattaches the surface and refreshes the fish-eye switcher for this device before any
        // playback continues.
        mRecordPlayer.switchSurfaceView(mDevId);
        mSwitchFishEyeView.setFishShow(mDevId);
        mViewHideManager.show();
        // State 1 is resumed in place. Any other state, for example after onStop stopped the
        // player, restarts from the last position stored by onPlayInfo, when there is one.
        if (mRecordPlayer.getPlayState(0) == 1) {
            resumePlayBack();
        } else if (mCutPlayTimes > 0) {
            seekToTime(mCutPlayTimes);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Only pauses the video; onStop does the full stop.
        mRecordPlayer.videoPause(0);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mRecordPlayer.stop(0);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        mCutPlayTimes = 0;
        mRecordPlayer.destroy();
        super.onDestroy();
        // Clears pending delayed work (restart after play end, banner hide, orientation reset) so
        // none of it runs after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void initPlayer() {
        // The find-info struct is filled with the date and channel, but the player below is built
        // from the calendar and device id.
        H264_DVR_FINDINFO fileInfo = new H264_DVR_FINDINFO();

        fileInfo.st_2_startTime.st_0_dwYear = mCalender.get(Calendar.YEAR);
        // Calendar months start at 0, while the struct and the SDK expect months starting at 1.
        fileInfo.st_2_startTime.st_1_dwMonth = mCalender.get(Calendar.MONTH) + 1;
        fileInfo.st_2_startTime.st_2_dwDay = mCalender.get(Calendar.DAY_OF_MONTH);

        fileInfo.st_0_nChannelN0 = DataCenter.Instance().nOptChannel;

        fileInfo.st_6_StreamType = 0;
        // The player gets this activity as its listener for every callback type the activity
        // handles.
        mRecordPlayer = new CloudRecordPlayer(this, 1, mSurface, new CloudMediaFilesBean(mCalender), mDevId);
        mRecordPlayer.setOnSearchResultListener(this);
        mRecordPlayer.setOnPlayInfoListener(this);
        mRecordPlayer.setOnPlayStateListener(this);
        mRecordPlayer.setOnViewSimpleGestureListener(this);
        mRecordPlayer.setVideoBufferEndListener(this);
        mRecordPlayer.setPlayEndListener(this);
        mRecordPlayer.setMediaSaveListener(this);
    }

    private void searchFile(int streamType) {

        // The loading dialog shown here is dismissed in searchResult or searchError.
        getLoadingDlg().show(FunSDK.TS("Searching"));

        mYear = mCalender.get(Calendar.YEAR);
        mMonth = mCalender.get(Calendar.MONTH);
        mDay = mCalender.get(Calendar.DATE);

        mHour = mCalender.get(Calendar.HOUR);
        mMinute = mCalender.get(Calendar.MINUTE);
        mSecond = mCalender.get(Calendar.SECOND);

        // Only year, 1-based month and day go to the search, so a search always covers the whole
        // day in mCalender.
        int[] time = new int[]{mYear, mMonth + 1, mDay};
        mRecordPlayer.searchFileByTime(time);
    }

    /**
     * 搜索当天的录像文件，录像类型参数未使用
     */
    private void searchFileByType(int streamType, int... recordType) {
        // Runs the same date search as searchFile, using whatever date the caller has just written
        // into mCalender.
        getLoadingDlg().show(FunSDK.TS("Searching"));
        mYear = mCalender.get(Calendar.YEAR);
        mMonth = mCalender.get(Calendar.MONTH);
        mDay = mCalender.get(Calendar.DATE);

        mHour = mCalender.get(Calendar.HOUR);
        mMinute = mCalender.get(Calendar.MINUTE);
        mSecond = mCalender.get(Calendar.SECOND);

        int[] time = new int[]{mYear, mMonth + 1, mDay};
        mRecordPlayer.searchFileByTime(time);
    }

    @Override
    public void OnClicked(int viewId) {
        switch (viewId) {
            case R.id.show_notice_message:
                // Shares mSharePath according to the last saved media type: picture for flag 1,
                // video for flag 2.
                if (flag == 1) {
                    ShareToPlatform.getInstance(this).sharePicture(mSharePath);
                }
                if (flag == 2) {
                    ShareToPlatform.getInstance(this).shareVideo(mSharePath);
                }
                break;

            case R.id.playback_montage:
            case R.id.playback_montage_scr:
                montage();
                break;

            case R.id.remoteplay_interval_iv:
                // The icon shown is the interval a click switches to. From hours it goes to
                // MIN_UNIT and shows the minute icon; the next click goes back to HRS_UNIT.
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

    /**
     * 录像搜索结果
     **/
    @Override
    public void searchResult(Object bytes) {
        // Both views are cleared before the new result is applied, so an earlier day's data never
        // mixes with the new one.
        mTimeFragment.clearData();
        mFileFragment.onClearData();
        // A null result means no recording for the day. The player is destroyed, the VR switches
        // are hidden, and the timeline and file list show empty states before the dialog closes.
        if (bytes == null) {//没有录像文件
            mSwitchFishEyeView.hidden180VR();
            mSwitchFishEyeView.hidden360VR();
            mRecordPlayer.destroy();
            mTimeFragment.setShow(true);
            mTimeFragment.setData(mCalender, mTimeFragment.getmModel().getDataNoRecord());
            mTimeFragment.resetTime();

            mFileFragment.onClearData();
            mFileFragment.setShow(true);
            mFileFragment.noRecordFile();
            MyToast.makeTextLong(this, FunSDK.TS("Video_Not_Found"), true);
            getLoadingDlg().dismiss();
            return;
        }

        // 按照时间轴方式显示
        mTimeFragment.setData(mCalender, (char[][]) bytes);
        mTimeFragment.setShow(true);

        CloudMediaFilesBean bean = mRecordPlayer.getCloudMediaFiles();

        mFileFragment.setData(bean.cloudMediaInfoToH264FileData());
        mFileFragment.setShow(true);
        if (SPUtil.getInstance(this).isFirstTimeUsePlayBack()) {
            showFistUseHover();
        }
        mSwitchFishEyeView.setFishShow(mDevId);
        getLoadingDlg().dismiss();
        // A start time from the intent is turned into a day offset from mCalender's hour, minute
        // and second, and is used only on this first result.
        if (mHasInitTimes) {
            mHasInitTimes = false;
            int ltime = (int) TimeUtils.getLongTimes(mCalender.get(Calendar.HOUR_OF_DAY), mCalender.get(Calendar.MINUTE), mCalender.get(Calendar.SECOND));
            seekToTime(ltime);
        }
    }

    @Override
    public void searchExInfo(String exStr) {
        if (mFileFragment != null) {
            mFileFragment.searchExInfo(exStr);
        }
    }

    private void showFistUseHover() {
        PlayBackGuideHover hover = new PlayBackGuideHover(this, getToolBarLoc());
        hover.showHover();
    }

    @Override
    public void searchError(Message msg, MsgContent msgContent) {
        getLoadingDlg().dismiss();
        ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
    }

    /**
     * 继续播放
     */
    public void resumePlayBack() {
        mRecordPlayer.videoResume(0);
    }

    /**
     * Takes midnight of the date in mCalender through FunSDK.ToTimeType and adds the offset. The
     * player gets both the offset and the absolute value: an offset of 3600 goes out as midnight
     * plus 3600.
     */
    private void seekToTime(int times) {
        mTimeFragment.setScroll(true);
        int[] time = new int[]{mCalender.get(Calendar.YEAR),
                mCalender.get(Calendar.MONTH) + 1, mCalender.get(Calendar.DAY_OF_MONTH), 0, 0, 0};
        int atime = FunSDK.ToTimeType(time);
        atime += times;
        mRecordPlayer.seekToTime(times, atime);
        // 清空秒数
        mTimeFragment.setSecond(0);
    }

    /**
     * @param times 跳转到某个时间
     */
    @Override
    public void onSeekToTime(Class<?> cls, int times) {
        seekToTime(times);
        // A seek from the file list resets the per-file seek bar and moves the timeline; a seek
        // from the timeline moves the file list.
        if (cls == mFileFragment.getClass()) {
            mPlayBackSb.setProgress(0);
            mTimeFragment.updateTime(times);
        } else {
            mFileFragment.onUpdateTime(times);
        }
    }

    @Override
    public boolean isSeekToLastPlay() {
        if (this.mIsSeekToLastPlay) {
            this.mIsSeekToLastPlay = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean isSeekToFirstPlay() {
        return mIsSeekToFirstPlay;
    }

    @Override
    public void onLive(boolean isLive) {
    }

    @Override
    public boolean isSortFileShow() {
        return true;
    }

    /**
     * Any speed other than 0 counts as fast or slow playback.
     */
    @Override
    public boolean isUnNormalPlay() {
        return mRecordPlayer.getPlaySpeed() != 0;
    }

    @Override
    public void onPlayInfo(String[] streamType, String[] times) {
        // Play-info updates are applied only while the timeline is in scroll mode, which
        // seekToTime switches on.
        if (mTimeFragment.isScroll()) {
            if (times.length >= 3) {
                mTimeFragment.updateTime(times);
                mFileFragment.onUpdateTime(times);

                H264_DVR_FILE_DATA dat = mFileFragment.getCurPlayFileData();
                if (dat != null) {
                    // Only the first two characters of the seconds field are used. Progress is the
                    // percentage of the current file already played: with start 3600, end 4200 and
                    // current 3900, it gives (300 * 100) / 600 = 50.
                    this.mCutPlayTimes = (int) TimeUtils.getLongTimes(times[0], times[1], times[2].substring(0, 2));
                    long _stime = dat.getLongStartTime();
                    long _etime = dat.getLongEndTime();
                    // An empty or reversed file span would divide by zero or give negative
                    // progress, so the seek bar is then left as it is.
                    if (_etime > _stime) {
                        int progress = (int) ((this.mCutPlayTimes - _stime) * 100 / (_etime - _stime));
                        mPlayBackSb.setProgress(progress);
                    }
                }
            }
        }
    }

    @Override
    public boolean onButtonClick(ButtonCheck v, boolean isChecked) {
        // Only the audio and select buttons return true; every other case returns false.
        boolean click_ret = false;
        switch (v.getId()) {
            case R.id.playback_takephoto:
            case R.id.playback_takephoto_scr:
                // The loading dialog stays up until onMediaSave reports the capture result.
                LoadingDialog.getInstance(CloudPlayBackActivity.this).show();
                mRecordPlayer.capture(0, MyApplication.PATH_PHOTO);
                break;
            case R.id.playback_stop:
            case R.id.playback_stop_scr:
                mRecordPlayer.pause(0);
                break;
            case R.id.playback_voice:
            case R.id.playback_voice_scr:
                // Flips the stored flag, then toggles the player's voice from its own current
                // state.
                isAudio = (isAudio == 1) ? 0 : 1;
                changeAudio();
                click_ret = true;
                break;
            case R.id.playback_scr:
            case R.id.playback_scr_scr:
                fullScreen();
                break;
            case R.id.edit_share:
                Toast.makeText(this, FunSDK.TS("NO_Support_Share"), Toast.LENGTH_LONG).show();
                break;
            case R.id.edit_cancle:// 取消编辑状态
                // Cancelling edit mode toggles the bottom menu back (which also pauses video),
                // leaves the fragment's edit mode, clears the selection and resets the select
                // button to 0.
                showFileMenu();
                mFileFragment.changeMode();
                mFileFragment.selectedAllFile(false);
                ((ButtonCheck) findViewById(R.id.edit_select)).setBtnValue(0);
                break;
            case R.id.edit_select:
                // A select-button value of 0 selects all files; any other value deselects them.
                mFileFragment.selectedAllFile(((ButtonCheck) findViewById(R.id.edit_select)).getBtnValue() == 0);
                click_ret = true;
                break;
            case R.id.edit_download:// 下载文件
                // The chosen files are handed to the fragment for download before the download
                // task screen opens.
                mFileFragment.downloadFiles();
                Intent intent = new Intent(this, DownloadTaskActivity.class);
                startActivity(intent);
                break;
        }
        return click_ret;
    }

    private void changeAudio() {
        if (mRecordPlayer.isVoice(0)) {
            mRecordPlayer.closeVoice(0);
        } else {
            mRecordPlayer.openVoice(0);
        }
    }

    private void montage() {
        if (mRecordPlayer.isRecord(0)) {
            // Recording is stopped only once at least one ring reports 4 or more; while both are
            // below 4, a toast is shown and recording continues.
            if (mBcMontage.getCutTimes() < 4 && mBcMontageScr.getCutTimes() < 4) {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
                return;
            }
            // A non-null path means the clip was saved. The rings stop and flag 2 makes the banner
            // share the video; the notice appears only for .mp4 paths.
            mSharePath = mRecordPlayer.stopRecord(0);
            if (mSharePath != null) {
                if (mSharePath.endsWith(".mp4")) {
                    showOperateMsg("montage_notice");
                }
                mBcMontage.onStop();
                mBcMontageScr.onStop();
                flag = 2;
            }
        } else {
            // The rings start only when the player confirms that recording began.
            if (mRecordPlayer.startRecord(0, MyApplication.PATH_VIDEO)) {
                mBcMontage.onStart();
                mBcMontageScr.onStart();
            }
        }
    }

    private void fullScreen() {
        // Forces the opposite orientation, then returns control to the sensor after 3 seconds so
        // that turning the device can change the mode again.
        setRequestedOrientation((isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }, 3000);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Layout changes follow the new orientation rather than the button, so both rotating the
        // device and fullScreen end up here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            quitFullScreen();
        }
        super.onConfigurationChanged(newConfig);
    }

    private void setFullScreen() {
        // The full-screen control bar joins the auto-hide group and takes the current audio state.
        mViewHideManager.addView(mFullLayout);
        mViewHideManager.show();
        mBcAudioScr.setBtnValue(isAudio);

        mWndLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mWndLP.width = ViewGroup.LayoutParams.MATCH_PARENT;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        isFullScreen = true;

        FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL);
        mSwitchFishEyeView.setLayoutParams(fullScreenParams);
    }

    private void quitFullScreen() {

        // Hides the group while the full-screen bar still belongs to it, drops the bar from the
        // group, and shows the remaining views again.
        mViewHideManager.hide();
        mViewHideManager.removeView(mFullLayout);
        mViewHideManager.show();
        mBcAudio.setBtnValue(this.isAudio);

        // Restores the portrait window size: full screen width and a height of width / 1.3333334.
        mWndLP.height = (int) (mScreenWidth / 1.3333334F);
        mWndLP.width = mScreenWidth;

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // FLAG_FULLSCREEN is removed by editing the attribute flags directly, and no-limits layout
        // is cleared too.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        isFullScreen = false;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.BOTTOM);
        mSwitchFishEyeView.setLayoutParams(params);

    }

    private void showOperateMsg(String opMsg) {
        mNoticeMessage.setText(FunSDK.TS(opMsg));
        // Both branches make the banner visible; it is hidden again 3 seconds later.
        mNoticeMessage.setVisibility((mNoticeMessage.getVisibility() == View.GONE) ? View.VISIBLE : View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNoticeMessage.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * 显示编辑文件菜单
     **/
    public void showFileMenu() {
        // Toggles the bottom edit menu between visible and gone, and pauses video in either case.
        findViewById(R.id.playback_bottom_menu).setVisibility(
                findViewById(R.id.playback_bottom_menu).getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        mRecordPlayer.videoPause(0);
    }

    public void showFileMenu(boolean isShow) {
        SetViewVisibility(R.id.playback_bottom_menu, isShow ? View.VISIBLE : View.GONE);
        mRecordPlayer.videoPause(0);
    }

    @Override
    public void onState(int type, int channelNo, int state) {
        // Play state 0 marks the stop buttons as 0 and shows whichever VR switch matches the
        // stream's fish-eye type; any other state marks them 1 and stops the recording rings.
        if (mRecordPlayer.getPlayState(channelNo) == 0) {
            mBcStop.setBtnValue(0);
            mBcStopScr.setBtnValue(0);
            if (mRecordPlayer.isFishSW360(channelNo)) {
                mSwitchFishEyeView.show360VR();
            } else if (mRecordPlayer.isFishSW180(channelNo)) {
                mSwitchFishEyeView.show180VR();
            }
        } else {
            mBcStop.setBtnValue(1);
            mBcStopScr.setBtnValue(1);
            mBcMontage.onStop();
            mBcMontageScr.onStop();
            // Speed and its label are reset unless channel 0 is in state 1, so state 1 keeps the
            // chosen speed.
            if (mRecordPlayer.getPlayState(0) != 1) {
                mRecordPlayer.setPlaySpeed(0);
                mChangePlaySpeedTv.setVisibility(View.GONE);
            }
        }
    }

    public void showCalendarDlg() {
        CalendarDlg dialog = new CalendarDlg(this, mCalender, "h264", 1, 0);
        dialog.setOnCalendarListener(this);
        dialog.onShow();
        // Stores whether channel 0 was in state 0 before the dialog pauses it.
        isPlaying = mRecordPlayer.getPlayState(0) == 0;
        mRecordPlayer.videoPause(0);
    }

    public boolean isPlaying;

    @Override
    public void onDate(int mediaType, Date date) {
        mRecordPlayer.stop(0);
        // Date.getYear counts from 1900, and its months start at 0 like Calendar's, so only the
        // year needs adjusting.
        mCalender.set(date.getYear() + 1900, date.getMonth(), date.getDate());
        // The search type follows the record boxes; with neither box checked, no new search starts
        // even though the player was stopped.
        if (mRecordAlarm.isChecked() && mRecordRegular.isChecked()) {
            searchFileByType(0, 67108863);
        } else if (mRecordAlarm.isChecked()) {
            searchFileByType(0, 0, 12, 8, 18);
        } else if (mRecordRegular.isChecked()) {
            searchFileByType(0, 17, 7);
        }
        // Set after a date change so the player is told to start from the first file of the new
        // day.
        mIsSeekToFirstPlay = true;
    }

    @Override
    public boolean onSingleTapUp(View v, MotionEvent event) {
        return false;
    }

    @Override
    public void onLongPress(View v, MotionEvent event) {

    }

    @Override
    public boolean onDown(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTap(View v, MotionEvent event) {
        mSwitchFishEyeView.touchOutSideHidden();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(View v, MotionEvent event) {
        // A confirmed single tap toggles the auto-hidden controls and closes the fish-eye panel.
        if (mViewHideManager.isVisible()) {
            mViewHideManager.hide();
        } else {
            mViewHideManager.show();
        }
        mSwitchFishEyeView.touchOutSideHidden();
        return false;
    }

    @Override
    public boolean onFling(View v, MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(View v, MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onPlayEnd() {
        // The first end event records its time and restarts playback. Further events within 60
        // seconds are ignored; one arriving after that clears the timestamp and restarts again.
        // With events at 0 s, 30 s and 70 s, the first and third restart.
        if (playEndTimeDelayPlay == -1) {
            playEndTimeDelayPlay = System.currentTimeMillis();
        } else {
            if ((System.currentTimeMillis() - playEndTimeDelayPlay) < (long) (1000 * 60)) {
                return;
            } else {
                playEndTimeDelayPlay = -1;
            }
        }
        Toast.makeText(this, FunSDK.TS("Play_completed_restart"), Toast.LENGTH_SHORT).show();
        mSwitchFishEyeView.hidden360VR();
        mSwitchFishEyeView.hidden180VR();
        mBcAudio.setBtnValue(0);
        mBcAudioScr.setBtnValue(0);
        // The player is destroyed, audio buttons reset to 0, and after 1 second playback seeks to
        // offset 0, the start of the day.
        mRecordPlayer.destroy();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seekToTime(0);
            }
        }, 1000);
    }

    @Override
    public void videoBufferEnd(MsgContent ex) {
        Log.i(TAG, "videoBufferEnd");
        // Buffering is done and video is showing, so the stop buttons and VR switch match the
        // playing state.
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
            H264_DVR_FILE_DATA dat = mFileFragment.getCurPlayFileData();
            if (dat != null) {
                // Maps progress over the current file's span: with progress 50 over a 600 span,
                // times is 300, and the bubble shows the start time plus 300.
                int times = (int) (progress * (dat.getLongEndTime() - dat.getLongStartTime())) / 100;
                ((BubbleSeekBar) seekBar).moveIndicator(TimeUtils.formatTimes((int) dat.getLongStartTime() + times));
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.playback_progress_sb) {
            H264_DVR_FILE_DATA dat = mFileFragment.getCurPlayFileData();
            if (dat != null) {
                long playTimes = (dat.getLongEndTime() - dat.getLongStartTime());
                // Converts the stored progress into a day offset and seeks there; with progress
                // 25, start 3600 and end 4000, the offset is 3700.
                int times = (int) (mFileSeekProgress * playTimes / 100 + dat.getLongStartTime());
                seekToTime(times);
            }
            // Auto-hide is turned off in onStartTrackingTouch while dragging and is turned back on
            // here.
            mViewHideManager.setAutoHide(true);
            mViewHideManager.show();
            ((BubbleSeekBar) seekBar).hideIndicator();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.playback_progress_sb) {
            ((BubbleSeekBar) seekBar).showIndicator(0);
            mViewHideManager.setAutoHide(false);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.record_regular) {
            // The search changes only when the other box stays checked: both checked gives the
            // combined type, and one unchecked leaves only the other's type.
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
        // On touch down, if only one record box is checked and the user touches that box, a toast
        // is shown and the event is consumed, so at least one box stays checked. Touching an
        // unchecked box breaks out of the inner switch and falls through to default, which returns
        // false so the check proceeds.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                switch (v.getId()) {
                    case R.id.record_regular:
                        if (mRecordRegular.isChecked() & mRecordAlarm.isChecked()) {
                            return false;
                        }
                        if (mRecordRegular.isChecked()) {
                            Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        break;

                    case R.id.record_alarm:
                        if (mRecordRegular.isChecked() & mRecordAlarm.isChecked()) {
                            return false;
                        }
                        if (mRecordAlarm.isChecked()) {
                            Toast.makeText(this, FunSDK.TS("Cancel_Tip"), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        break;
                }
            }
            default:
                return false;
        }
    }

    @Override
    public void onSpeedPlay(int speedPlay) {
        // Slow (2) steps through -1 and -2, and fast (1) steps through 1 and 2, each wrapping back
        // to the first step. The label shows speed * 2: from 0, fast gives 2x, again 4x, then 2x;
        // from 0, slow gives -2x, then -4x.
        int speed = mRecordPlayer.getPlaySpeed();
        if (speedPlay == 0) {
            speed = 0;
            mChangePlaySpeedTv.setVisibility(View.GONE);

        } else if (speedPlay == 2) {
            speed = (speed < 0 && speed > -2) ? speed - 1 : -1;
            mChangePlaySpeedTv.setVisibility(View.VISIBLE);
            mChangePlaySpeedTv.setText(FunSDK.TS("speed_slow_play") + speed * 2 + "x");
        } else if (speedPlay == 1) {
            speed = speed > 0 && speed < 2 ? speed + 1 : 1;
            mChangePlaySpeedTv.setVisibility(View.VISIBLE);
            mChangePlaySpeedTv.setText(FunSDK.TS("speed_fast_play") + speed * 2 + "x");
        }
        mRecordPlayer.setPlaySpeed(speed);
    }

    @Override
    public void onMediaSave(int requestId, String msg, int currentTime) {
        LoadingDialog.getInstance(this).dismiss();
        mSharePath = msg;
        // The snapshot notice and flag 1 are set only for a non-empty path with a request id of 0
        // or more; the loading dialog closes in every case.
        if (StringUtils.isNotEmpty(mSharePath) && requestId >= 0) {
            showOperateMsg("snapshot_notice");
            flag = 1;
        }
    }
}
