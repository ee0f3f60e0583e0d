/*
 * A press button with a background image, an optional label and three ripple images that grow and
 * fade in staggered loops while it is pressed. Touches are received on the background image.
 * ACTION_DOWN switches to the pressed image and starts the waves. ACTION_UP or ACTION_CANCEL
 * switches back and stops them, unless mUpGestureEnable is false. Waves 2 and 3 are started
 * through delayed Handler messages, so stopping has to remove those messages as well as cancel the
 * animators. A listener passed to setOnTouchListener receives every event after this handling.
 */
package com.ui.controls;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ui.libs.R;

public class RippleButton extends RelativeLayout implements View.OnTouchListener {
	
	/**
	 * Delay in ms between wave starts: wave 2 starts at 600 and wave 3 at 1200.
	 */
	private static final int OFFSET = 600;

	private static final int MSG_WAVE2_ANIMATION = 2;

	private static final int MSG_WAVE3_ANIMATION = 3;
	
	/**
	 * Index 0 is the normal background, 1 the pressed background and 2 the ripple image.
	 */
	private int[] mImageId = new int[3];
	/**
	 * Holds colours (normal, pressed), not resource ids, and is indexed by mBtnValue.
	 */
	private int[] mTextId = new int[2];
	/**
	 * 0 means released and 1 means pressed.
	 */
	private int mBtnValue = 0;

	private ImageView mBack;

	private ImageView mNormal;

	private ImageView mWave1;

	private ImageView mWave2;

	private ImageView mWave3;

	private ObjectAnimator mAnimator3;

	private ObjectAnimator mAnimator2;

	private ObjectAnimator mAnimator1;
	
	private String mText ;
	
	private TextView mTextView;
	
	private float mTextSize;
	
	private boolean mUpGestureEnable = true;
	
