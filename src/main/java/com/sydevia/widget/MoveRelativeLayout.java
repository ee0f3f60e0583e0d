/*
 * A RelativeLayout that the user drags around the screen by touch, moving it by rewriting the left
 * and top margins of its own layout params, and that calls its click listener only for a touch
 * that ends within 5 pixels of where it began. The screen size read once at construction bounds
 * every placement. sLastX and sLastY hold the last margins applied; the touch handler,
 * setLayoutPosition and setPosition all write them, and OnRefreshLayout re-clamps whichever was
 * written last. setLayoutPosition and getLayoutPosition convert between pixels and a scale where
 * the full screen width or height maps to 8192. Every method casts its params to
 * RelativeLayout.LayoutParams, so the parent must supply that type.
 */
package com.sydevia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class MoveRelativeLayout extends RelativeLayout {
	/**
	 * Set true on the first ACTION_MOVE; only setMove clears it again.
	 */
	private boolean isMove = false;
	// 屏幕的宽度,高度;
	private int screenWidth;
	/**
	 * Both are fixed in init; screenHeight is the display height minus 50 pixels.
	 */
	private int screenHeight;
	// 按下的时候的位置
	private int moveDownX;
	private int moveDownY;
	/**
	 * lastX and lastY hold the offset between the finger and the view's margins, taken at
	 * ACTION_DOWN; sLastX and sLastY hold the last margins this view applied.
	 */
	private int lastX, lastY, sLastX, sLastY;
	private DisplayMetrics mDisplayMetrics;
	private Context context;
	/**
	 * Kept here rather than handed to super, so a click is reported only by the tap test in
	 * onTouchEvent.
	 */
	private OnClickListener mOnClickListener;

	// 这个和代码里面new类的时候走的方法
	public MoveRelativeLayout(Context context) {
		super(context, null);
		this.context = context;
		init();
	}

	// 系统调用，如果本地没有写建立该类的代码，就会调用带两个参数的构造方法；
	public MoveRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 1);

		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	public MoveRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr, 0);
		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	public MoveRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		init();
	}

	private void init() {

		// Runs only from the constructors, so the screen bounds are never refreshed afterwards.
		mDisplayMetrics = context.getResources().getDisplayMetrics();
		screenHeight = mDisplayMetrics.heightPixels - 50;
		screenWidth = mDisplayMetrics.widthPixels;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moveDownX = lastX = (int) ev.getRawX();
			moveDownY = lastY = (int) ev.getRawY();
			// 获取到距离与界面左上边距的距离
			LayoutParams lParams = (LayoutParams) getLayoutParams();
			lastX -= lParams.leftMargin;
			lastY -= lParams.topMargin;
			break;
		case MotionEvent.ACTION_UP:
			int currentX = (int) ev.getRawX();
			int currentY = (int) ev.getRawY();
			// A release 3 pixels right and 2 pixels down of the press counts as a click even after
			// ACTION_MOVE events; 5 or more on either axis does not.
			if (Math.abs(currentX - moveDownX) < 5 && Math.abs(currentY - moveDownY) < 5) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(this);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			isMove = true;
			// 移动中动态设置位置
			int x = (int) ev.getRawX() - lastX;
			int y = (int) ev.getRawY() - lastY;
			if (x < 0)
				x = 0;
			// The right edge reserves twice the right padding. With screenWidth 1080, width 200
			// and paddingRight 10, x is capped at 860.
			if (x + getWidth() + getPaddingRight() * 2 >= screenWidth) {
				x = screenWidth - getWidth() - getPaddingRight() * 2;
			}
			if (y < 0)
				y = 0;
			if (y + getHeight() > screenHeight) {
				y = screenHeight - getHeight();
			}
			LayoutParams layoutParams = (LayoutParams) getLayoutParams();
			layoutParams.leftMargin = x;
			layoutParams.topMargin = y;
			// Zeroing the right and bottom margins leaves only left and top to fix the position.
			layoutParams.rightMargin = 0;
			layoutParams.bottomMargin = 0;
			setLayoutParams(layoutParams);
			sLastX = x;
			sLastY = y;
			break;
		}
		// Returns true for every action, so the view receives the whole gesture.
		return true;
	}

	/**
	 * 在首页调用刷新布局，如果超出当前虚线框，则设置为当前虚线框大小
	 * 
	 * @param strWidth
	 *            根据文字的长度决定点击view布局位置
	 * @param padding
	 *            为了不要全部根虚线框一样大
	 * @return 根据点击的位置计算出于左边的距离
	 */
	public int OnRefreshLayout(float strWidth, int padding) {
		// Clamps against strWidth instead of the view's width. With screenWidth 1080, strWidth 300
		// and padding 20 px, sLastX is capped at 740 and 760 is returned.
		padding = dip2px(context, padding);
		if (sLastX < 0) {
			sLastX = 0;
		}
		if (sLastX + strWidth + padding * 2 >= screenWidth) {
			sLastX = (int) (screenWidth - strWidth - padding * 2);
		}
		if (sLastY < 0) {
			sLastY = 0;
		}
		if (sLastY + getHeight() + padding * 2 > screenHeight) {
			sLastY = screenHeight - getHeight();
		}
		LayoutParams layoutParams = (LayoutParams) getLayoutParams();
		layoutParams.leftMargin = sLastX;
		layoutParams.topMargin = sLastY;
		layoutParams.rightMargin = 0;
		layoutParams.bottomMargin = 0;
		setLayoutParams(layoutParams);
		System.out.println("OnRefreshLayout:" + sLastX + " " + padding);
		return sLastX + padding;
	}

	/**
	 * 设置报警框的位置
	 * 
	 * @param positionX
	 *            x坐标
	 * @param positionY
	 *            y坐标
	 * @param padding
	 *            偏移量
	 */
	public void setLayoutPosition(int positionX, int positionY, int padding) {
		padding = dip2px(context, padding);
		// Scales from the 8192 range to pixels: positionX 4096 on a 1080-pixel screen gives 540.
		positionX = (int) ((double) positionX * screenWidth / 8192.0);
		positionY = (int) ((double) positionY * screenHeight / 8192.0);
		System.out.println("OnFunSDKResult-->3>  " + positionX + "  " + positionY);
		if (positionX < 0)
			positionX = 0;
		if (positionX > (screenWidth - getWidth() - padding * 2))
			positionX = screenWidth - getWidth() - padding * 2;
		// A y outside the screen is reset to 0 rather than clamped to the bottom.
		if (positionY < 0 || positionY > screenHeight)
			positionY = 0;
		if (positionY > screenHeight - getHeight() - padding * 2)
			positionY = screenHeight - getHeight() - padding * 2;
		LayoutParams layoutParams = (LayoutParams) getLayoutParams();
		// The margin is the position minus the padding, so a position clamped to 0 yields a
		// negative margin of minus the padding.
		layoutParams.leftMargin = positionX - padding;
		sLastX = layoutParams.leftMargin;
		layoutParams.topMargin = positionY - padding;
		sLastY = layoutParams.topMargin;
		layoutParams.rightMargin = 0;
		layoutParams.bottomMargin = 0;
		setLayoutParams(layoutParams);
	}

	public void setPosition(int positionX, int positionY, int padding) {
		// Measuring with UNSPECIFIED specs gives a size even before the first layout pass, when
		// getWidth and getHeight would still be 0.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		this.measure(w, h);
		int height = getMeasuredHeight();// 控件的高度
		int width = getMeasuredWidth();
		padding = dip2px(context, padding);
		if (positionX < 0)
			positionX = 0;
		if (positionX > (screenWidth - width - padding * 2))
			positionX = screenWidth - width - padding * 2;
		if (positionY < 0 || positionY > screenHeight)
			positionY = 0;
		if (positionY > screenHeight - height - padding * 2)
			positionY = screenHeight - height - padding * 2;
		LayoutParams layoutParams = (LayoutParams) getLayoutParams();
		layoutParams.leftMargin = positionX - padding;
		sLastX = layoutParams.leftMargin;
		layoutParams.topMargin = positionY - padding;
		sLastY = layoutParams.topMargin;
		layoutParams.rightMargin = 0;
		layoutParams.bottomMargin = 0;
		setLayoutParams(layoutParams);
	}

	public int[] getLayoutPosition() {
		int[] point = new int[] { 0, 0 };
		LayoutParams layoutParams = (LayoutParams) getLayoutParams();
		// Truncates toward zero: leftMargin 540 on a 1080-pixel screen gives 4096.
		point[0] = (int) (layoutParams.leftMargin * 8192.0 / screenWidth);
		point[1] = (int) (layoutParams.topMargin * 8192.0 / screenHeight);
		return point;
	}

	public boolean isMove() {
		return isMove;
	}

	public void setMove(boolean isMove) {
		this.isMove = isMove;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5,
		// truncated to 28.
		return (int) (dpValue * scale + 0.5f);
	}
}
