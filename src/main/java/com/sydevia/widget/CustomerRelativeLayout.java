/*
 * A RelativeLayout that registers itself as its own click listener and passes every click on to an
 * optional OnTabClickListener, together with the integer position stored in it. Callers store the
 * position with setPosition and the callback with setOnClick, in either order, because both are
 * read only when a click arrives.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomerRelativeLayout extends RelativeLayout implements View.OnClickListener
{
    private int position;
    private OnTabClickListener mOnTabClickListener;//点击监听

    public CustomerRelativeLayout(Context context) {
        super(context);
        // Each constructor makes the layout its own listener, so a later setOnClickListener call
        // on this view would replace onClick and end the tab callbacks.
        setOnClickListener(this);
    }

    public CustomerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public CustomerRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // With no listener set the click is dropped; the position sent is the one setPosition last
        // stored, 0 by default.
        if (mOnTabClickListener != null) {
            mOnTabClickListener.onTabClick(v, position);
        }
    }

    public interface OnTabClickListener {
        /**
         * 自定义tab被点击的事件处理
         * @param view
         * @param position
         */
        void  onTabClick(View view, int position);
    }
    public void setOnClick(OnTabClickListener  mOnTabClickListener){
        this.mOnTabClickListener=mOnTabClickListener;
    }
}
