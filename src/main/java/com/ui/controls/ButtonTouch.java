/*
 * Tab-style button that inflates an image-and-text layout and styles it from XML attributes. Each
 * look comes in two variants, index 0 and index 1, chosen by _btnValue. The touch listener on the
 * inner layout shows variant 1 while pressed and variant 0 after release or cancel, and reports a
 * tap to OnTabClickListener with the stored position unless the gesture produced more than eight
 * move events. onFinishInflate must have run before setValue, since both look up the child views
 * it finds.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ui.libs.R;

public class ButtonTouch extends LinearLayout
{
    private LinearLayout mLayout;
    private ImageView mImage = null;
    private TextView mText = null;
    /**
     * Background resources for variant 0 and variant 1; _btnValue indexes this array, so it must
     * be 0 or 1.
     */
    private int[] _imageID = new int[2];
    /**
     * Despite the name, holds colour values read with getColor, in the same 0/1 order as _imageID.
     */
    private int[] _textID = new int[2];
    private float _textSize;
    private String _text;
    private int _btnValue = 0;
    /**
     * Value passed back to the click listener; it is 0 until setPosition is called.
     */
    private int mPosition;
    /**
     * Set once a press has moved too far to count as a tap; reset on each ACTION_DOWN.
     */
    private boolean mIsIntercept;
    private int mMoveTimes;
    private OnTabClickListener mOnTabClickListener;
    
    /**
     * Defaults to Integer.MAX_VALUE, so text is not limited to a line count unless the attribute
     * is given.
     */
    private int maxLines;

    public ButtonTouch(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Inflates into this view, so the child ids can be looked up later in onFinishInflate.
        LayoutInflater.from(context).inflate(R.layout.bottom_touch_btn, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonTouch);
        _btnValue = typedArray.getInteger(R.styleable.ButtonTouch_BtValue, 0);
        _imageID[0] = typedArray.getResourceId(R.styleable.ButtonTouch_BtImageNormalBg, 0);
        _imageID[1] = typedArray.getResourceId(R.styleable.ButtonTouch_BtImageSelectedBg, 0);
        _textID[0] = typedArray.getColor(R.styleable.ButtonTouch_BtTextNormalColor, 0);
        _textID[1] = typedArray.getColor(R.styleable.ButtonTouch_BtTextSelectedColor, 0);
        // Default of 13 sp is converted to pixels so it matches the pixel value getDimension
        // returns.
        _textSize = typedArray.getDimension(R.styleable.ButtonTouch_BtTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, context.getResources().getDisplayMetrics()));
        _text = typedArray.getString(R.styleable.ButtonTouch_BtText);
        maxLines = typedArray.getInt(R.styleable.ButtonTouch_BtMaxLines, Integer.MAX_VALUE);

        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        mLayout = (LinearLayout) findViewById(R.id.ll);
        mImage = (ImageView) findViewById(R.id.btn_iv);
        mText = (TextView) findViewById(R.id.btn_tv);

        // Text styling is applied only when a text attribute was given; the image background is
        // always set.
        if (_text != null)
        {
            mText.setText(_text);
            mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
            mText.setTextColor(_textID[_btnValue]);
            mText.setMaxLines(maxLines);
            mText.setEllipsize(TextUtils.TruncateAt.END);
        }
        mImage.setBackgroundResource(_imageID[_btnValue]);
        mLayout.setOnTouchListener(new OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Prints the action code of every touch event to standard output.
                System.out.println("event.getAction()--"+event.getAction());
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // A fresh press starts the move counter from zero and shows variant 1.
                        mIsIntercept = false;
                        mMoveTimes = 0;
                        mImage.setBackgroundResource(_imageID[1]);
                        mText.setTextColor(_textID[1]);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mMoveTimes++;
                        // A ninth move event cancels the click for this gesture.
                        if (mMoveTimes > 8)
                        {
                            mIsIntercept = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release always returns to variant 0, whatever _btnValue holds.
                        mImage.setBackgroundResource(_imageID[0]);
                        mText.setTextColor(_textID[0]);
                        if (mOnTabClickListener != null && !mIsIntercept)
                        {
                            mOnTabClickListener.onTabClick(v, mPosition);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mImage.setBackgroundResource(_imageID[0]);
                        mText.setTextColor(_textID[0]);
                        break;
                    default:
                        break;
                }
                // Consumes every event so the layout keeps receiving the rest of the gesture.
                return true;
            }
        });
    }

    /**
     * Switches both text colour and image to the given variant; val must be 0 or 1.
     */
    public void setValue(int val)
    {
        _btnValue = val;
        mText.setTextColor(_textID[_btnValue]);
        mImage.setBackgroundResource(_imageID[_btnValue]);
    }

    public int getValue()
    {
        return _btnValue;
    }

    public void setPosition(int pos)
    {
        this.mPosition = pos;
    }

    public void setOnClick(OnTabClickListener mOnTabClickListener)
    {
        this.mOnTabClickListener = mOnTabClickListener;
    }
    
    public interface OnTabClickListener
    {
        void onTabClick(View view, int position);
    }
}
