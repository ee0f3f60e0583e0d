package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ui.libs.R;

/**
 * Row of tabs: each child view given in the layout is one tab, the first one selected at start.
 * A click on a tab selects it and calls OnTabBarClickListener with its index and text.
 */
public class XTabBar extends LinearLayout implements View.OnClickListener
{
    private OnTabBarClickListener mOnTabBarClickListener;

    public XTabBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).setOnClickListener(this);
        }
        select(0);
    }

    @Override
    public void onClick(View v)
    {
        int index = indexOfChild(v);
        select(index);
        if (mOnTabBarClickListener != null)
        {
            String text = v instanceof TextView ? ((TextView) v).getText().toString() : "";
            mOnTabBarClickListener.onTabBarClickClick(this, index, text);
        }
    }

    private void select(int index)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            View tab = getChildAt(i);
            tab.setSelected(i == index);
            tab.setBackgroundResource(i == index ? R.color.btn_selected : R.color.btn_normal);
        }
    }

    public void setOnTabBarClickListener(OnTabBarClickListener ls)
    {
        mOnTabBarClickListener = ls;
    }

    public interface OnTabBarClickListener
    {
        void onTabBarClickClick(XTabBar bar, int index, String text);
    }
}
