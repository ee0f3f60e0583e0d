package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ui.libs.R;

/**
 * SeekBar with a bubble above its thumb that shows a text (the time being sought) while the user
 * drags: showIndicator opens it, moveIndicator sets the text and follows the thumb, hideIndicator
 * closes it.
 */
public class BubbleSeekBar extends SeekBar
{
    private PopupWindow mPopup;
    private TextView mBubble;
    private int mOffsetY;

    public BubbleSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mBubble = new TextView(context);
        mBubble.setBackgroundResource(R.color.dialog_bg);
        mBubble.setTextColor(getResources().getColor(R.color.white));
        mBubble.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        mBubble.setPadding(pad, pad / 2, pad, pad / 2);
        mPopup = new PopupWindow(mBubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopup.setTouchable(false);
    }

    /**
     * @param offsetY extra px between the bubble and the top of the bar
     */
    public void showIndicator(int offsetY)
    {
        mOffsetY = offsetY;
        if (!mPopup.isShowing() && getWindowToken() != null)
        {
            int[] pos = bubblePos();
            mPopup.showAtLocation(this, Gravity.NO_GRAVITY, pos[0], pos[1]);
        }
    }

    public void moveIndicator(String text)
    {
        mBubble.setText(text);
        if (mPopup.isShowing())
        {
            int[] pos = bubblePos();
            mPopup.update(pos[0], pos[1], -1, -1);
        }
    }

    public void hideIndicator()
    {
        if (mPopup.isShowing())
        {
            mPopup.dismiss();
        }
    }

    /** Screen position that centres the bubble over the thumb. */
    private int[] bubblePos()
    {
        mBubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        int thumbX = getPaddingLeft() + (getMax() > 0 ? track * getProgress() / getMax() : 0);
        loc[0] += thumbX - mBubble.getMeasuredWidth() / 2;
        loc[1] -= mBubble.getMeasuredHeight() + mOffsetY;
        return loc;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        hideIndicator();
        super.onDetachedFromWindow();
    }
}
