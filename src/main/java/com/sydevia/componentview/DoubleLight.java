/*
 * Variant of WhileLightView that reuses the parent's inflated layout and only makes the
 * intelligent white-light switch visible, so that mode can also be chosen.
 */
package com.sydevia.componentview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xm.csee.R;

/**
 * 双灯泡
 */
public class DoubleLight extends WhileLightView {

    public DoubleLight(Context context, String devId) {
        super(context, devId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View view = super.onCreateView(inflater, container);
        view.findViewById(R.id.switch_intelligent_white_light).setVisibility(View.VISIBLE);
        return view;
    }

}
