/*
 * An ImageView that, while counting, draws the number of elapsed seconds as white text centered on
 * its image. onStart swaps in the recording image and starts a one-thread scheduler that runs
 * CutCountdown each second. Each tick bumps mCurTimeCount and sends message 0 to mHandler, whose
 * redraw makes onDraw show the new count. onStop shuts the scheduler down and restores a record
 * image chosen by a MacroUtils setting. onStart and onStop share mLock, but the tick itself runs
 * on the scheduler thread outside the lock.
 */
package com.sydevia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.xm.csee.R;
import com.sydevia.utils.MacroUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RingProgressView extends ImageView implements View.OnClickListener {

    
    private CutCountdown mCutCountdown;
    
    /** 录像时间计数*/
    private int mCutTotalTimes = 0;
    private int mCurTimeCount = 0;
    
    /** 是否进行累加*/
    private boolean mbCount = false;
    
    private ScheduledExecutorService mCutService;
    
    private float mCutPercentage = 0;
    
    private int miDownloadangle;
    private Bitmap mBitmap;
    /**
     * Used only as the monitor shared by onStart and onStop.
     */
    private byte[] mLock = new byte[1];
    
    private float mFontHeight;
	private Paint mTextPaint;
	private Paint.FontMetrics mFontMetrics;
	private float mDensity;

    public RingProgressView(Context context) {
        super(context);
		init(context);
    }

    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
		init(context);
    }
	
	private void init(Context context) {
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextSize(25);
		mFontMetrics = mTextPaint.getFontMetrics();
		// Height of the full text box, top to bottom; onDraw uses it to center the text
		// vertically.
		mFontHeight = mFontMetrics.bottom - mFontMetrics.top;
	}
	
	public void setDensity(float density) {
		mDensity = density;
		// Scales the base size of 25 by density; until this is called the text is 25 raw pixels.
		// The metrics depend on the size, so they are read again.
		mTextPaint.setTextSize(25 * density);
		mFontMetrics = mTextPaint.getFontMetrics();
		mFontHeight = mFontMetrics.bottom - mFontMetrics.top;
		postInvalidate();
	}
	
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
    
    @SuppressLint("DrawAllocation")
    @Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Baseline that centers the text box, putting its bottom at (height + fontHeight) / 2.
		// E.g. height 100, font height 30 and bottom 7 give 100 - 35 - 7 = 58.
		float tY = getHeight() - (getHeight() - mFontHeight)/2 - mFontMetrics.bottom;
		
		if(mbCount) {
			canvas.drawText(mCurTimeCount+"'", getWidth()/2, tY, mTextPaint);
		}else {
			canvas.drawText("", getWidth()/2, tY, mTextPaint);
		}
	}

	/**
     * 解码资源图片并记录其宽高。
     * */
    public void setImageSrc(int srcid) {
        Resources res = getResources();
        mBitmap = BitmapFactory.decodeResource(res, srcid);
        miWidth = mBitmap.getWidth();
        miHeight = mBitmap.getHeight();
    }

    /**
     * Also registers this view as its own click listener, so an OnMyClickListener hears clicks
     * only after setPosition has been called.
     */
    public void setPosition(int pos){
        mPosition = pos;
        setOnClickListener(this);
    }
    
    public int getCutTimes() {
        return mCurTimeCount;
    }
    private int miWidth;
    private int miHeight;
    private void updateProgress(int i){
        miDownloadangle = i;
        postInvalidate();
    }
    public interface OnMyClickListener {
        public void onClick(int pos, View v);
    }
    
    private int mPosition;
    
    private OnMyClickListener mOnMyClickLs;
    
    @Override
    public void onClick(View v) {
        if(mOnMyClickLs != null){
            mOnMyClickLs.onClick(mPosition, v);
        }
    }
    public void setOnMyClickListener(OnMyClickListener l){
        mOnMyClickLs = l;
    }

    /**
     * 用于处理显示进度
     * */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    postInvalidate();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Returns this view's own handler, so messages sent through getHandler() reach handleMessage
     * above.
     */
    @Override
    public Handler getHandler() {
        return mHandler != null ? mHandler : null;
    }

    private void recycle() {
    	if (mBitmap != null) {
    		mBitmap.recycle();
            mBitmap = null;
        }
    }
    
    @Override
    protected void onDetachedFromWindow(){
        recycle();
        super.onDetachedFromWindow();
    }

    
    /**
     * 开始进行周期任务
     */
    public void onStart() {
    	
		synchronized (mLock) {
			mbCount = true;
	    	setImageResource(R.drawable.montage_sel);
	    	
			// Any earlier run is shut down first, so only one scheduler ticks at a time.
			if (null != mCutCountdown && null != mCutService) {
				mCutService.shutdown();
				mCutService = null;
				mCutCountdown = null;
			}
			
			mCutCountdown = new CutCountdown();

			mCutService = Executors.newScheduledThreadPool(1);
			// First tick after one second, then every second at a fixed rate.
			mCutService.scheduleAtFixedRate(mCutCountdown, 1000, 1000,
					TimeUnit.MILLISECONDS);
			
			// Reset after scheduling; the first tick is a second away, so counting still starts
			// from 0 and first shows 1.
			mCurTimeCount = 0;
		}
    }

    /**
     * 停止周期任务
     */
    public void onStop() {
        
        
		synchronized (mLock) {
			mbCount = false;
			// mbCount is cleared even when nothing is running, so the next draw shows no count;
			// the image changes only if a run was active.
			if (null != mCutCountdown && null != mCutService) {
				mCutService.shutdown();
				mCutService = null;
				mCutCountdown = null;
				postInvalidate();
				if (MacroUtils.recordDisplayAsWord(getContext())) {
					setImageResource(R.drawable.record_selector_word);
				} else {
					setImageResource(R.drawable.record_selector);
				}
			}
		}
    }
    
    class CutCountdown implements Runnable {

        @Override
        public void run() {
            // Runs on the scheduler thread; the redraw is requested by message, so it happens on
            // the handler's thread.
            mCurTimeCount++;
            mCutPercentage = (float)mCurTimeCount/mCutTotalTimes;
            
            mHandler.sendEmptyMessage(0);
        }
    }
}
