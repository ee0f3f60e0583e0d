/*
 * A vertical LinearLayout that builds a square grid of RelativeLayout cells. Each cell hosts the
 * surface of the player whose array index equals the cell id. setViewCount must run before
 * bindingPlayer or getWnd, because both index the grid it creates. The players' gesture callbacks
 * then drive the rest: a single tap selects a cell by swapping frame backgrounds, a double tap
 * toggles between the grid and one enlarged cell, and touches at scale 1 are forwarded to a
 * MonitorPlayer's PTZ control. mSelectedId and mIsSingleWnd are shared state, and
 * OnMultiWndListener is told of each change.
 */
package com.sydevia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.ui.media.VideoWndCtrl;
import com.video.opengl.GLSurfaceView20;
import com.xm.csee.R;
import com.xmgl.vrsoft.VRSoftGLView;
import com.sydevia.media.XMMediaPlayer;
import com.sydevia.media.monitor.MonitorPlayer;
import com.sydevia.utils.DeviceTypeUtil;

import java.lang.reflect.Array;

public class MultiWinLayout extends LinearLayout implements GLSurfaceView20.OnZoomListener,
		VideoWndCtrl.OnViewSimpleGestureListener, VRSoftGLView.OnVRSoftZoomListener {
	/* 单画面标示 */
	private boolean mIsSingleWnd = false;

	/* 选中的窗口id */
	private int mSelectedId = -1;

	/* 画面总数 */
	private int mWndCount;

	/* 画面排列的行列数 */
	private int mRowCount, mColumnCount;

	/* 窗口框 */
	private RelativeLayout[][] mLayouts;
	/* 播放器 */
	private XMMediaPlayer[] mPlayers;

	/* 窗口框背景 */
	private int[] mFrameBgs = new int[2];

	/* 事件监听 */
	private OnMultiWndListener mMultiWndLs;

	public MultiWinLayout(Context context) {
		super(context);
	}

	public MultiWinLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read by position 0 and 1 of the styleable, falling back to the bundled
		// drawables.
		TypedArray params = context.obtainStyledAttributes(attrs, R.styleable.MultiWinLayout);
		mFrameBgs[0] = params.getResourceId(0, R.drawable.wnd_margin_normal);
		mFrameBgs[1] = params.getResourceId(1, R.drawable.wnd_margin_selected);
		params.recycle();
	}

	public MultiWinLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("NewApi")
	public MultiWinLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setViewCount(int count) {
		// 清空原来的窗口框
		destroyWnd();

		mSelectedId = -1;
		mWndCount = count;
		// Decided from the raw count before rounding, so a count of 3 leaves one cell with
		// mIsSingleWnd false.
		mIsSingleWnd = (mWndCount == 1);
		// The count is rounded down to a perfect square: 5 gives 2 × 2 = 4 cells and 9 gives 3 ×
		// 3.
		mRowCount = mColumnCount = (int) Math.sqrt(count);
		mWndCount = mRowCount * mColumnCount;
		int[] dim = { mRowCount, mColumnCount };
		mLayouts = (RelativeLayout[][]) Array.newInstance(RelativeLayout.class, dim);

		this.setOrientation(LinearLayout.VERTICAL);
		// Each row has weight 1 out of mRowCount, and each cell weight 1 out of mColumnCount, so
		// all cells share the space equally.
		this.setWeightSum(mRowCount);

		for (int i = 0; i < mRowCount; ++i) {
			LinearLayout.LayoutParams lpi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout ll = new LinearLayout(getContext());
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setWeightSum(mColumnCount);
			lpi.weight = 1;
			for (int j = 0; j < mColumnCount; ++j) {
				LinearLayout.LayoutParams lpj = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				lpj.weight = 1;
				mLayouts[i][j] = new RelativeLayout(getContext());
				// In a 3 × 3 grid, row 1 column 2 gets id 5; the rest of the class recovers the
				// row as id / mRowCount and the column as id % mColumnCount.
				mLayouts[i][j].setId(i * mRowCount + j);
				if (!mIsSingleWnd)
					mLayouts[i][j].setBackgroundResource(R.drawable.wnd_margin_normal);
				ll.addView(mLayouts[i][j], lpj);
			}
			addView(ll, lpi);
		}
	}

	private void destroyWnd() {
		// Empties each row before removing the rows, so the old cells, and any player surfaces
		// inside them, are detached.
		for (int i = 0; i < getChildCount(); ++i) {
			ViewGroup layout = (ViewGroup) getChildAt(i);
			if (layout == null)
				continue;
			layout.removeAllViews();
		}
		removeAllViews();
	}

	public boolean bindingPlayer(XMMediaPlayer[] players) {
		boolean ret = false;
		if (players != null) {
			ret = true;
			mPlayers = players;
			// Binding stops at the smaller of the cell count and the array length; null entries
			// are skipped, and the array itself is kept as mPlayers.
			for (int i = 0; i < mWndCount && i < players.length; ++i) {
				if (players == null || players[i] == null)
					continue;
				players[i].setSurface(mLayouts[i / mRowCount][i % mColumnCount]);
				players[i].setOnViewSimpleGestureListener(this);
			}
			// Only player 0 gets the zoom listener, and only in single-cell mode with a GL-backed
			// view.
			if (mPlayers[0].getVideo().GetView(0) instanceof GLSurfaceView20
					|| mPlayers[0].getVideo().GetView(0) instanceof VRSoftGLView) {
				if (mIsSingleWnd) {
					mPlayers[0].setOnZoomListener(0, this);
				}
			}
		}

		return ret;
	}

	public RelativeLayout getWnd(int index) {
		// Returns null before setViewCount has run or when index is not below the cell count.
		return ((mLayouts != null && index < mWndCount) ? mLayouts[index / mRowCount][index % mColumnCount] : null);
	}

	public int getSelectedId() {
		// Reports cell 0 while nothing is selected.
		return (mSelectedId < 0 ? 0 : mSelectedId);
	}

	public boolean isSingleWnd() {
		return mIsSingleWnd;
	}

	/* 显示或隐藏除指定窗口外的其他画面 */
	private void setViewVisibility(View v, int visibility) {
		for (int i = 0; i < getChildCount(); ++i) {
			// no is the row that holds v. In a 2 × 2 grid with v's id 3, row 0 is hidden entirely,
			// while in row 1 only cell 2 and its player are hidden.
			int no = v.getId() / mRowCount;
			ViewGroup layout = (ViewGroup) getChildAt(i);
			if (layout == null)
				continue;
			for (int j = 0; j < layout.getChildCount(); ++j) {
				View view = layout.getChildAt(j);
				if (view.getId() == v.getId())
					continue;
				view.setVisibility(visibility);
				if (visibility == View.VISIBLE)
					mPlayers[i * mRowCount + j].showWnd();
				else
					mPlayers[i * mRowCount + j].hideWnd();
			}
			if (i == no)
				continue;
			layout.setVisibility(visibility);
		}
	}

	@Override
	public boolean onSingleTapUp(View view, MotionEvent e) {
		// A single tap changes nothing in single-cell mode or on the cell already selected. The
		// listener hears of the new selection before the old one is cleared.
		if (mSelectedId != view.getId() && !mIsSingleWnd) {
			view.setBackgroundResource(mFrameBgs[1]);
			if (mMultiWndLs != null)
				mMultiWndLs.onSelectedWnd(view.getId(), true);
			if (mSelectedId >= 0) {
				mLayouts[mSelectedId / mRowCount][mSelectedId % mColumnCount].setBackgroundResource(mFrameBgs[0]);
				if (mMultiWndLs != null)
					mMultiWndLs.onSelectedWnd(mSelectedId, false);
			}
			mSelectedId = view.getId();

			if (mPlayers[view.getId()].getVideo().GetView(view.getId()) instanceof GLSurfaceView20
					|| mPlayers[view.getId()].getVideo().GetView(view.getId()) instanceof VRSoftGLView) {
				if (mIsSingleWnd) {
					mPlayers[view.getId()].setOnZoomListener(0, this);
				}
			}
		}
		return false;
	}

	@Override
	public void onLongPress(View view, MotionEvent e) {
		if (mMultiWndLs != null)
			mMultiWndLs.onLongPress(view, e);
	}

	@Override
	public boolean onDown(View view, MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(View view, MotionEvent e) {
		// With more than one cell, a double tap in single-cell mode restores the grid, and the
		// restored cell gets the selected frame. In grid mode it enlarges the tapped cell only
		// when getPlayState(0) returns 0.
		if (mWndCount > 1) {
			if (mIsSingleWnd) {
				mLayouts[view.getId() / mRowCount][view.getId() % mColumnCount]
						.setBackgroundResource(R.drawable.wnd_margin_selected);
				setViewVisibility(view, View.VISIBLE);
				mIsSingleWnd = false;
				if (mMultiWndLs != null)
					mMultiWndLs.onSingleWnd(view.getId(), false);
			} else if (mPlayers[view.getId()].getPlayState(0) == 0) {
				// 仅在正常播放时切换为单画面
				mLayouts[view.getId() / mRowCount][view.getId() % mColumnCount].setBackgroundResource(0);
				setViewVisibility(view, View.GONE);
				mIsSingleWnd = true;
				if (mMultiWndLs != null)
					mMultiWndLs.onSingleWnd(view.getId(), true);
				if (mPlayers[view.getId()].getVideo().GetView(view.getId()) instanceof GLSurfaceView20
						|| mPlayers[view.getId()].getVideo().GetView(view.getId()) instanceof VRSoftGLView) {
					if (mIsSingleWnd) {
						mPlayers[view.getId()].setOnZoomListener(0, this);
					}
				}
			}
		}
		// Called after any toggle and also when no toggle happened, passing this layout rather
		// than the tapped cell.
		if (mMultiWndLs != null)
			mMultiWndLs.onDoubleTap(this, e);
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(View view, MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(View view, MotionEvent e) {
		// Forwarded only in single-cell mode.
		if (mMultiWndLs != null && mIsSingleWnd)
			mMultiWndLs.onSingleTapConfirmed(this, e);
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

	public void setOnMultiWndListener(OnMultiWndListener ls) {
		mMultiWndLs = ls;
	}

	public static interface OnMultiWndListener {
		public boolean onSelectedWnd(int id, boolean isSelected);

		public void onSingleWnd(int id, boolean isSingle);

		public void onLongPress(View view, MotionEvent e);

		public boolean onDoubleTap(View view, MotionEvent e);

		public boolean onSingleTapConfirmed(View view, MotionEvent e);
	}

	@Override
	public void onBoundary(boolean left, boolean right) {
	}

	@Override
	public void onScale(float scale, View view, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Touches are forwarded only at scale 1.0, so pinch-zoomed input never reaches the PTZ.
		// The target is the selected player, or player 0 when nothing is selected.
		if (scale == 1.0) {
			int id = 0;
			if (mSelectedId >= 0) {
				id = mSelectedId;
			}
			if (mPlayers[id] instanceof MonitorPlayer) {
				MonitorPlayer p = (MonitorPlayer) mPlayers[id];
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					p.getPtz().onFingerTouchDown(true, x, y);
					break;

				case MotionEvent.ACTION_UP:
					p.getPtz().onFingerTouchUp(true, x, y);
					break;

				case MotionEvent.ACTION_MOVE:
					boolean IsTurnRound = false;
					// The device checked is DataCenter's strOptDevID, not one taken from the
					// player. IsTurnRound is true for turn-round devices and false for devices
					// with electronic PTZ; any other device ignores moves.
					if (DeviceTypeUtil.IsTurnRoundDevice(DataCenter.Instance().strOptDevID,
							DataCenter.Instance().getSystemInfoBeanMap())) {
						IsTurnRound = true;
					} else if (FunSDK.GetDevAbility(DataCenter.Instance().strOptDevID,
							"OtherFunction/SupportElectronicPTZ") > 0) {
						// 电子云台
						IsTurnRound = false;
					} else {
						// 非云台设备不处理移动
						return;
					}
					p.getPtz().onFingerTouchMove(true, x, y, IsTurnRound);
					break;

				}
			}
		}
	}

	@Override
	public void onTrans(float x, float y) {
	}

	@Override
	public void onVRSoftScale(float scale, View v, MotionEvent e) {
		// VR views share the same PTZ forwarding as GL views.
		onScale(scale, v, e);
	}
}
