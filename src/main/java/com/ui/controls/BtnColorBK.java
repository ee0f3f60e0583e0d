package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ui.libs.R;

/**
 * Text button on a coloured background (BkColor, theme colour by default): darker while pressed,
 * grey while disabled. A background given in the layout is kept,
 * with the layout's text colour.
 */
public class BtnColorBK extends TextView
{
    public BtnColorBK(Context context)
    {
        this(context, null);
    }

    public BtnColorBK(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray params = context.obtainStyledAttributes(attrs, R.styleable.BtnColorBK);
        int color = params.getColor(R.styleable.BtnColorBK_BkColor, getResources().getColor(R.color.theme_color));
        params.recycle();

        if (getBackground() == null)
        {
            // Pressed is the same colour at 3/4 brightness.
            int pressed = Color.argb(Color.alpha(color), Color.red(color) * 3 / 4, Color.green(color) * 3 / 4,
                    Color.blue(color) * 3 / 4);
            StateListDrawable bg = new StateListDrawable();
            bg.addState(new int[] {-android.R.attr.state_enabled},
                    new ColorDrawable(getResources().getColor(R.color.hint_color)));
            bg.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressed));
            bg.addState(new int[] {}, new ColorDrawable(color));
            setBackground(bg);
            setTextColor(Color.WHITE);
        }
        setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        setClickable(true);
    }
}
