/*
 * Keeps one dialog per activity in a static field, rebuilt when another activity asks, with all
 * views made in code in the constructor. The OK and Cancel buttons get only the caller's click
 * listeners, so neither closes the dialog by itself; the caller closes it, using dismiss(true) to
 * mark it confirmed. mPositive carries that mark from dismiss(boolean) to Dialog's dismiss
 * callback, which hands it to the caller's listener, and show resets it so each showing starts
 * unconfirmed.
 */
package com.ui.controls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ui.libs.R;

/**
 * Asks again for a password after a wrong one: a title (the device or account name), a tip, a
 * password box and OK / Cancel buttons whose actions the caller sets. The caller's
 * OnDismissListener learns whether the dialog closed through dismiss(true) (confirmed) or in any
 * other way (cancel, Back).
 */
public class PasswordErrorDlg extends Dialog
{
    private static PasswordErrorDlg sInstance;

    private Activity mActivity;
    private TextView mTitle;
    private TextView mTips;
    private EditText mInput;
    private Button mOk;
    private Button mCancel;
    private OnDismissListener mOnDismissListener;
    /**
     * False from each show until dismiss(true); read once, when the dialog closes.
     */
    private boolean mPositive;

    private PasswordErrorDlg(Activity activity)
    {
        super(activity, R.style.DialogBase);
        mActivity = activity;
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundResource(R.color.white);
        mTitle = new TextView(activity);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setTextColor(Color.BLACK);
        mTips = new TextView(activity);
        mInput = new EditText(activity);
        // The password variation masks the typed characters.
        mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mInput.setSingleLine(true);
        LinearLayout buttons = new LinearLayout(activity);
        mCancel = new Button(activity);
        mCancel.setText(android.R.string.cancel);
        mOk = new Button(activity);
        mOk.setText(android.R.string.ok);
        // Width 0 with weight 1 splits the row evenly; Cancel goes on the left, and OK gets a copy
        // of the params so each button owns its own object.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(mCancel, half);
        buttons.addView(mOk, new LinearLayout.LayoutParams(half));
        root.addView(mTitle);
        root.addView(mTips);
        root.addView(mInput);
        root.addView(buttons);
        setContentView(root);

        // Goes to Dialog's own setter, since this class's setOnDismissListener takes a different
        // listener type and only stores it; the wrapper reads mPositive when the dismissal
        // arrives.
        super.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (mOnDismissListener != null)
                {
                    mOnDismissListener.onDismiss(dialog, mPositive);
                }
            }
        });
    }

    /**
     * The dialog of this activity, with its tip back to the default password-error text.
     */
    public static synchronized PasswordErrorDlg getInstance(Activity activity)
    {
        if (sInstance == null || sInstance.mActivity != activity)
        {
            // The old activity's dialog is closed before being replaced, so its listener still
            // fires with whatever mPositive it held.
            if (sInstance != null && sInstance.isShowing())
            {
                sInstance.dismiss();
            }
            sInstance = new PasswordErrorDlg(activity);
        }
        // Runs on every call, even for the same activity, so a tip set by setTips lasts only until
        // the next getInstance.
        sInstance.mTips.setText(R.string.password_error_tip);
        return sInstance;
    }

    /** Title: the device (or account) name. */
    public void setDevId(String name)
    {
        mTitle.setText(name);
    }

    public void setTips(String tips)
    {
        mTips.setText(tips);
    }

    public void setInputText(String text)
    {
        mInput.setText(text);
    }

    public String getInputText()
    {
        return mInput.getText().toString();
    }

    public void setPositiveButton(View.OnClickListener ls)
    {
        // Replaces the button's click action; the dialog stays open unless this listener closes
        // it.
        mOk.setOnClickListener(ls);
    }

    public void setNegativeButton(View.OnClickListener ls)
    {
        mCancel.setOnClickListener(ls);
    }

    public void setOnDismissListener(OnDismissListener ls)
    {
        mOnDismissListener = ls;
    }

    @Override
    public void show()
    {
        mPositive = false;
        super.show();
    }

    /**
     * Closes the dialog; isPositive goes to the OnDismissListener.
     */
    public void dismiss(boolean isPositive)
    {
        // Set before dismiss so the dismiss callback passes it on.
        mPositive = isPositive;
        dismiss();
    }

    public interface OnDismissListener
    {
        void onDismiss(DialogInterface dialog, boolean isPositive);
    }
}
