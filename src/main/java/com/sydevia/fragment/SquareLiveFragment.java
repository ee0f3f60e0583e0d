/*
 * Plays a live stream for a given id in a SquareMonitorPlayer window above a web page, sized to
 * 16:9 of the screen width. When a fisheye stream is detected, the window turns square and the
 * page is told the new height through its AppVideo JavaScript object. Rotation switches the window
 * between full screen in landscape and the stored height in portrait. The title bar's back button
 * first returns to portrait and only asks the page to go back when already in portrait.
 */
package com.sydevia.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lib.MsgContent;
import com.mobile.base.BaseFragment;
import com.ui.controls.XTitleBar;
import com.ui.media.VideoWndCtrl;
import com.xm.csee.R;
import com.sydevia.media.monitor.SquareMonitorPlayer;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.xinterface.OnPlayStateListener;
import com.sydevia.xinterface.VideoBufferEndListener;

public class SquareLiveFragment extends BaseFragment implements OnPlayStateListener, VideoWndCtrl.OnViewSimpleGestureListener, VideoBufferEndListener {

    private View v;
    private RelativeLayout mVideoLayout;
    private RelativeLayout mVideoView;
    private Activity mActivity;
    private SquareMonitorPlayer mPlayer;
    private SwitchFishEyeView mSwitchFishEyeView;
    private RelativeLayout.LayoutParams mWndLP;
    private String id;
    private WebView mWebView;
    /**
     * Portrait height of the video window; it becomes the screen width once a fisheye stream is
     * found, and a return to portrait restores it.
     */
    private int mVideoHeight;

    /**
     * The system uses this constructor when it recreates the fragment; MyOnCreate then fills
     * mActivity, id and mWebView itself.
     */
    public SquareLiveFragment() {
    }

    /**
     * The id is also kept in the arguments, so a fragment the system recreates with the
     * no-argument constructor can read it back in MyOnCreate.
     */
    public SquareLiveFragment(Activity activity, String id, WebView webView) {
        this.mActivity = activity;
        this.id = id;
        this.mWebView = webView;
        Bundle args = new Bundle();
        args.putString("id", id);
        setArguments(args);
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system: the page is the square's web view in the same activity.
        if (mActivity == null) {
            // Reads back the id the other constructor stored, and finds the page by id webview in
            // the host activity's layout.
            mActivity = getActivity();
            id = getArguments().getString("id");
            mWebView = (WebView) mActivity.findViewById(R.id.webview);
        }
        v = inflater.inflate(R.layout.activity_livevideo_web, container, false);
        mVideoLayout = (RelativeLayout) v.findViewById(R.id.rtsp_videoview);
        mVideoView = (RelativeLayout) v.findViewById(R.id.rl_video);

        // Later code edits this params object in place rather than setting new params.
        mWndLP = (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        // Example: width 1080 gives 1080 / 1.777… = 607 px after truncation.
        mVideoHeight = (int) (mScreenWidth / (16 / 9f));
        mWndLP.height = mVideoHeight;

        // initData must run first, because the switch view is built with mPlayer.
        initData();
        initSWitchFishEeyeLayout();

        XTitleBar bar = (XTitleBar) v.findViewById(R.id.title_layout);
        bar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // In landscape, back only rotates to portrait; one second later the orientation is
                // released to unspecified so the device can rotate again.
                if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        }
                    }, 1000);
                } else {
                    backPressed();
                }
            }
        });
        return v;
    }

    /**
     * Landscape makes the video fill its parent and sets full screen; portrait restores the stored
     * height and screen width and clears full screen and the no-limits layout flag.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWndLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mWndLP.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mWndLP.height = mVideoHeight;
            mWndLP.width = mScreenWidth;

            WindowManager.LayoutParams attr = mActivity.getWindow().getAttributes();
            attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            mActivity.getWindow().setAttributes(attr);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public void backPressed() {
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Asks the page to navigate back through its AppVideo object.
        mWebView.loadUrl("javascript:AppVideo.goBack()");
    }

    private void initData() {
        // The player starts at once for this id; its state and buffer-end callbacks, and gestures
        // on its video view, all come back to this fragment.
        mPlayer = new SquareMonitorPlayer(mActivity, 1, id, mVideoView);
        mPlayer.openVoice(0);
        mPlayer.setOnPlayStateListener(this);
        mPlayer.getmVideo().setOnViewSimpleGestureListener(this);
        mPlayer.setVideoBufferEndListener(this);
        mPlayer.start();
    }

    private void initSWitchFishEeyeLayout() {
        RelativeLayout.LayoutParams mFishEyeViewlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mFishEyeViewlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mFishEyeViewlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        mSwitchFishEyeView = new SwitchFishEyeView(mActivity, mPlayer);
        mSwitchFishEyeView.setLayoutParams(mFishEyeViewlayoutParams);
        mVideoLayout.addView(mSwitchFishEyeView);
    }

    @Override
    public void onState(int nMediaType, int nChn, int nState) {
        // Fisheye mode is checked only when the reporting channel's play state is 0; 360 is tested
        // before 180.
        if (mPlayer.getPlayState(nChn) == 0) {
            boolean isChangeWnd = false;

            if (mPlayer.isFishSW360(nChn)) {
                mSwitchFishEyeView.show360VR();
                isChangeWnd = true;
            } else if (mPlayer.isFishSW180(nChn)) {
                mSwitchFishEyeView.show180VR();
                isChangeWnd = true;
            }

            if (isChangeWnd) {
                // A fisheye view gets a square window, and the page receives the new height in
                // pixels.
                mVideoHeight = mScreenWidth;
                mWndLP.height = mVideoHeight;
                mWebView.loadUrl("javascript:AppVideo.setPlayHeight(" + mVideoHeight + ")");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops channel 0 when the fragment is destroyed.
        mPlayer.stop(0);
    }

    @Override
    public boolean onSingleTapUp(View view, MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(View view, MotionEvent e) {

    }

    @Override
    public boolean onDown(View view, MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(View view, MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(View view, MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(View view, MotionEvent e) {
        // Calls touchOutSideHidden on the fisheye switch view; returning false leaves the tap
        // unconsumed.
        mSwitchFishEyeView.touchOutSideHidden();
        return false;
    }

    @Override
    public boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScroll(View view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Same fisheye check as onState, but fixed to channel 0 and without the play-state test.
     */
    @Override
    public void videoBufferEnd(MsgContent msgContent) {
        boolean isChangeWnd = false;
        if (mPlayer.isFishSW360(0)) {
            mSwitchFishEyeView.show360VR();
            isChangeWnd = true;
        } else if (mPlayer.isFishSW180(0)) {
            mSwitchFishEyeView.show180VR();
            isChangeWnd = true;
        }
        if (isChangeWnd) {
            mVideoHeight = mScreenWidth;
            mWndLP.height = mVideoHeight;
            mWebView.loadUrl("javascript:AppVideo.setPlayHeight(" + mVideoHeight + ")");
        }
    }
}
