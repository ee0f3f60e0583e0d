// Stand-in for the vendor's player window library: one video window (renderer view, play button, labels) of a VideoWndCtrl.
package com.ui.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.video.opengl.GLSurfaceView20;
import com.xm.csee.R;
import com.xmgl.vrsoft.VRSoftGLView;

/**
 * Holds the renderer view the video SDK draws into (GetView), chosen by the window's fisheye
 * parameters. Its tag is its index in the VideoWndCtrl. State (as the players set it): 0 playing,
 * 1 paused (play button shown), 2 buffering, 7 opening and 11 reopening (progress shown),
 * 4 stopped, 6 no free stream, 8 disconnected.
 */
public class PlayVideoWnd extends FrameLayout {

    public interface OnPlayerErrorListener {
        void onPlayerError(PlayVideoWnd wnd, int error);
    }

    private final int mIndex;
    private final GestureDetector mDetector;
    private final ImageButton mPlayBtn;
    private final ProgressBar mProgress;
    private final TextView mName;
    private final TextView mTime;
    private final ImageView mWifi;

    private SurfaceView mView;
    private FishEyeParams mParams = new FishEyeParams(FishEyeVidType.GENERAL_VIDEO);
    PlayerAttribute mObject;
    int mState = 4;
    boolean mResume;
    int mShape;
    int mMount;
    boolean mDoorBellWallMode;
    private Object mZoomLs;
    /** Width / height the picture is fitted to inside the window; 0 = fill the window. */
    private float mRatio;
    /** Fixed picture size; 0 = none. */
    private int mWndWidth, mWndHeight;

    PlayVideoWnd(Context context, VideoWndCtrl ctrl, final int index) {
        super(context);
        mIndex = index;
        setTag(index);
        setBackgroundColor(Color.BLACK);
        mDetector = new GestureDetector(context, ctrl.gesturesOf(this));

        mPlayBtn = new ImageButton(context);
        mPlayBtn.setId(R.id.btnPlay0);
        mPlayBtn.setImageResource(android.R.drawable.ic_media_play);
        mPlayBtn.setBackgroundColor(Color.TRANSPARENT);
        mPlayBtn.setOnClickListener(v -> ctrl.onPlayBtn(v, index));
        mProgress = new ProgressBar(context);
        mName = label(context);
        mTime = label(context);
        mWifi = new ImageView(context);
        addView(mPlayBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(mName, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        addView(mTime, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        addView(mWifi, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setState(4);
        createPlayView();
    }

    private static TextView label(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(8, 4, 8, 4);
        return tv;
    }

    /** Puts a new renderer view, of the kind the fisheye parameters need, in place of the old one. */
    public void createPlayView() {
        destroyView();
        mView = mParams.createView(getContext());
        addView(mView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        applyToView();
    }

    void destroyView() {
        if (mView != null) {
            removeView(mView);
            mView = null;
        }
    }

    SurfaceView getView() {
        return mView;
    }

    /** Keeps the view when it already suits params, otherwise replaces it. */
    void setFishEyeParams(FishEyeParams params) {
        mParams = params;
        if (params.isSurfaceViewMatched(mView)) {
            applyToView();
        } else {
            createPlayView();
        }
    }

    private void applyToView() {
        if (mView instanceof VRSoftGLView) {
            VRSoftGLView vr = (VRSoftGLView) mView;
            vr.setType(mParams.vidType == FishEyeVidType.GENERAL_180VR ? 1 : 0);
            vr.setCameraMount(mMount);
            if (mZoomLs instanceof VRSoftGLView.OnVRSoftZoomListener) {
                vr.setOnVRSoftZoomListener((VRSoftGLView.OnVRSoftZoomListener) mZoomLs);
            }
        } else if (mView instanceof GLSurfaceView20 && mZoomLs instanceof GLSurfaceView20.OnZoomListener) {
            ((GLSurfaceView20) mView).setOnZoomListener((GLSurfaceView20.OnZoomListener) mZoomLs);
        }
    }

    void setZoomListener(Object ls) {
        mZoomLs = ls;
        applyToView();
    }

    void setMount(int mount) {
        mMount = mount;
        applyToView();
    }

    /** Whether the renderer takes double taps itself. */
    boolean viewTakesDoubleTap() {
        return mView instanceof VRSoftGLView && ((VRSoftGLView) mView).isDoubleTap();
    }

    void setState(int state) {
        mState = state;
        mPlayBtn.setVisibility(state == 1 ? VISIBLE : GONE);
        mProgress.setVisibility(state == 2 || state == 7 || state == 11 ? VISIBLE : GONE);
    }

    void setChnName(String name) {
        mName.setText(name);
    }

    void setChnTime(String time) {
        mTime.setText(time);
    }

    void setWifiIcon(Drawable icon) {
        mWifi.setImageDrawable(icon);
    }

    void setRatio(float ratio) {
        mRatio = ratio;
        mWndWidth = mWndHeight = 0;
        requestLayout();
    }

    void setWndSize(int width, int height) {
        mWndWidth = width;
        mWndHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mView != null) {
            // Sizes the picture inside the window before the frame lays it out centred.
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            LayoutParams lp = (LayoutParams) mView.getLayoutParams();
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = LayoutParams.MATCH_PARENT;
            if (mWndWidth > 0 && mWndHeight > 0) {
                lp.width = mWndWidth;
                lp.height = mWndHeight;
            } else if (mRatio > 0 && w > 0 && h > 0) {
                if ((float) w / h > mRatio) {
                    lp.width = (int) (h * mRatio);
                } else {
                    lp.height = (int) (w / mRatio);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Every touch feeds the window's gestures first, then reaches the renderer (zoom) or the play button. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    int getIndex() {
        return mIndex;
    }
}
