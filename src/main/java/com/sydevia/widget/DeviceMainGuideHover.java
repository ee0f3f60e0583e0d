/*
 * Builds a full-window guide overlay from the device_guide_page layout and lays it over an
 * activity's decor view. The constructor reads the on-screen Y positions of the views passed to it
 * and moves two blocks of the overlay to match, so those views must already be laid out when it
 * runs. showHover attaches the overlay, and a tap on it or a call to dimissHover detaches it.
 */
package com.sydevia.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xm.csee.R;
import com.sydevia.utils.ViewUtils;

/**
 * 设备Device界面引导事件
 *
 */
public class DeviceMainGuideHover {

    private Context mContext;
    private Activity mActivity;
    private View[] mViews;
    private LayoutInflater mInflater;
    private FrameLayout mainView;
    private View mGuidePageView;

    public DeviceMainGuideHover(Activity mActivity, View... view) {
        this.mContext = mActivity.getApplicationContext();
        this.mActivity = mActivity;
        // The varargs array is read by index: the first view positions the add block and the
        // second positions the list block, so at least two views are needed.
        this.mViews = view;
        this.mInflater = LayoutInflater.from(mContext);
        initHover();
    }

    private void initHover() {
        // The overlay is added to the decor view so that it covers the whole window.
        mainView = (FrameLayout) mActivity.getWindow().getDecorView();
        mGuidePageView = mInflater.inflate(R.layout.device_guide_page, null);
        RelativeLayout _addLayout = (RelativeLayout) mGuidePageView.findViewById(R.id.device_guide1);
        LinearLayout _itemLayout = (LinearLayout) mGuidePageView.findViewById(R.id.device_guide2);
        ImageView view = (ImageView) mGuidePageView.findViewById(R.id.device_guide_add);
        ImageView view1 = (ImageView) mGuidePageView.findViewById(R.id.device_guide_add_des);

        // The cast relies on device_guide1 sitting inside an AbsoluteLayout; the existing params
        // object is changed in place.
        AbsoluteLayout.LayoutParams addLayoutParam = (AbsoluteLayout.LayoutParams) _addLayout.getLayoutParams();
        addLayoutParam.y = ViewUtils.getPostionY(mViews[0]);


        AbsoluteLayout.LayoutParams toolbarLayoutParam = (AbsoluteLayout.LayoutParams) _itemLayout.getLayoutParams();

        int listY = ViewUtils.getPostionY(mViews[1]);

        int listHeight = mViews[1].getHeight() / 2;

        int dp = ViewUtils.dp2px(mContext, 30);

        // Centers the list block on the middle of the second view, raised by 30dp: a view at y=400
        // that is 200px tall, on a density-2 screen, gives 400 + 100 - 60 = 440.
        toolbarLayoutParam.y = listY + listHeight - dp;

        // The overlay fills its parent, so a tap anywhere on it reaches the dismiss listener.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mGuidePageView.setLayoutParams(layoutParams);
        mGuidePageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dimissHover();
            }
        });
    }

    /**
     * The overlay must not already have a parent, because addView throws in that case, so each
     * call should be paired with dimissHover.
     */
    public void showHover() {
        mainView.addView(mGuidePageView);
    }

    public void dimissHover() {
        mainView.removeView(mGuidePageView);
    }

}
