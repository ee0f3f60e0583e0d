// Stand-in for the vendor's player window library: a ViewGroup of video windows laid out in a grid, passing taps and gestures on.
package com.ui.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds wndCount PlayVideoWnd windows. SetWndType(n) shows n windows per page in a square-ish
 * grid (1 = one window fills the control). A single tap selects a window; a double tap shows
 * that window alone, or the whole page again (unless double clicks are disabled, or the window's
 * renderer takes double taps itself); a horizontal fling turns the page when not all windows
 * fit. Gestures go to the OnViewSimpleGestureListener with the view holding this control (the
 * host's window frame, so the host tells windows apart by that view's id), or this control when
 * it has no parent.
 */
public class VideoWndCtrl extends ViewGroup {

    public interface OnViewSimpleGestureListener {
        boolean onSingleTapUp(View view, MotionEvent e);

        void onLongPress(View view, MotionEvent e);

        boolean onDown(View view, MotionEvent e);

        boolean onDoubleTap(View view, MotionEvent e);

        boolean onDoubleTapEvent(View view, MotionEvent e);

        boolean onSingleTapConfirmed(View view, MotionEvent e);

        boolean onFling(View view, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        boolean onScroll(View view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    }

    private final PlayVideoWnd[] mWnds;
    private final IClickVideoWindow mClickLs;
    private OnViewSimpleGestureListener mGestureLs;
    private int mSelected;
    /** Windows shown per page, and the first window shown. */
    private int mWndType;
    private int mStart;
    private int mTypeBeforeMax;
    private boolean mDisableDoubleClick;

    /**
     * errLs would hear of decoder failures in a window; these windows only hold the view the SDK
     * renders into and decode nothing, so no failure is raised.
     */
    public VideoWndCtrl(Context context, int wndCount, IClickVideoWindow clickLs, PlayVideoWnd.OnPlayerErrorListener errLs) {
        super(context);
        mClickLs = clickLs;
        mWnds = new PlayVideoWnd[Math.max(1, wndCount)];
        for (int i = 0; i < mWnds.length; i++) {
            mWnds[i] = new PlayVideoWnd(context, this, i);
            addView(mWnds[i]);
        }
        mWndType = mTypeBeforeMax = mWnds.length;
    }

    private PlayVideoWnd wnd(int i) {
        return i >= 0 && i < mWnds.length ? mWnds[i] : null;
    }

    public PlayVideoWnd getPlayVideoWnd(int i) {
        return wnd(i);
    }

    public void SetObject(int i, PlayerAttribute obj) {
        if (wnd(i) != null) {
            mWnds[i].mObject = obj;
        }
    }

    public PlayerAttribute GetObject(int i) {
        return wnd(i) != null ? mWnds[i].mObject : null;
    }

    public PlayerAttribute GetSelectedObject() {
        return GetObject(mSelected);
    }

    /** Windows whose object has a stream open. */
    public List<Integer> getOpenWndList() {
        List<Integer> list = new ArrayList<>();
        for (PlayVideoWnd w : mWnds) {
            if (w.mObject != null && w.mObject.lPlayHandle != 0) {
                list.add(w.getIndex());
            }
        }
        return list;
    }

    /** The view the SDK renders window i into; null for no such window or after DestorySurfaceView. */
    public SurfaceView GetView(int i) {
        return wnd(i) != null ? mWnds[i].getView() : null;
    }

    /** Window i's view, made the renderer for vidType first if it is not. */
    public SurfaceView GetView(int i, FishEyeVidType vidType) {
        if (wnd(i) == null) {
            return null;
        }
        FishEyeParams params = new FishEyeParams(vidType);
        if (!params.isSurfaceViewMatched(mWnds[i].getView())) {
            mWnds[i].setFishEyeParams(params);
        }
        return mWnds[i].getView();
    }

    public void DestorySurfaceView(int i) {
        if (wnd(i) != null) {
            mWnds[i].destroyView();
        }
    }

    /** A new renderer view for window i; decodeType picks the decoder, which these windows do not have. */
    public void createPlayerView(int i, PlayVideoWnd.OnPlayerErrorListener errLs, int decodeType) {
        if (wnd(i) != null) {
            mWnds[i].createPlayView();
        }
    }

    /** Window i, or every window for -1. */
    public void setFishEyeParams(int i, FishEyeParams params) {
        for (PlayVideoWnd w : mWnds) {
            if (i == -1 || w.getIndex() == i) {
                w.setFishEyeParams(params);
            }
        }
    }

    public void setSelect(int i) {
        if (wnd(i) != null) {
            mSelected = i;
        }
    }

    /** Shows type windows per page, on the page of the selected window. */
    public void SetWndType(int type) {
        mWndType = Math.max(1, Math.min(type, mWnds.length));
        mStart = mSelected / mWndType * mWndType;
        requestLayout();
    }

    public void showView(int i) {
        setWndVisible(i, true);
    }

    public void hideView(int i) {
        setWndVisible(i, false);
    }

    private void setWndVisible(int i, boolean visible) {
        if (wnd(i) != null) {
            mWnds[i].setVisibility(visible ? VISIBLE : GONE);
            mClickLs.OnVisibility(mWnds[i], visible);
        }
    }

    public void setState(int i, int state) {
        if (wnd(i) != null) {
            mWnds[i].setState(state);
        }
    }

    public int getState(int i) {
        return wnd(i) != null ? mWnds[i].mState : 4;
    }

    /** The state of window i's picture; the same state the players set. */
    public int getVSState(int i) {
        return getState(i);
    }

    public void setResume(int i, boolean resume) {
        if (wnd(i) != null) {
            mWnds[i].mResume = resume;
        }
    }

    public boolean getResume(int i) {
        return wnd(i) != null && mWnds[i].mResume;
    }

    public void setChnName(int i, String name) {
        if (wnd(i) != null) {
            mWnds[i].setChnName(name);
        }
    }

    public void setChnTime(int i, String time) {
        if (wnd(i) != null) {
            mWnds[i].setChnTime(time);
        }
    }

    public void setWiFiSignalIco(int i, Drawable icon) {
        if (wnd(i) != null) {
            mWnds[i].setWifiIcon(icon);
        }
    }

    public void setShape(int i, int shape) {
        if (wnd(i) != null) {
            mWnds[i].mShape = shape;
        }
    }

    public int getShape(int i) {
        return wnd(i) != null ? mWnds[i].mShape : 0;
    }

    public void setCameraMount(int i, int mount) {
        if (wnd(i) != null) {
            mWnds[i].setMount(mount);
        }
    }

    public int getCameraMount(int i) {
        return wnd(i) != null ? mWnds[i].mMount : 0;
    }

    public void setDoorBellWallMode(int i, boolean mode) {
        if (wnd(i) != null) {
            mWnds[i].mDoorBellWallMode = mode;
        }
    }

    /** ls: a GLSurfaceView20.OnZoomListener and/or VRSoftGLView.OnVRSoftZoomListener, kept across view changes. */
    public void setOnZoomListener(int i, Object ls) {
        if (wnd(i) != null) {
            mWnds[i].setZoomListener(ls);
        }
    }

    public void setOnViewSimpleGestureListener(OnViewSimpleGestureListener ls) {
        mGestureLs = ls;
    }

    public void setDisableDoubleClick(boolean disable) {
        mDisableDoubleClick = disable;
    }

    /** Sets the size of the whole control; pictures fill their windows again. */
    public void changeVideoSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        }
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
        changeVideoRatio(0);
    }

