/*
 * Screen-position helpers: getPostion reads a view's on-screen top-left corner, the centre and tip
 * methods build on it, and dp2px converts dp to pixels.
 */
package com.sydevia.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

public class ViewUtils {
	
	/**
	 * Returns the top-left corner that centres tip over originalView. For example, a 100x40 view
	 * at (50,200) has its centre at (100,220), so a 20x10 tip is placed at (90,215).
	 */
	public static int[] getTipPositionWithView(View tip, View originalView){
		int[] loaction = new int[]{
				getViewCenterPoint(originalView)[0] - tip.getWidth()/2,
				getViewCenterPoint(originalView)[1] - tip.getHeight()/2
		};
		
		return loaction;
	}

	public static int[] getViewCenterPoint(View view){
		int[] center = new int[]{
				getPostionX(view) +view.getWidth()/2, 
				getPostionY(view) +view.getHeight()/2
		};
		return center;
	}
	public static int getPostionX(View view){
		return getPostion(view)[0];
	}
	
	public static int getPostionY(View view){
		return getPostion(view)[1];
	}

	public static int[]  getPostion(View view){
		int[] location = new int[2];
		// A null view yields {0, 0} instead of throwing.
		if (view != null) {
			view.getLocationOnScreen(location);
		}
		return location;
	}
	
	public static int dp2px(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, context.getResources().getDisplayMetrics());
	}
}
