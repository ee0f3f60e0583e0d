/*
 * A Button that counts down once a second on a single-thread scheduler and tells the listener
 * about each tick, stopping at zero. While it runs, it holds a screen wake lock. All start, stop
 * and tick state is guarded by mLock. Ticks call the listener on the scheduler thread, while
 * onBegin and, for a manual stop, onEnd run on the caller's thread.
 */
package com.sydevia.widget;

import android.content.Context;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.widget.Button;

import com.ui.base.APP;
import com.sydevia.xinterface.OnCountdownListener;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CountDownView extends Button {
	private byte[] mLock = new byte[1];
	private Countdown mCountdown;
	private boolean mbStop;
	private int mCountTime;
	private OnCountdownListener mCountDownLs;
	private ScheduledExecutorService mTimeService;
	private PowerManager.WakeLock wakeLock=null;


	public CountDownView(Context context) {
		super(context);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void initCountTime(int nTime){
		mCountTime = nTime;
	}
	
	public boolean onStartCountDown(int nTime){
		// Stopping first shuts down any earlier run and fires its onEnd before the new run's
		// onBegin.
		onStopCountDown();
		synchronized (mLock) {
			mbStop		= false;
			mCountTime	= nTime;
			
			mCountdown = new Countdown();
			mTimeService = Executors.newScheduledThreadPool(1);
			// The first tick comes after one second. For nTime 3, the listener gets 2, then 1, and
			// the third tick reaches 0 and stops without reporting 0.
			mTimeService.scheduleAtFixedRate(mCountdown, 1000, 1000, TimeUnit.MILLISECONDS);
			//through wakelock ensure the countdown will be normally when screen close
			if (wakeLock == null && APP.CurActive() != null) {
				PowerManager powerManager = (PowerManager) APP.CurActive().getSystemService(Context.POWER_SERVICE);
				wakeLock = powerManager
						.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MyActivity");
				wakeLock.acquire();
			}
			if (mCountDownLs != null){
				mCountDownLs.onBegin();
			}
		}
		return true;
	}
	
	public boolean onStopCountDown(){
		synchronized (mLock) {
			// onEnd fires only if a countdown was running, while the wake lock is released in
			// either case.
			if (mCountdown!=null && mTimeService!=null){
				mTimeService.shutdown();
				mTimeService = null;
				mCountdown=null;
				mbStop=true;
				if(mCountDownLs != null){
					mCountDownLs.onEnd();
				}
			}
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		}
		return true;
	}

	public void setXMCountDownListener(OnCountdownListener ls){
		mCountDownLs = ls;
	}
	
	class Countdown implements Runnable {
		@Override
		public void run(){
			synchronized (mLock) {
				// A tick from a scheduler that was already shut down may still run once, and this
				// identity check discards it.
				if (mCountdown != this) {
					return;
				}
				mCountTime--;
				// Without a listener, the first tick stops the countdown.
				if(mCountTime <= 0 || mCountDownLs == null){
					onStopCountDown();
				} else {
					mCountDownLs.onCountdown(mCountTime);
				}
			}
		}
	}
}
