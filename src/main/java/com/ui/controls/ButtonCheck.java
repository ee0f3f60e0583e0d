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
import android.widget.TextView;

import com.ui.libs.R;

/**
 * Two-state button: a face (image, or a word on a coloured block when it has no image) with an
 * optional label below and one to the right. A click asks OnButtonClickListener first, with the
 * state before the click; the value toggles between 0 and 1 only when there is no listener or the
 * listener returns true.
 */
public class ButtonCheck extends LinearLayout implements View.OnClickListener
{
    private TextView mFace;
    private TextView mBottomText;
    private TextView mRightText;
    /** Index 0 is the normal look, 1 the selected look; _btnValue picks one. */
    private int[] _imageID = new int[2];
    private int[] _textColor = new int[2];
    private int _btnValue = 0;
    private String mWord;
    private OnButtonClickListener mOnButtonClickListener;

    public ButtonCheck(Context context)
    {
        this(context, null);
    }

    public ButtonCheck(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        TypedArray params = context.obtainStyledAttributes(attrs, R.styleable.ButtonCheck);
        _imageID[0] = params.getResourceId(R.styleable.ButtonCheck_NormalBkg, 0);
        _imageID[1] = params.getResourceId(R.styleable.ButtonCheck_SelectedBkg, 0);
        _textColor[0] = params.getColor(R.styleable.ButtonCheck_TextNormalColor, Color.DKGRAY);
        _textColor[1] = params.getColor(R.styleable.ButtonCheck_TextSelectedColor, _textColor[0]);
        float textSize = params.getDimension(R.styleable.ButtonCheck_TextSize, 0);
        mWord = params.getString(R.styleable.ButtonCheck_Text);
        _btnValue = params.getInteger(R.styleable.ButtonCheck_BtnValue, 0) != 0 ? 1 : 0;
        String right = params.getString(R.styleable.ButtonCheck_RightText);
        String bottom = params.getString(R.styleable.ButtonCheck_BottomText);
        params.recycle();

        // Without a Text attribute the face word is the view's id name, so a button that has no
        // image still says which one it is.
        if (mWord == null && getId() != NO_ID)
        {
            try
            {
                mWord = getResources().getResourceEntryName(getId());
            }
            catch (Exception e)
            {
                mWord = null;
            }
        }

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        mFace = new TextView(context);
        mFace.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        mBottomText = new TextView(context);
        mBottomText.setGravity(Gravity.CENTER);
        mRightText = new TextView(context);
        mRightText.setPadding(pad, 0, 0, 0);
        if (textSize > 0)
        {
            mFace.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mBottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        column.addView(mFace, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        column.addView(mBottomText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mRightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setBottomText(bottom);
        setRightText(right);

        super.setOnClickListener(this);
        updateView();
    }

    @Override
    public void onClick(View v)
    {
        boolean checked = IsChecked();
        if (mOnButtonClickListener == null || mOnButtonClickListener.onButtonClick(this, checked))
        {
            setBtnValue(checked ? 0 : 1);
        }
    }

    public void setOnButtonClick(OnButtonClickListener ls)
    {
        mOnButtonClickListener = ls;
    }

    /**
     * Any value other than 0 counts as 1.
     */
    public void setBtnValue(int value)
    {
        _btnValue = value != 0 ? 1 : 0;
        updateView();
    }

    public int getBtnValue()
    {
        return _btnValue;
    }

    public void Checked(boolean checked)
    {
        setBtnValue(checked ? 1 : 0);
    }

    public boolean IsChecked()
    {
        return _btnValue == 1;
    }

    public void setNormalBg(int resId)
    {
        _imageID[0] = resId;
        updateView();
    }

    public void setSelectedBg(int resId)
    {
        _imageID[1] = resId;
        updateView();
    }

    /**
     * null or "" hides the label under the button.
     */
    public void setBottomText(String text)
    {
        mBottomText.setText(text);
        mBottomText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    /**
     * null or "" hides the label right of the button.
     */
    public void setRightText(String text)
    {
        mRightText.setText(text);
        mRightText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public String getRightText()
    {
        return mRightText.getText().toString();
    }

    /**
     * The word shown on the face while the current state has no image.
     */
    void setFaceText(String word)
    {
        mWord = word;
        updateView();
    }

    private void updateView()
    {
        int image = _imageID[_btnValue];
        if (image != 0)
        {
            mFace.setText("");
            mFace.setBackgroundResource(image);
            mFace.setPadding(0, 0, 0, 0);
        }
        else
        {
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
            // The word is a text-table key, like the texts of layouts.
            mFace.setText(mWord == null ? "" : com.lib.FunSDK.TS(mWord));
            mFace.setBackgroundResource(_btnValue == 1 ? R.color.btn_selected : R.color.btn_normal);
            mFace.setPadding(pad, pad / 2, pad, pad / 2);
        }
        int color = _textColor[_btnValue];
        mFace.setTextColor(image == 0 && _btnValue == 1 ? Color.WHITE : color);
        mBottomText.setTextColor(color);
        mRightText.setTextColor(color);
    }

    public interface OnButtonClickListener
    {
        /**
         * @param isChecked the state before this click
         * @return true to toggle the button's value, false to keep it
         */
        boolean onButtonClick(ButtonCheck button, boolean isChecked);
    }
}
