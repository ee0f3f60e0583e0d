/*
 * Shows a short text tip in a frameless dialog fragment that closes itself after a delay. MakeTip
 * builds the tip with its text and delay, and show(Activity) adds it once. The overridden show
 * schedules dismissAllowingStateLoss on the handler, and onDestroyView clears that handler.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.xm.csee.R;

/**
 * 自定义短消息弹窗
 * 使用方式：CustomDialogTip.MakeTip("提示内容", 1000).show(this);
 *
 */
public class CustomDialogTip extends DialogFragment {
    private String title;
    private TextView mTextView;

    private Handler mHandler = new Handler();
    /**
     * Milliseconds before the tip closes itself; 2000 unless MakeTip sets another value.
     */
    private int delayTime = 2000;

    public CustomDialogTip() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.smart_analyze_dialog_dialog);// 设置无边框
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题 适用，兼容性
        View view = inflater.inflate(R.layout.smart_analyze_dialog, null);
        mTextView = (TextView) view.findViewById(R.id.smart_analyze_dialog_title);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The text is applied here, after onCreateView has found mTextView, so setTitle may be
        // called before the fragment is shown.
        mTextView.setText(title);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending auto-dismiss so it cannot run after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        super.show(fragmentManager, tag);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The state-loss variant lets the timer close the tip even if the activity has
                // already saved its state.
                dismissAllowingStateLoss();
            }
        }, delayTime);
    }

    public static CustomDialogTip MakeTip(String text, int showTime) {
        CustomDialogTip tip = new CustomDialogTip();
        tip.setTitle(text);
        tip.delayTime = showTime;
        return tip;
    }

    public void show(Activity activity) {
        // The isAdded check keeps a second call from adding the same fragment again under this
        // tag.
        if (!isAdded()) {
            this.show(activity.getFragmentManager(), "dialogTip");
        }
    }
}