    /** Fits every picture to width / height = ratio inside its window. */
    public void changeVideoRatio(float ratio) {
        for (PlayVideoWnd w : mWnds) {
            w.setRatio(ratio);
        }
    }

    /** Sizes the control as one of wndCount equal windows of a width x height area, pictures fitted to ratio. */
    public void changeVideoRatio(float ratio, int wndCount, int width, int height) {
        int side = (int) Math.ceil(Math.sqrt(Math.max(1, wndCount)));
        changeVideoSize(width / side, height / side);
        changeVideoRatio(ratio);
    }

    /** Fixes the picture size of the window playing handle. */
    public void setWndSize(int handle, int width, int height) {
        for (PlayVideoWnd w : mWnds) {
            if (w.mObject != null && w.mObject.lPlayHandle == handle) {
                w.setWndSize(width, height);
            }
        }
    }

    /** Fixes the picture size of every window. */
    public void setWndSize(int width, int height) {
        for (PlayVideoWnd w : mWnds) {
            w.setWndSize(width, height);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        int cols = (int) Math.ceil(Math.sqrt(mWndType));
        int rows = (mWndType + cols - 1) / cols;
        for (PlayVideoWnd wnd : mWnds) {
            boolean shown = onPage(wnd.getIndex());
            wnd.measure(MeasureSpec.makeMeasureSpec(shown ? w / cols : 0, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(shown ? h / rows : 0, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cols = (int) Math.ceil(Math.sqrt(mWndType));
        for (PlayVideoWnd wnd : mWnds) {
            if (onPage(wnd.getIndex())) {
                int pos = wnd.getIndex() - mStart;
                int x = pos % cols * wnd.getMeasuredWidth();
                int y = pos / cols * wnd.getMeasuredHeight();
                wnd.layout(x, y, x + wnd.getMeasuredWidth(), y + wnd.getMeasuredHeight());
            } else {
                wnd.layout(0, 0, 0, 0);
            }
        }
    }

    private boolean onPage(int i) {
        return i >= mStart && i < mStart + mWndType;
    }

    void onPlayBtn(View btn, int i) {
        mClickLs.onClickPlayBtn(btn, i);
    }

    private View host() {
        return getParent() instanceof View ? (View) getParent() : this;
    }

    GestureDetector.SimpleOnGestureListener gesturesOf(final PlayVideoWnd wnd) {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return mGestureLs != null && mGestureLs.onDown(host(), e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                setSelect(wnd.getIndex());
                return mGestureLs != null && mGestureLs.onSingleTapUp(host(), e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mClickLs.OnClickWnd(wnd, false);
                return mGestureLs != null && mGestureLs.onSingleTapConfirmed(host(), e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (wnd.viewTakesDoubleTap()) {
                    return true;
                }
                if (!mDisableDoubleClick) {
                    // One window alone, or back to the page it came from.
                    setSelect(wnd.getIndex());
                    if (mWndType > 1) {
                        mTypeBeforeMax = mWndType;
                        SetWndType(1);
                    } else {
                        SetWndType(mTypeBeforeMax);
                    }
                    mClickLs.OnClickWnd(wnd, true);
                }
                return mGestureLs != null && mGestureLs.onDoubleTap(host(), e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return mGestureLs != null && mGestureLs.onDoubleTapEvent(host(), e);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mGestureLs != null) {
                    mGestureLs.onLongPress(host(), e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return mGestureLs != null && mGestureLs.onScroll(host(), e1, e2, distanceX, distanceY);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mWndType < mWnds.length && Math.abs(velocityX) > Math.abs(velocityY)) {
                    // Flinging to the left shows the next page, to the right the one before.
                    int direct = velocityX < 0 ? 1 : -1;
                    int pages = (mWnds.length + mWndType - 1) / mWndType;
                    int page = (mStart / mWndType + direct + pages) % pages;
                    mStart = page * mWndType;
                    setSelect(mStart);
                    requestLayout();
                    mClickLs.OnWndRoll(mStart, direct, mWndType);
                }
                return mGestureLs != null && mGestureLs.onFling(host(), e1, e2, velocityX, velocityY);
            }
        };
    }
}
