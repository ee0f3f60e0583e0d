package com.ui.controls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ui.libs.R;

/**
 * One progress dialog at a time: a title, a text, a progress bar with its own text and a cancel
 * button. showProgressBar opens it; the static setters update it; Dismiss closes it.
 */
public class XDlg
{
    private static Dialog sDlg;
    private static ProgressBar sBar;
    private static TextView sPercent;

    /**
     * @param text    line under the title
     * @param percent line under the progress bar
     * @param cancelLs called by the cancel button; it closes the dialog with Dismiss when it should
     */
    public static void showProgressBar(Activity activity, String title, String text, String percent,
            String cancelText, View.OnClickListener cancelLs)
    {
        Dismiss();
        if (activity == null || activity.isFinishing())
        {
            return;
        }
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundResource(R.color.dialog_bg);
        TextView tvTitle = newText(activity, title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        root.addView(tvTitle);
        root.addView(newText(activity, text));
        sBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        root.addView(sBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        sPercent = newText(activity, percent);
        root.addView(sPercent);
        Button cancel = new Button(activity);
        cancel.setText(cancelText);
        cancel.setOnClickListener(cancelLs);
        root.addView(cancel);

        sDlg = new Dialog(activity, R.style.DialogBase);
        sDlg.setContentView(root);
        sDlg.setCancelable(false);
        sDlg.show();
    }

    private static TextView newText(Activity activity, String text)
    {
        TextView tv = new TextView(activity);
        tv.setTextColor(Color.WHITE);
        tv.setText(text);
        return tv;
    }

    /**
     * Number of items to work through; all of them count as remaining at first.
     */
    public static void setProgressTotal(int total)
    {
        if (sBar != null)
        {
            sBar.setMax(total);
            sBar.setSecondaryProgress(total);
        }
    }

    /**
     * Items still remaining, drawn as the bar's secondary progress.
     */
    public static void setSecondaryProgress(int remain)
    {
        if (sBar != null)
        {
            sBar.setSecondaryProgress(remain);
        }
    }

    /**
     * Text under the progress bar.
     */
    public static void setProgressPercent(String text)
    {
        if (sPercent != null)
        {
            sPercent.setText(text);
        }
    }

    public static void Dismiss()
    {
        if (sDlg != null && sDlg.isShowing())
        {
            sDlg.dismiss();
        }
        sDlg = null;
        sBar = null;
        sPercent = null;
    }
}
