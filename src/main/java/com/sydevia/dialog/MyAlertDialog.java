/*
 * Builds and shows a custom alert dialog in its constructor, then lets callers set the title,
 * buttons, cancelability and a "not again" check box through setters that mostly return this for
 * chaining. The constructor creates an AlertDialog, shows it, and only then swaps in the custom
 * layout. initView then looks up every view and hides both buttons and their divider.
 * setPositiveButton and setNegativeButton each reveal their own button and show the divider once
 * both are visible, so call order does not matter. show re-shows the dialog only when it is not
 * already visible.
 */
package com.sydevia.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.MsgContent;
import com.ui.controls.ButtonCheck;
import com.xm.csee.R;
import com.sydevia.utils.ViewUtils;

public class MyAlertDialog extends BaseDlg implements ButtonCheck.OnButtonClickListener
{
    AlertDialog ad;
    private ButtonCheck mCbNotAgain;
    private TextView tv_dialog_positive, tv_dialog_negative;
    private RelativeLayout rl_dialog_positive, rl_dialog_negative;
    Context context;
    private View iv_dialog_divider;
    TextView tv_dialog_tip;

    public MyAlertDialog(Context context)
    {
        this.context=context;
        // Show is called before setContentView so the custom layout replaces the one AlertDialog
        // installs on first show. As a result the dialog is already visible when the constructor
        // returns.
        ad= new AlertDialog.Builder(context).create();
        ad.show();
        Window win = ad.getWindow();
        win.setContentView(R.layout.alert_dialog);
        win.setBackgroundDrawableResource(R.color.transparent);
        initView(win);
    }

    private void initView(Window win)
    {
        tv_dialog_tip=(TextView)win.findViewById(R.id.tv_dialog_tip);
        rl_dialog_positive=(RelativeLayout)win.findViewById(R.id.rl_dialog_positive);
        rl_dialog_negative=(RelativeLayout)win.findViewById(R.id.rl_dialog_negative);
        tv_dialog_positive=(TextView)win.findViewById(R.id.tv_dialog_positive);
        tv_dialog_negative=(TextView)win.findViewById(R.id.tv_dialog_negative);
        iv_dialog_divider=(View)win.findViewById(R.id.iv_dialog_divider);
        mCbNotAgain = (ButtonCheck) win.findViewById(R.id.cbNotAgain);
        // Both buttons and the divider start hidden and appear only through setPositiveButton or
        // setNegativeButton. A dialog with neither call shows the tip text alone.
        iv_dialog_divider.setVisibility(View.GONE);
        rl_dialog_positive.setVisibility(View.GONE);
        rl_dialog_negative.setVisibility(View.GONE);
        mCbNotAgain.setOnButtonClick(this);
    }


    public MyAlertDialog setTitle(String title)
    {
       tv_dialog_tip.setText(title);
       return this;
    }

    public String getTitle()
    {
        // Returns whatever text the tip view currently holds, set by setTitle or left from the
        // layout.
        return tv_dialog_tip.getText().toString();
    }

    public MyAlertDialog setCancelable(boolean snc)
    {
        ad.setCancelable(snc);
        return this;
    }

    public MyAlertDialog setPositiveButton(String title,View.OnClickListener onClickListener)
    {
       rl_dialog_positive.setVisibility(View.VISIBLE);
        // The divider needs both buttons visible. For example, calling setNegativeButton first
        // leaves it hidden, and a later setPositiveButton shows it.
        if (rl_dialog_positive.getVisibility() == View.VISIBLE && rl_dialog_negative.getVisibility() == View.VISIBLE
                ) {
            iv_dialog_divider.setVisibility(View.VISIBLE);
        }
        tv_dialog_positive.setText(title);
        rl_dialog_positive.setOnClickListener(onClickListener);
        return this;
    }

    public MyAlertDialog setOnDismissListener(DialogInterface.OnDismissListener ls){
        ad.setOnDismissListener(ls);
        return this;
    }

    /**
     * The divider is hidden with the positive button because one button needs no separator. The
     * negative button is left as it was.
     */
    public void HidePositiveButton(){
        rl_dialog_positive.setVisibility(View.GONE);
        iv_dialog_divider.setVisibility(View.GONE);
    }

    public MyAlertDialog setNegativeButton(String title,View.OnClickListener onClickListener)
    {
        rl_dialog_negative.setVisibility(View.VISIBLE);
        if (rl_dialog_positive.getVisibility() == View.VISIBLE && rl_dialog_negative.getVisibility() == View.VISIBLE
               ) {
            iv_dialog_divider.setVisibility(View.VISIBLE);
        }
        tv_dialog_negative.setText(title);
        rl_dialog_negative.setOnClickListener(onClickListener);
        return this;
    }
    public void dismiss(){
        ad.dismiss();
    }
    public boolean isshowing(){
        return ad.isShowing();
    }

    public void show(){
        // The constructor has already shown the dialog, so this only re-shows it after a dismiss.
        if(!ad.isShowing()) {
            ad.show();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onClick(View v) {

    }

    // 设置文本（按钮）颜色
    public void setButtonTextColor(int neColor, int posColor) {
        tv_dialog_negative.setTextColor(neColor);
        tv_dialog_positive.setTextColor(posColor);
    }


    // 获取checkbox选择状态
    public boolean isNotAgainChecked() {
        // Reports the check box state whether or not setNotAgainVisibility made it visible.
        return mCbNotAgain.IsChecked();
    }

    public void setNotAgainVisibility(int visibility, String text) {
        mCbNotAgain.setVisibility(visibility);
        mCbNotAgain.setRightText(text);

        // The tip padding becomes 20dp on the left, top and right and 10dp at the bottom, whatever
        // visibility value was passed.
        tv_dialog_tip.setPadding(ViewUtils.dp2px(context, 20), ViewUtils.dp2px(context, 20),
                ViewUtils.dp2px(context, 20), ViewUtils.dp2px(context, 10));
    }

    @Override
    public boolean onButtonClick(ButtonCheck bc, boolean isChecked) {
        // Returns true for the cbNotAgain id and false for any other view.
        switch (bc.getId()) {
            case R.id.cbNotAgain:

                return true;
        }

        return false;
    }
}
