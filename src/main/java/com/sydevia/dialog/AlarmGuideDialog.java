/*
 * Shows a guide dialog that cannot be cancelled and has two buttons; both close it, put a fixed
 * plain-text label on the clipboard, show a translated tip for 4000 ms and then notify an optional
 * listener. The not_reminded button also stores wechat_alarm_not_reminded_tip as true and reports
 * onConfirm, while i_know reports onCancel. The activity is captured in onAttach and used by
 * onCreate and the click handlers, so the fragment must be attached before those run.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.mobile.utils.SPUtil;
import com.xm.csee.R;

public class AlarmGuideDialog extends DialogFragment{
    private Activity mActivity;
    private RespondResultListener mListener;
    /**
     * Set in onCreate; if it is null the buttons skip the clipboard copy and the tip but still
     * dismiss and notify.
     */
    ClipboardManager clip;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clip = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        setStyle(STYLE_NORMAL, R.style.DialogFragment_style);
        // Back presses and outside touches cannot close it, so one of the two buttons has to be
        // used.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return LayoutInflater.from(mActivity).inflate(R.layout.alarm_guide_dialog, null, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.i_know).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dismiss();
                if (clip != null) {
                    clip.setPrimaryClip(ClipData.newPlainText("Csee","超级看看"));
                    CustomDialogTip.MakeTip(FunSDK.TS("WeChat_Alarm_Follow_public_Tip"), 4000).show(mActivity);
                }
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });

        view.findViewById(R.id.not_reminded).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Only this button writes the setting; i_know leaves it unchanged.
                SPUtil.getInstance(mActivity).setSettingParam("wechat_alarm_not_reminded_tip",true);
                dismiss();
                if (clip != null) {
                    clip.setPrimaryClip(ClipData.newPlainText("Csee","超级看看"));
                    CustomDialogTip.MakeTip(FunSDK.TS("WeChat_Alarm_Follow_public_Tip"), 4000).show(mActivity);
                }
                if (mListener != null) {
                    mListener.onConfirm();
                }
            }
        });
    }


    /**
     * Optional; without a listener both buttons still dismiss, copy and show the tip.
     */
    public void setOperateListener(RespondResultListener respondResultListener) {
        this.mListener = respondResultListener;
    }

    /**
     * onCancel is reported by the i_know button and onConfirm by the not_reminded button.
     */
    public interface RespondResultListener {
        void onCancel();

        void onConfirm();
    }
}
