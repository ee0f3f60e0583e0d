/*
 * A centred image-and-text widget: an ImageView and a TextView are both centred in this
 * RelativeLayout, and the text is added second, so it is drawn over the image. Each constructor
 * runs the same three steps in a fixed order. Styled attributes are read into fields first,
 * because the child views are built from those fields (the image size decides the ImageView's
 * layout params). The values are then pushed into the children. The public setters update the
 * matching field and forward the value to the child view.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ui.libs.R;

/**
 * 居中处理图文显示控件
 */
public class ImageTextView extends RelativeLayout {
	public static final int DIRECTION_CENTER = 0;
	public static final int DIRECTION_LEFT_UP = 1;
	public static final int DIRECTION_RIGHT_UP = 2;
	public static final int DIRECTION_LEFT_DOWN = 3;
	public static final int DIRECTION_RIGHT_DOWN = 4;

	private ImageView mImageView;
	private TextView mTextView;

	// 属性变量
	private String mText;
	/**
	 * Holds a resolved ARGB colour returned by getColor, not a resource id, so it goes straight to
	 * setTextColor.
	 */
	private int mTextColorId;
	/**
	 * Text size in pixels, which is why initData applies it with COMPLEX_UNIT_PX.
	 */
	private int mTextSize;
	/**
	 * Image width and height in pixels; a 0 in either one makes the ImageView wrap its content.
	 */
	private int mImgWidth;
	private int mImgHeight;
	private int mImageSrcId;
	private int mTextDirection;

	/**
	 * initAttributes must come before initView, which reads mImgWidth and mImgHeight, and initView
	 * must come before initData, which needs the child views.
	 */
	public ImageTextView(Context context) {
		super(context);
		initAttributes(null, 0);
		initView();
		initData();
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs, 0);
		initView();
		initData();
	}

	public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(attrs, defStyle);
		initView();
		initData();
	}

	private void initView() {
		mImageView = new ImageView(getContext());
		mTextView = new TextView(getContext());
		RelativeLayout.LayoutParams layoutParams;
		// Both sizes must be non-zero to be used. For example, width 48px with height 0 falls back
		// to WRAP_CONTENT for both.
		if (mImgWidth == 0 || mImgHeight == 0) {
			layoutParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		} else {
			layoutParams = new RelativeLayout.LayoutParams(mImgWidth,
					mImgHeight);
		}
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mImageView, layoutParams);
		// A fresh params object is needed because the first one may carry the fixed image size.
		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(mTextView, layoutParams);
	}

	private void initAttributes(AttributeSet attrs, int defStyle) {
		// 读取属性列表
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.ImageTextView, defStyle, 0);
		// getDimension returns pixels as a float, and the cast truncates, so 40.7 becomes 40.
		mImgWidth = (int) typedArray.getDimension(
				R.styleable.ImageTextView_it_img_width, 0);
		mImgHeight = (int) typedArray.getDimension(
				R.styleable.ImageTextView_it_img_height, 0);
		// When it_src is absent, a colour resource id is used as the image, so the view shows a
		// plain fill.
		mImageSrcId = typedArray.getResourceId(
				R.styleable.ImageTextView_it_src, R.color.thumbnail_bg_color);
		mText = typedArray.getString(R.styleable.ImageTextView_it_text);
		mTextColorId = typedArray.getColor(
				R.styleable.ImageTextView_it_text_color, Color.WHITE);
		// The default is 20sp in pixels, which is 40px at a scaled density of 2.
		mTextSize = typedArray.getDimensionPixelSize(
				R.styleable.ImageTextView_it_text_size,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
		mTextDirection = typedArray.getInteger(
				R.styleable.ImageTextView_it_text_direction, 0);
		// The TypedArray can't be used after recycle, so every read has to happen above this line.
		typedArray.recycle();
	}

	private void initData() {
		if (mText != null) {
			mTextView.setText(mText);
		}
		mTextView.setTextColor(mTextColorId);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		// A resource id of 0 means no image, so the ImageView is left empty.
		if (mImageSrcId != 0) {
			mImageView.setImageResource(mImageSrcId);
		}
	}

	public void setText(CharSequence text) {
		// text must not be null, because toString is called on it.
		mText = text.toString();
		mTextView.setText(text);
	}

	public void setTextSize(int size) {
		mTextSize = size;
		mTextView.setTextSize(size);
	}

	public void setTextColor(int colorId) {
		mTextColorId = colorId;
		mTextView.setTextColor(colorId);
	}

	public void setImageResource(int imageId) {
		mImageView.setImageResource(imageId);
	}

	@Override
	public void setTextDirection(int direction) {
		// Only records the value; it is neither passed to super nor applied to the child views
		// here.
		mTextDirection = direction;
	}

	public void setImageBitmap(Bitmap bitmap) {
		// Null or recycled bitmaps are ignored, so the previous image stays.
		if (bitmap != null && !bitmap.isRecycled()) {
			mImageView.setImageBitmap(bitmap);
		}
	}
}
