package com.ui.controls.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Error message box of the current activity: the message with the error code under it and an OK
 * button. With isChangePage the page cannot go on after the error, so OK (or Back) also closes
 * the activity; onDissmiss closes the box alone.
 */
public class ErrorPromptDlg
{
    private static ErrorPromptDlg sInstance;

    private Activity mActivity;
    private AlertDialog mDlg;
    private String mMsg = "";
    private boolean mChangePage;

    private ErrorPromptDlg(Activity activity)
    {
        mActivity = activity;
    }

    public static synchronized ErrorPromptDlg getInstance(Activity activity)
    {
        // A box left open on another activity stays with that activity, which may be gone.
        if (sInstance == null || sInstance.mActivity != activity)
        {
            sInstance = new ErrorPromptDlg(activity);
        }
        return sInstance;
    }

    /**
     * @param msg        the error text
     * @param code       error code text shown under it, e.g. "-10009 5109 "
     * @param changePage whether the activity closes when the box is confirmed
     */
    public ErrorPromptDlg setErrorMsg(String msg, String code, boolean changePage)
    {
        mMsg = (msg == null ? "" : msg) + (code == null || code.trim().length() == 0 ? "" : "\n(" + code.trim() + ")");
        mChangePage = changePage;
        return this;
    }

    /**
     * Shows the box, or updates the one already showing. Nothing happens without a live activity.
     */
    public void onShow()
    {
        if (mActivity == null || mActivity.isFinishing())
        {
            return;
        }
        if (mDlg == null)
        {
            mDlg = new AlertDialog.Builder(mActivity)
                    .setMessage(mMsg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            leavePage();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            leavePage();
                        }
                    })
                    .create();
        }
        mDlg.setMessage(mMsg);
        if (!mDlg.isShowing())
        {
            mDlg.show();
        }
    }

    public void onDissmiss()
    {
        if (mDlg != null && mDlg.isShowing())
        {
            mDlg.dismiss();
        }
    }

    private void leavePage()
    {
        if (mChangePage && !mActivity.isFinishing())
        {
            mActivity.finish();
        }
    }
}
