package com.ui.controls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ui.libs.R;

/**
 * The app's one loading dialog: a spinner with an optional text. getInstance(context) gives the
 * dialog of that context; asking for another context closes the old dialog and makes a new one.
 */
public class LoadingDialog extends Dialog
{
    private static LoadingDialog sInstance;

    private Context mContext;
    private TextView mText;

    private LoadingDialog(Context context)
    {
        super(context, R.style.DialogBase);
        mContext = context;
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundResource(R.color.dialog_bg);
        root.addView(new ProgressBar(context));
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mText.setGravity(Gravity.CENTER);
        mText.setPadding(0, pad / 2, 0, 0);
        mText.setVisibility(View.GONE);
        root.addView(mText);
        setContentView(root);
    }

    public static synchronized LoadingDialog getInstance(Context context)
    {
        if (sInstance == null || sInstance.mContext != context)
        {
            if (sInstance != null && sInstance.isShowing())
            {
                sInstance.dismiss();
            }
            sInstance = new LoadingDialog(context);
        }
        return sInstance;
    }

    /**
     * Whether the current loading dialog belongs to this context.
     */
    public static synchronized boolean IsSameDialog(Context context)
    {
        return sInstance != null && sInstance.mContext == context;
    }

    @Override
    public void show()
    {
        show(null);
    }

    /**
     * Shows the dialog with a text under the spinner; null or "" shows the spinner alone. Nothing
     * is shown for an activity that is finishing.
     */
    public void show(String text)
    {
        mText.setText(text);
        mText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing())
        {
            return;
        }
        if (!isShowing())
        {
            super.show();
        }
    }
}
