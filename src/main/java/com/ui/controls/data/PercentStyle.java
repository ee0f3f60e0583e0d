package com.ui.controls.data;

import android.graphics.Paint;

/**
 * How SquareProgressBar draws its percent label: alignment, text size in px and whether a '%'
 * follows the number.
 */
public class PercentStyle {
	public Paint.Align mAlign;
	public float mTextSize;
	public boolean mPercentSign;

	public PercentStyle(Paint.Align align, float textSize, boolean percentSign) {
		mAlign = align;
		mTextSize = textSize;
		mPercentSign = percentSign;
	}
}
