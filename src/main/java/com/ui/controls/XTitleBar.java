/*
 * Builds the whole bar in code inside the constructor from attributes read off the layout, so
 * every child exists before any setter can run. Three groups sit in the RelativeLayout: a left
 * LinearLayout pinned left, the title centred in the parent, and a right LinearLayout pinned right
 * that holds the second image button, the text button and the image button in that order. All
 * three ButtonChecks report to onButtonClick, which tells them apart by reference, while the text
 * button alone reports to onClick. Each click has its own listener field, and a null field makes
 * that click do nothing beyond the value toggle.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ui.libs.R;

/**
 * Title bar: a left (back) button with an optional left title, the title in the middle, and on the
 * right a text button, an image button and a second image button. The buttons are ButtonChecks:
 * each click toggles the button's value and then calls the bar's listener, so the listener reads
 * the new value (getSecondRightValue). A button shows when it has an image from the layout or a
 * click listener; the second right button only through its image or setSecondRightIvVisible.
 */
public class XTitleBar extends RelativeLayout implements ButtonCheck.OnButtonClickListener, View.OnClickListener
{
    /** Child views that setViewVisibility can switch. */
    public enum ViewName
    {
        /**
         * The only constant; setViewVisibility handles no other view.
         */
        mRightIv
    }

    private ButtonCheck mLeftBtn;
    private TextView mLeftTitle;
    private TextView mTitle;
    private TextView mRightTv;
    private ButtonCheck mRightIv;
    private ButtonCheck mSecondRightIv;

    private OnLeftClickListener mOnLeftClickListener;
    /**
     * The right image and text buttons share one listener type but keep separate fields, so each
     * can have its own action.
     */
    private OnRightClickListener mOnRightIvClickListener;
    private OnRightClickListener mOnRightTvClickListener;
    private OnSecondRightClickListener mOnSecondRightClickListener;

    public XTitleBar(Context context)
    {
        // Passes a null AttributeSet; unless the theme supplies them, the styled values fall back
        // to the defaults read below, so the three buttons start hidden.
        this(context, null);
    }

    public XTitleBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Every attribute is copied into locals before recycle, since the TypedArray must not be
        // read after it is recycled.
        TypedArray params = context.obtainStyledAttributes(attrs, R.styleable.XTitleBar);
        String title = params.getString(R.styleable.XTitleBar_TitleText);
        String rightTitle = params.getString(R.styleable.XTitleBar_RightTitleText);
        // Each pair is {normal image, selected image}; 0 means none was given, and newButton
        // treats a 0 normal image as no image.
        int[] left = {params.getResourceId(R.styleable.XTitleBar_LeftBtnNormal, 0),
                params.getResourceId(R.styleable.XTitleBar_LeftBtnSelected, 0)};
        int[] right = {params.getResourceId(R.styleable.XTitleBar_RightBtnNormal, 0),
                params.getResourceId(R.styleable.XTitleBar_RightBtnSelected, 0)};
        int[] secondRight = {params.getResourceId(R.styleable.XTitleBar_SecondRightBtnNormal, 0),
                params.getResourceId(R.styleable.XTitleBar_SecondRightBtnSelected, 0)};
        params.recycle();

        // The theme colour applies only when the layout set no background, so a background given
        // in XML wins.
        if (getBackground() == null)
        {
            setBackgroundResource(R.color.theme_color);
        }
        // At density 2.0, 8 dp becomes 16 px of side padding and the 48 dp minimum height becomes
        // 96 px.
        int pad = dp2px(8);
        setMinimumHeight(dp2px(48));
        setPadding(pad, 0, pad, 0);

