/*
 * Turns a family dialog into a two-button operation prompt with a visible close icon and a text
 * message. initLayout inflates the prompt layout, applies localized text, installs it as content
 * and enables two buttons. The prompt and button labels come later through the setters. initData
 * adds a dismiss listener that writes true to the app_update_enable setting.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mobile.base.BaseActivity;
import com.mobile.utils.SPUtil;
import com.xm.csee.R;

public class OperationDlg extends XMFamilyDialog{
   private Activity mActivity;
   private TextView mContent_tv;
   private String checkSaveSP;
   private int mPrompt_No;

    public OperationDlg(Activity act){
        super(act);
    }

    @Override
    public void initLayout(Activity act){
        super.initLayout(act);
        // The activity is kept here because the dismiss listener in initData needs it to reach
        // SPUtil.
        mActivity = act;
        View view = LayoutInflater.from(act).inflate(R.layout.operation_prompt,null);
        BaseActivity.InitItemLaguage(GetRootLayout(view));
        mContent_tv = (TextView) view.findViewById(R.id.content_tv);
        setContentView(view);
        setTwoClickButton();
        mXMDlgHolder.close_iv.setVisibility(View.VISIBLE);

    }
    public void setCloseBtnVisible(boolean showable){
        if(showable){
            mXMDlgHolder.close_iv.setVisibility(View.VISIBLE);
        }else {
            mXMDlgHolder.close_iv.setVisibility(View.GONE);
        }
    }
    public void setPromptInfo(String str){
        mContent_tv.setText(str);
    }
    public void setLeftBtnValue(String str){
        SetValue(R.id.left_btn,str);
    }
    public void setRightBtnValue(String str){
        SetValue(R.id.right_btn,str);
    }
    public void setCheckSaveSP(String checkSaveSP){
        this.checkSaveSP=checkSaveSP;
    }
    @Override
    public void initData() {
        super.initData();
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This write happens on every dismissal, whichever control closed the dialog.
                SPUtil.getInstance(mActivity).setSettingParam("app_update_enable",true);
            }
        });
    }
    @Override
    public void setOnClickListener(View.OnClickListener ls) {
        super.setOnClickListener(ls);
    }
}
