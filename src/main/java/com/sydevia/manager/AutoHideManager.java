/*
 * Shows and hides a group of views together and, when auto-hide is on, hides them again 15 seconds
 * after each show. A Timer task on a background thread posts a message to mHandler, which does the
 * hiding on the thread that built the manager. hide and setAutoHide cancel any pending timer.
 */
package com.sydevia.manager;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AutoHideManager {
	
	private ArrayList<View> mViews = new ArrayList<View>();
	private static final int SEND_HIDE_MSG = 0;
	/**
	 * 15 * 1000 = 15000 ms, the delay passed to Timer.schedule.
	 */
	private static final int SHOW_TIME = 15 * 1000;
	private Timer mTimer;
	
	private boolean mIsAutoHide = true;
	
	public void addView(View v) {
		if (!mViews.contains(v)) {
			mViews.add(v);
		}
	}
	
	public void removeView(View v) {
		if (mViews.contains(v)) {
			mViews.remove(v);
		}
	}
	
	public void setAutoHide(boolean isHide) {
		mIsAutoHide = isHide;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	public void show() {
		
		if (mIsAutoHide) {
			if (mTimer != null) {
				mTimer.cancel();
			}
			// Each show cancels and replaces the timer, so repeated calls push the hide to 15 s
			// after the latest call.
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					// The timer thread must not change views, so it only sends a message.
					mHandler.sendEmptyMessage(SEND_HIDE_MSG);
				}
			}, SHOW_TIME);
		}
		
		for (View v : mViews) {
			if (v != null) {
				v.setVisibility(View.VISIBLE);				
			}
		}
	}
	
	public void hide() {
		for (View v : mViews) {
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}
		
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * A Handler built with no Looper binds to the creating thread, so the manager must be created
	 * on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			for (View v : mViews) {
				if (v != null) {
					v.setVisibility(View.GONE);
				}
			}
			super.handleMessage(msg);
		};
	};

	public boolean isVisible() {
		// Returns false when no views are registered; otherwise it reflects only the first view
		// added.
		return mViews.size() == 0?false : mViews.get(0).getVisibility() == View.VISIBLE;
	}
	
}
