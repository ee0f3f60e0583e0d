package com.ui.controls;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView of the UI library; it can be built in code with a null AttributeSet.
 */
public class XMRecyclerView extends RecyclerView
{
    public XMRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