        LinearLayout leftLayout = new LinearLayout(context);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);
        mLeftBtn = newButton(context, "<", left);
        mLeftTitle = newText(context);
        // Stays hidden until setLeftTitleText gets a non-empty text.
        mLeftTitle.setVisibility(GONE);
        leftLayout.addView(mLeftBtn);
        leftLayout.addView(mLeftTitle);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(leftLayout, lp);

        mTitle = newText(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setText(title);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred in the whole bar rather than between the side groups, so it stays in the middle
        // whatever the sides show; one line with an end ellipsis keeps its height fixed.
        lp.addRule(CENTER_IN_PARENT);
        addView(mTitle, lp);

        LinearLayout rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        mSecondRightIv = newButton(context, "\u2261", secondRight);
        mRightTv = newText(context);
        mRightTv.setOnClickListener(this);
        // Needs mRightTv created just above; it sets the text and hides the view when the layout
        // gave no right title.
        setRightTitleText(rightTitle);
        mRightIv = newButton(context, "\u2026", right);
        // Added left to right, so the image button sits at the far right edge and the second image
        // button furthest in.
        rightLayout.addView(mSecondRightIv);
        rightLayout.addView(mRightTv);
        rightLayout.addView(mRightIv);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(rightLayout, lp);
    }

    private ButtonCheck newButton(Context context, String word, int[] images)
    {
        ButtonCheck bc = new ButtonCheck(context);
        bc.setFaceText(word);
        bc.setNormalBg(images[0]);
        // With no selected image the normal one serves both values: normal id N with selected 0
        // gives N for both.
        bc.setSelectedBg(images[1] != 0 ? images[1] : images[0]);
        bc.setOnButtonClick(this);
        // Visibility depends only on the normal image; setLeftClick, setRightIvClick,
        // setLeftBtnResource and setSecondRightIvVisible can show the button later.
        bc.setVisibility(images[0] != 0 ? VISIBLE : GONE);
        int pad = dp2px(4);
        bc.setPadding(pad, pad, pad, pad);
        return bc;
    }

    private TextView newText(Context context)
    {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp2px(4);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /**
     * Every ButtonCheck built by newButton reports here; the checks compare references, and a
     * button whose listener is null still toggles its value.
     */
    @Override
    public boolean onButtonClick(ButtonCheck bc, boolean checked)
    {
        // The value changes before the listener runs, so the listener sees the new value.
        bc.setBtnValue(checked ? 0 : 1);
        if (bc == mLeftBtn && mOnLeftClickListener != null)
        {
            mOnLeftClickListener.onLeftclick();
        }
        else if (bc == mRightIv && mOnRightIvClickListener != null)
        {
            mOnRightIvClickListener.onRightClick();
        }
        else if (bc == mSecondRightIv && mOnSecondRightClickListener != null)
        {
            mOnSecondRightClickListener.onSecondRightClick();
        }
        return false;
    }

    @Override
    public void onClick(View v)
    {
        // Only mRightTv is registered with this listener, and a null text listener makes its click
        // do nothing.
        if (v == mRightTv && mOnRightTvClickListener != null)
        {
            mOnRightTvClickListener.onRightClick();
        }
    }

    public void setLeftClick(OnLeftClickListener ls)
    {
        mOnLeftClickListener = ls;
        // Setting the listener also shows the button, even one hidden for lack of an image;
        // passing null still shows it.
        mLeftBtn.setVisibility(VISIBLE);
    }

    public void setRightIvClick(OnRightClickListener ls)
    {
        mOnRightIvClickListener = ls;
        mRightIv.setVisibility(VISIBLE);
    }

    public void setRightTvClick(OnRightClickListener ls)
    {
        // Unlike the image buttons this leaves visibility alone: the text button shows only while
        // its text is non-empty.
        mOnRightTvClickListener = ls;
    }

    public void setSecondRightTvClick(OnSecondRightClickListener ls)
    {
        // Does not show the second right button; it needs an image from the layout or
        // setSecondRightIvVisible.
        mOnSecondRightClickListener = ls;
    }

    public void setTitleText(String title)
    {
        mTitle.setText(title);
    }

    /**
     * Text beside the left button; null or "" hides it.
     */
    public void setLeftTitleText(String text)
    {
        mLeftTitle.setText(text);
        mLeftTitle.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * Text of the right text button; null or "" hides it.
     */
    public void setRightTitleText(String text)
    {
        mRightTv.setText(text);
        mRightTv.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * Images of the left button for value 0 and value 1.
     */
    public void setLeftBtnResource(int normal, int selected)
    {
        // Unlike newButton, selected is stored as given, with no fallback to normal when it is 0.
        mLeftBtn.setNormalBg(normal);
        mLeftBtn.setSelectedBg(selected);
        mLeftBtn.setVisibility(VISIBLE);
    }

    public void setLeftBtnValue(int value)
    {
        mLeftBtn.setBtnValue(value);
    }

    public void setRightBtnValue(int value)
    {
        mRightIv.setBtnValue(value);
    }

    public int getSecondRightValue()
    {
        // Read inside the second right listener, this already returns the value toggled by
        // onButtonClick.
        return mSecondRightIv.getBtnValue();
    }

    public void setSecondRightIvVisible(int visibility)
    {
        mSecondRightIv.setVisibility(visibility);
    }

    public View getRightBtn()
    {
        return mRightIv;
    }

    public void setViewVisibility(ViewName name, int visibility)
    {
        switch (name)
        {
            case mRightIv:
                mRightIv.setVisibility(visibility);
                break;
        }
    }

    private int dp2px(int dp)
    {
        // The cast rounds toward zero: at density 1.33, 4 dp gives 5.32 and so 5 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public interface OnLeftClickListener
    {
        void onLeftclick();
    }

    public interface OnRightClickListener
    {
        void onRightClick();
    }

    public interface OnSecondRightClickListener
    {
        void onSecondRightClick();
    }
}
