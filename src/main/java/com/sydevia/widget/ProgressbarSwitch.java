/*
 * Wraps a CheckBox and an indeterminate ProgressBar, stacked at the same centered spot, so a
 * switch can be swapped for a spinner while its new state loads. The check box's button image
 * comes from two XML backgrounds chosen by checked state. A touch hides the check box and shows
 * the spinner when ShowEnable is set (on any touch event) or, on ACTION_DOWN, when a
 * RequestDataListener is registered, which is then asked to load data. Callers end the loading by
 * calling setChecked, which shows the check box again and hides the spinner.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.xm.csee.R;

/**
 * 自定义Switch，带有进度条加载，用以Switch状态改变时的过渡加载
 */
@Deprecated
public class ProgressbarSwitch extends RelativeLayout implements View.OnClickListener, View.OnTouchListener
{

    private static final String TAG                 = "zyy-------";
    private CheckBox            mCheckBox;
    private ProgressBar         mProgressBar;
    private int                 openBackResourceId;
    private int                 closeBackResourceId;
    private boolean             isChecked;
    private StateListDrawable   mStateListDrawable;
    /**
     * When true, every touch event on the check box swaps it for the spinner, not only
     * ACTION_DOWN, even when no listener is set.
     */
    private boolean ShowEnable =false;
    private int                 progressbarColor;

    private RequestDataListener mRequestDataListener;
    private RotateDrawable      mRotateDrawable;

    public ProgressbarSwitch(Context context)
    {
        this(context, null);
    }

    public ProgressbarSwitch(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ProgressbarSwitch(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);

    }

    @SuppressWarnings("deprecation")
    private void initView(Context context, AttributeSet attrs)
    {
        mCheckBox = new CheckBox(context);
        // Inflated with a null parent, so the root's layout params from the XML are not applied;
        // the params built below are used instead.
        mProgressBar = (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.progress_switch, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mCheckBox, params);
        // Added after the check box with the same centered params, so the spinner is drawn over
        // the same spot; it starts hidden.
        addView(mProgressBar, params);
        mProgressBar.setVisibility(View.GONE);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressbarSwitch, 0, 0);
        // Attributes are read by position in R.styleable.ProgressbarSwitch, so these indexes must
        // follow its declaration order. A background left unset has an id of 0, which getDrawable
        // cannot load, so it is skipped below.
        openBackResourceId = typedArray.getResourceId(0, 0);
        closeBackResourceId = typedArray.getResourceId(1, 0);
        isChecked = typedArray.getBoolean(2, false);
        ShowEnable = typedArray.getBoolean(4, false);
        // Holds a resource id that is passed to getDrawable below, so it must name something
        // loadable as a drawable; the default is a color from the libs module.
        progressbarColor=typedArray.getResourceId(3, com.ui.libs.R.color.theme_color);

        // 已经交给资源引用资源管理器管理，此处需要重新释放，以防报错
        typedArray.recycle();
        // If an id was 0, that state gets no entry, so the check box shows no button image in that
        // state.
        mStateListDrawable = new StateListDrawable();
        if (openBackResourceId != 0)
        {
            mStateListDrawable.addState(new int[] { android.R.attr.state_checked },
                    getContext().getResources().getDrawable(openBackResourceId));
        }
        if (closeBackResourceId != 0)
        {
            mStateListDrawable.addState(new int[] { -android.R.attr.state_checked },
                    getContext().getResources().getDrawable(closeBackResourceId));
        }
        mCheckBox.setButtonDrawable(mStateListDrawable);
        mProgressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(progressbarColor));
        mCheckBox.setOnClickListener(this);
        mCheckBox.setOnTouchListener(this);
        mCheckBox.setChecked(isChecked);
    }
    /**
     * Ends a load: however the spinner was shown, the check box is shown again with the new state.
     * The isChecked field is not updated here, only by onClick.
     */
    public void setChecked(boolean checked)
    {
        mCheckBox.setChecked(checked);
        if(mProgressBar.getVisibility()==View.VISIBLE){
            mProgressBar.setVisibility(View.GONE);
        }
        mCheckBox.setVisibility(View.VISIBLE);
    }
    public boolean isChecked()
    {
        return mCheckBox.isChecked();
    }

    @Override
    public void onClick(View v)
    {
        // CheckBox toggles itself before its click listener runs, so this reads the state after
        // the click.
        isChecked = mCheckBox.isChecked();
        Log.d(TAG, "mCheckBox  isChecked  :" + isChecked);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if(ShowEnable){
            mProgressBar.setVisibility(View.VISIBLE);
            mCheckBox.setVisibility(View.GONE);
        }
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (mRequestDataListener != null)
                {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mCheckBox.setVisibility(View.GONE);
                    mRequestDataListener.requestData();
                }
                break;
        }
        // Returning false leaves the event to the CheckBox, so its own touch handling (toggle and
        // click) still runs.
        return false;
    }

    public interface RequestDataListener
    {
        /**
         * The returned boolean is not read by onTouch.
         */
        public boolean requestData();
    }

    public void setRequestDataListener(RequestDataListener listener)
    {
        mRequestDataListener = listener;
    }

}