	private OnTouchListener mOnTouchLs;

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the view, which is
	 * where the delayed wave starts run.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WAVE2_ANIMATION:
				mAnimator2.start();
				break;
			case MSG_WAVE3_ANIMATION:
				mAnimator3.start();
				break;

			}
		};
	};
	
	public RippleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,attrs);	
	}

	public RippleButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context,attrs);
	}

	private void initView(Context context,AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.ripple_tab_btn, this, true);
		// If an attribute is missing, the image ids default to 0 and both text colours default to
		// black.
		TypedArray params = context.obtainStyledAttributes(attrs, R.styleable.ButtonCheck);
		mImageId[0] = params.getResourceId(R.styleable.ButtonCheck_NormalBkg, 0);
		mImageId[1] = params.getResourceId(R.styleable.ButtonCheck_SelectedBkg, 0);
		mImageId[2]= params.getResourceId(R.styleable.ButtonCheck_RippleRes, 0);
		mTextId[0] = params.getColor(R.styleable.ButtonCheck_TextNormalColor, Color.BLACK);
		mTextId[1] = params.getColor(R.styleable.ButtonCheck_TextSelectedColor, Color.BLACK);
		mTextSize =  params.getDimension(R.styleable.ButtonCheck_TextSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, context.getResources().getDisplayMetrics()));
		mText = params.getString(R.styleable.ButtonCheck_Text);
		params.recycle();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mNormal = (ImageView) findViewById(R.id.iv_ripple_bg);
		mWave1 = (ImageView) findViewById(R.id.iv_ripple_action_1);
		mWave2 = (ImageView) findViewById(R.id.iv_ripple_action_2);
		mWave3 = (ImageView) findViewById(R.id.iv_ripple_action_3);
		mTextView = (TextView) findViewById(R.id.tab_tv);
		// The label colour is chosen by mBtnValue, which is still 0 here, so the normal colour is
		// used.
		if(mText!=null){
		mTextView.setText(mText);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mTextView.setTextColor(mTextId[mBtnValue]);
		} else {
			mTextView.setVisibility(View.GONE);
		}
		
		// Touches are taken on the background image. The setOnTouchListener override below only
		// stores an outer listener.
		mNormal.setOnTouchListener(this);
		mNormal.setImageResource(mImageId[0]);
		mWave1.setImageResource(mImageId[2]);
		mWave2.setImageResource(mImageId[2]);
		mWave3.setImageResource(mImageId[2]);
		// Each wave gets its own animator, so each can be started and cleared at its own time.
		mAnimator1 = initWaveAnimator(mWave1);
		mAnimator2 = initWaveAnimator(mWave2);
		mAnimator3 = initWaveAnimator(mWave3);
	}
	
	public void actionDown(){
		mBtnValue = 1;
		mNormal.setImageResource(mImageId[1]);
		mWave1.setVisibility(View.VISIBLE);
		mWave2.setVisibility(View.VISIBLE);
		mWave3.setVisibility(View.VISIBLE);
		showWaveAnimation();
	}
	
	/**
	 * Does the same work as actionCancel.
	 */
	public void actionUp(){
		mBtnValue = 0;
		mNormal.setImageResource(mImageId[0]);
		mWave1.setVisibility(View.INVISIBLE);
		mWave2.setVisibility(View.INVISIBLE);
		mWave3.setVisibility(View.INVISIBLE);
		clearWaveAnimation();
	}
	
	public void actionCancel(){
		mBtnValue = 0;
		mNormal.setImageResource(mImageId[0]);
		mWave1.setVisibility(View.INVISIBLE);
		mWave2.setVisibility(View.INVISIBLE);
		mWave3.setVisibility(View.INVISIBLE);
		clearWaveAnimation();
	}
	
	private ObjectAnimator initWaveAnimator(ImageView wave) {
		// The wave grows to 1.5 times its size about its centre while fading to 10%, over and
		// over until clearWaveAnimation.
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(wave,
				PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.5f),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.5f),
				PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.1f));
		// Each cycle is 1800ms. With the 600ms offset, the three waves sit a third of a cycle
		// apart.
		animator.setDuration(1800);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		return animator;
	}

	/**
	 * 展示扩散动画.
	 */
	private void showWaveAnimation() {
		// Wave 1 starts at once, and the other two are queued.
		mAnimator1.start();
		mHandler.sendEmptyMessageDelayed(MSG_WAVE2_ANIMATION, OFFSET);
		mHandler.sendEmptyMessageDelayed(MSG_WAVE3_ANIMATION, OFFSET * 2);
	}
	
	/**
	 * 清除扩散动画.
	 */
	private void clearWaveAnimation() {
		// Removing the messages stops waves 2 and 3 from starting late. A release at 300ms cancels
		// both pending starts.
		mAnimator1.cancel();
		mAnimator2.cancel();
		mAnimator3.cancel();
		mHandler.removeMessages(MSG_WAVE2_ANIMATION);
		mHandler.removeMessages(MSG_WAVE3_ANIMATION);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN always presses the button. Up and cancel restore it only when
		// mUpGestureEnable is true; otherwise it stays pressed until clearState.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			actionDown();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(mUpGestureEnable)
			actionCancel();
			break;
		}
		
		// 同时向下传递触摸事件.
		if (mOnTouchLs != null) {
			// Without an outer listener this returns true, which consumes ACTION_DOWN so that the
			// matching up or cancel event is still delivered.
			return mOnTouchLs.onTouch(v, event);
		} else {
			return true;
		}	
	}
	
	@Override
	public void setOnTouchListener(OnTouchListener ls) {	
		// The listener is stored for onTouch to call; it is not registered on this layout.
		mOnTouchLs = ls;
	}
	
	/**
	 * @param b
	 *            the mUpGestureEnable to set
	 */
	public void setUpGestureEnable(boolean b) {
		// false keeps the pressed look and waves after the finger lifts.
		mUpGestureEnable = b;
	}
	
	public void setTabText(String text){
		// mTextView is still null before onFinishInflate, and the text is dropped then.
		if(mTextView  != null){
			mTextView.setText(text);
		}
	}
	
	/**
	 * @return 松手后是否恢复为未按下状态.
	 */
	public boolean isUpGestureEnable() {
		return mUpGestureEnable;
	}
	
	/**
	 * 清除状态. 恢复到初始状态.
	 */
	public void clearState() {
		// The flag is reset before the release so that later touches behave normally again.
		mUpGestureEnable = true;
		actionCancel();
	}

}
