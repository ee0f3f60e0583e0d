package com.ui.controls.rollerradiogroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ui.libs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text items of which one is selected. setData fills it; a tap on an item, or
 * setSelectedId with notify, reports a changed selection to OnRollerListener with the item's
 * index and the one selected before.
 */
public class RollerRadioGroup extends RadioGroup
{
    private List<String> mData = new ArrayList<String>();
    private int mSelected = -1;
    private OnRollerListener mOnRollerListener;

    public RollerRadioGroup(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(List<String> data, int selected)
    {
        removeAllViews();
        mData = new ArrayList<String>(data);
        mSelected = -1;
        for (int i = 0; i < mData.size(); i++)
        {
            final int index = i;
            RadioButton rb = new RadioButton(getContext());
            rb.setId(View.generateViewId());
            rb.setButtonDrawable(null);
            rb.setGravity(Gravity.CENTER);
            rb.setText(mData.get(i));
            rb.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    select(index, true);
                }
            });
            addView(rb, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (selected >= 0 && selected < mData.size())
        {
            select(selected, false);
        }
    }

    public List<String> getData()
    {
        return mData;
    }

    /**
     * Selects the item with this text; notify reports it to the listener when the selection
     * changes. An unknown text changes nothing.
     */
    public void setSelectedId(String item, boolean notify)
    {
        int index = mData.indexOf(item);
        if (index >= 0)
        {
            select(index, notify);
        }
    }

    public void setOnRollerListener(OnRollerListener ls)
    {
        mOnRollerListener = ls;
    }

    private void select(int index, boolean notify)
    {
        int last = mSelected;
        mSelected = index;
        check(getChildAt(index).getId());
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).setBackgroundResource(i == index ? R.color.btn_selected : R.color.transparent);
        }
        if (notify && index != last && mOnRollerListener != null)
        {
            mOnRollerListener.onItemSelected(this, index, last);
        }
    }

    public interface OnRollerListener
    {
        void onItemSelected(RollerRadioGroup group, int selectedId, int lastSelectedId);
    }
}
