/*
 * Builds a small rounded white-on-red label in code and hangs it on another view by re-parenting:
 * a new FrameLayout takes the target's slot in its parent, holds the target stretched to fill it,
 * and draws the badge over it at the top end. The badge starts hidden, so a caller calls
 * setTargetView once the target sits in a parent, then setBadgeCount whenever the number changes.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Red count badge on the top-right corner of another view. setTargetView puts the target and the
 * badge into one FrameLayout in the target's place; a count of 0 or less hides the badge and
 * counts above 99 show "99+".
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        // Sizes are dp scaled by density: at density 3 the padding is 12 px and the minimum 48 px,
        // and the 24 px corner radius makes a one-digit badge a round dot.
        int pad = dp(4);
        setPadding(pad, 0, pad, 0);
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xffe53935);
        bg.setCornerRadius(dp(8));
        setBackground(bg);
        // These FrameLayout params are what place the badge in the top-end corner when
        // holder.addView(this) runs.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        setLayoutParams(lp);
        setVisibility(View.GONE);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** The target must already have a parent. */
    public void setTargetView(View target) {
        // A view can have only one parent, so any earlier attachment is dropped first; the old
        // holder FrameLayout stays around its target.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // With no parent there is no slot to take over, and the badge stays detached, so later
        // counts show nowhere.
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(target);
        // The target's params go to the holder so it keeps the target's size and place; the target
        // then fills the holder.
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout holder = new FrameLayout(getContext());
        parent.addView(holder, index, lp);
        holder.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        holder.addView(this);
    }

    public void setBadgeCount(int count) {
        if (count <= 0) {
            setVisibility(View.GONE);
        } else {
            setText(count > 99 ? "99+" : String.valueOf(count));
            setVisibility(View.VISIBLE);
        }
    }
}
