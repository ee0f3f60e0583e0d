/*
 * Plays a local recording or image file chosen by path, with one player window, a time seek bar
 * and a play/pause button. The paths arrive as the "filePaths" string array in the launching
 * intent, and the first path drives the title, the seek bar and every progress calculation.
 * Players are built in MyOnCreate, started in onResume, stopped in onStop and destroyed in
 * onDestroy. They report back through onState, which sets the bar range and button, and
 * onPlayInfo, which moves the bar; a user drag sets mIsSeek so playback reports do not move the
 * bar until the seek is issued.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.utils.TimeUtils;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.manager.AutoHideManager;
import com.sydevia.media.video.LocalVideoPlayer;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.xinterface.OnPlayInfoListener;
import com.sydevia.xinterface.OnPlayStateListener;

import java.util.Date;

public class LocalVideoActivity extends BaseActivity implements MultiWinLayout.OnMultiWndListener, OnPlayInfoListener, OnPlayStateListener, SeekBar.OnSeekBarChangeListener, ButtonCheck.OnButtonClickListener {

    /**
     * Number of player windows; initPlayer reads one path per window, so filePaths must hold at
     * least this many entries.
     */
    private static final int DEFAULT_WND_COUNT = 1;

    private LocalVideoPlayer[] mLocalVideoPlayers;
    private XTitleBar mTitleBar;
    private MultiWinLayout mSurface;
    private int mWndCount = DEFAULT_WND_COUNT;
    private AutoHideManager mViewHideManager;
    private RelativeLayout.LayoutParams mWndLP;
    private FrameLayout mWndLayout;
    private SeekBar mTimeSB;
    private ButtonCheck mPlayBtn;
    private String[] mFilePaths;

    /**
     * True from the first user-driven progress change until the drag ends; while set, onPlayInfo
     * leaves the bar and left label alone.
     */
    private boolean mIsSeek;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_lcoal_video);

        // Must be present and non-empty, since initView and initPlayer read entries from it
        // directly.
        mFilePaths = getIntent().getStringArrayExtra("filePaths");

        initView();
        initPlayer();
    }

    private void initView() {
        mViewHideManager = new AutoHideManager();

        mTitleBar = (XTitleBar) findViewById(R.id.local_video_title);
        mTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftclick() {
                finish();
            }
        });

        // The title shows the last path segment, e.g. "/a/b/clip.mp4" gives "clip.mp4".
        String[] strs = mFilePaths[0].split("/");
        if (strs != null) {
            mTitleBar.setLeftTitleText(strs[strs.length - 1]);
        }
        mViewHideManager.addView(mTitleBar);

        // The bottom bar joins the auto-hide group when decode parameters exist and the path is
        // not a .jpg, or when the path ends in .fvideo, because && binds tighter than ||.
        if (FunSDK.MediaGetDecParam(mFilePaths[0]) != null && !mFilePaths[0].endsWith(".jpg") || mFilePaths[0].endsWith(".fvideo")) {
            mViewHideManager.addView(findViewById(R.id.local_video_bottom_sb));
        }

        mSurface = (MultiWinLayout) findViewById(R.id.mywndviews);
        mSurface.setViewCount(DEFAULT_WND_COUNT);
        mWndLayout = (FrameLayout) findViewById(R.id.layout_wnd);
        mWndLayout.setOnClickListener(this);
        mWndLP = (RelativeLayout.LayoutParams) mWndLayout.getLayoutParams();
        // Makes the video area as tall as the screen is wide, giving a square window.
        mWndLP.height = mScreenWidth;

        mTimeSB = (SeekBar) findViewById(R.id.bottom_seekbar);
        mTimeSB.setOnSeekBarChangeListener(this);
        mPlayBtn = (ButtonCheck) findViewById(com.ui.libs.R.id.play_iv);
        mPlayBtn.setOnButtonClick(this);

        mViewHideManager.show();
    }

    private void initPlayer() {
        mLocalVideoPlayers = new LocalVideoPlayer[mWndCount];
        for (int i = 0; i < mWndCount; i++) {
            // Player i plays path i, so the window count bounds how many paths are used.
            mLocalVideoPlayers[i] = new LocalVideoPlayer(this, 1, mFilePaths[i]);
            mLocalVideoPlayers[i].setOnPlayInfoListener(this);
            mLocalVideoPlayers[i].setOnPlayStateListener(this);
        }
        mSurface.bindingPlayer(mLocalVideoPlayers);
        mSurface.setOnMultiWndListener(this);
    }

    /**
     * exceptPlayerId names one channel to leave untouched; callers pass -1, which matches no
     * index, so every channel is started.
     */
    private void startPlayers(int exceptPlayerId) {
        if (mWndCount <= 0 || mLocalVideoPlayers == null)
            return;

        for (int channelId = 0; channelId < mWndCount; channelId++) {
            if (exceptPlayerId != channelId) {
                mLocalVideoPlayers[channelId].start();
                mLocalVideoPlayers[channelId].openVoice(0);
            }
            mLocalVideoPlayers[channelId].openVoice(0);
        }
    }

    private void pausePlayers(int exceptPlayerId) {
        if (mWndCount <= 0 || mLocalVideoPlayers == null)
            return;

        for (int channelId = 0; channelId < mWndCount; channelId++) {
            if (exceptPlayerId != channelId) {
                mLocalVideoPlayers[channelId].pause();
            }
        }
    }

    private void stopPlayers(int exceptPlayerId) {
        if (mWndCount <= 0 || mLocalVideoPlayers == null)
            return;

        for (int channelId = 0; channelId < mWndCount; channelId++) {
            if (exceptPlayerId != channelId) {
                mLocalVideoPlayers[channelId].stop();
                mLocalVideoPlayers[channelId].closeVoice(0);
            }
            mLocalVideoPlayers[channelId].closeVoice(0);
        }
    }

    /**
     * Nulling the array makes the start, pause and stop helpers return early afterwards.
     */
    private void destroyPlayers() {
        if (mLocalVideoPlayers != null) {
            for (LocalVideoPlayer p : mLocalVideoPlayers) {
                p.destroy();
            }
            mLocalVideoPlayers = null;
        }
    }

    @Override
    protected void onResume() {
        // Calls start on every player each time the screen resumes, before super.onResume.
        startPlayers(-1);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Players are stopped when the screen is hidden, and onResume starts them again.
        stopPlayers(-1);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        destroyPlayers();
        super.onDestroy();
    }

    @Override
    public void OnClicked(int id) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onSingleWnd(int id, boolean isSingleWnd) {
    }

    @Override
    public boolean onSelectedWnd(int id, boolean selected) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(View view, MotionEvent motionEvent) {
        // A single tap toggles the title and bottom bar between shown and hidden.
        if (mViewHideManager.isVisible()) {
            mViewHideManager.hide();
        } else {
            mViewHideManager.show();
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(View view, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onLongPress(View view, MotionEvent motionEvent) {
    }

    @Override
    public void onPlayInfo(String[] days, String[] times) {
        if (!mIsSeek) {
            int year = Integer.parseInt(days[0]);
            int month = Integer.parseInt(days[1]);
            int day = Integer.parseInt(days[2]);

            int hour = Integer.parseInt(times[0]);
            int minute = Integer.parseInt(times[1]);
            // Only the first two characters of the seconds field are used, dropping anything after
            // them.
            int second = Integer.parseInt(times[2].substring(0, 2));

            // Date's deprecated constructor takes years since 1900 and a zero-based month, hence
            // the offsets; it uses the default time zone.
            Date date = new Date(year - 1900, month - 1, day, hour, minute, second);
            // Elapsed seconds are the wall-clock play time minus the player's start time; e.g. a
            // start at 10:00:00 and a report of 10:01:05 give 65, which becomes both the bar
            // position and the left label.
            int seekTime = (int) (date.getTime() / 1000 - mLocalVideoPlayers[0].getStartTime());

            ((TextView) findViewById(R.id.seekbar_left_tv)).setText(TimeUtils.formatTimes(seekTime));
            mTimeSB.setProgress(seekTime);
        }
    }

    @Override
    public void onState(int mediaType, int chn, int state) {
        // Play state 0 sets the bar range to total time minus one, e.g. a total of 120 gives 0 to
        // 119, and puts the button in value 1.
        if (mLocalVideoPlayers[0].getPlayState(chn) == 0) {
            mTimeSB.setMax(mLocalVideoPlayers[0].getTotalTimes() - 1);
            ((TextView) findViewById(R.id.seekbar_right_tv)).setText(TimeUtils.formatTimes(mLocalVideoPlayers[0].getTotalTimes() - 1));
            mPlayBtn.setBtnValue(1);
        } else if (mLocalVideoPlayers[0].getPlayState(chn) == 4) {
            // State 4 shows the completion toast only for .fvideo files.
            if (mFilePaths[0].endsWith(".fvideo"))
                Toast.makeText(this, FunSDK.TS("Play_completed"), Toast.LENGTH_SHORT).show();
        } else if (mLocalVideoPlayers[0].getPlayState(chn) == 1) {
            // State 1 shows the pause toast and sets the button to value 0, which onButtonClick
            // treats as a request to start.
            Toast.makeText(this, FunSDK.TS("Play_Pause"), Toast.LENGTH_SHORT).show();
            mPlayBtn.setBtnValue(0);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags change mIsSeek; progress set by onPlayInfo arrives with fromUser false.
        if (fromUser) {
            mIsSeek = true;
            ((TextView) findViewById(R.id.seekbar_left_tv)).setText(TimeUtils.formatTimes(progress));
        }
        super.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Auto-hide is off while the thumb is held, so the bar cannot vanish mid-drag.
        mViewHideManager.setAutoHide(false);
        super.onStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mIsSeek) {
            // The seek is issued once, on release, with the bar's value in seconds from the file
            // start; voice is then reopened.
            mLocalVideoPlayers[0].seekToTime(seekBar.getProgress());
            mIsSeek = false;
            mLocalVideoPlayers[0].openVoice(0);
        }
        mViewHideManager.setAutoHide(true);
        mViewHideManager.show();
        super.onStopTrackingTouch(seekBar);
    }

    @Override
    public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
        if (bc.getId() == com.ui.libs.R.id.play_iv) {
            // Button value 0 means start and any other value means pause; onState keeps the value
            // in step with the player.
            if (mPlayBtn.getBtnValue() == 0) {
                mLocalVideoPlayers[0].start();
            } else {
                mLocalVideoPlayers[0].pause();
            }
        }
        return false;
    }
}
