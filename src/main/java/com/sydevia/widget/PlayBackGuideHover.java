/*
 * Shows a playback guide overlay on top of an activity: the constructor inflates the layout and
 * places its two images from the location array, showHover adds it to the activity's decor view,
 * and dimissHover or a tap anywhere on the overlay removes it.
 */
package com.sydevia.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.xm.csee.R;

public class PlayBackGuideHover extends PopupWindow {

	/**
	 * Index 0 is the x margin, 1 the y margin of the second image, and 2 a step; the first image
	 * sits three steps above, e.g. {40, 600, 50} puts it at (40, 450) and the second at (40, 600).
	 */
	private float []location;
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private FrameLayout mainView;
	private View mGuidePageView;


	public PlayBackGuideHover(Activity context, float[] location){
		// The application context backs the inflater; the activity is kept for its window.
		mContext = context.getApplicationContext();
		mActivity = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.location = location;
		initHover();
	}
	
	
	
	private void initHover(){
		mainView = (FrameLayout) mActivity.getWindow().getDecorView();
		//加载引导页布局
		mGuidePageView = mInflater.inflate(R.layout.playback_guide_page, null);
		
		ImageView textImg = (ImageView) mGuidePageView.findViewById(R.id.playback_guide1);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textImg.getLayoutParams();
    	// The margins only apply because the layout places these images inside a RelativeLayout;
    	// the casts fail otherwise.
    	lp.setMargins((int)location[0], (int)(location[1]-location[2]*3), 0, 0);
    	textImg.setLayoutParams(lp);
    	ImageView toolBarImg = (ImageView) mGuidePageView.findViewById(R.id.playback_guide2);
    	RelativeLayout.LayoutParams    toolBarImgParams = (RelativeLayout.LayoutParams) toolBarImg.getLayoutParams();
    	toolBarImgParams.setMargins((int)location[0], (int) location[1], 0, 0);
    	toolBarImg.setLayoutParams(toolBarImgParams);
		
		FrameLayout.LayoutParams   recViewParams = new FrameLayout.LayoutParams(
				   FrameLayout.LayoutParams.MATCH_PARENT,
				   FrameLayout.LayoutParams.MATCH_PARENT);
				recViewParams.gravity = Gravity.CENTER;
		mGuidePageView.setLayoutParams(recViewParams);
		mGuidePageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dimissHover();
			}
		});
	}

	public void showHover() {
		// The overlay can have only one parent, so calling this again before dimissHover makes
		// addView throw IllegalStateException.
		mainView.addView(mGuidePageView);

	}
	
	public void dimissHover(){
		mainView.removeView(mGuidePageView);
	}
}
