/*
 * A settings row made of a title, an optional tip, a checkbox drawn with on and off icons, and
 * optional divider lines above and below. The constructor reads the XML attributes by index and
 * inflates the child layout, and onFinishInflate applies those values to the children. A touch
 * listener on the checkbox raises a flag, so the change listener can tell a user toggle apart from
 * a programmatic one.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xm.csee.R;

import org.apache.commons.lang3.StringUtils;

public class CheckBoxSelectItem extends RelativeLayout implements View.OnClickListener,View.OnTouchListener {

    private float leftPadding;
    private float rightPadding;

    private int openBackResourceId;
    private int closeBackResourceId;
    private int state;
    private String title;
    private String tip;
    private boolean up_line;
    private boolean down_line;

    private ViewGroup mContent;
    private TextView mTitle;
    private TextView mTip;
    private CheckBox mCheckBox;

    private View mDownLine;
    private View mUpLine;
    private boolean SpinnerIsTouched;

    public CheckBoxSelectItem(Context context) {
        this(context, null);
    }

    public CheckBoxSelectItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxSelectItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The attributes are read by position. Indices 0 to 8 are title, tip, state, upper line,
        // lower line, on icon, off icon, left padding and right padding, so they must follow the
        // declared order of the styleable.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxSelectItem);
        title = array.getString(0);
        tip = array.getString(1);
        state = array.getInt(2,0);
        leftPadding = array.getDimension(7,dp2px(15));
        rightPadding = array.getDimension(8,dp2px(15));
        openBackResourceId = array.getResourceId(5, R.drawable.icon_open);
        closeBackResourceId = array.getResourceId(6, R.drawable.icon_off);
        up_line = array.getBoolean(3, false);
        down_line = array.getBoolean(4, false);
        array.recycle();

        // Because attachToRoot is true, the row's children become children of this layout, which
        // the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.checkbox_list_select_item, this, true);

        mContent = (ViewGroup) findViewById(R.id.content);
        mTitle = (TextView) findViewById(R.id.text_title);
        mTip = (TextView) findViewById(R.id.text_tip);
        // The checkbox id comes from the com.ui.libs R class, so the inflated layout must use that
        // id.
        mCheckBox = (CheckBox) findViewById(com.ui.libs.R.id.checkbox);
        mDownLine = findViewById(R.id.down_line);
        mUpLine = findViewById(R.id.up_line);

        // The checked state shows the on icon and the unchecked state shows the off icon.
        mStateListDrawable = new StateListDrawable();

        mStateListDrawable.addState(new int[]{android.R.attr.state_checked}, getContext().getResources().getDrawable(openBackResourceId));
        mStateListDrawable.addState(new int[]{-android.R.attr.state_checked}, getContext().getResources().getDrawable(closeBackResourceId));

        mCheckBox.setOnTouchListener(this);
    }

    private StateListDrawable mStateListDrawable;
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onFinishInflate() {
        // This runs only when the item itself is inflated from XML. An item created in code never
        // gets its title, tip, state, lines or padding applied.
        super.onFinishInflate();

        if (mTitle != null) {
            mTitle.setText(title);
        }
        if (mTip != null) {
            // A null or empty tip hides the tip view completely.
            if (StringUtils.isEmpty(tip)) {
                mTip.setVisibility(GONE);
            } else {
                mTip.setText(tip);
            }
        }
        if (mCheckBox != null) {
            mCheckBox.setButtonDrawable(mStateListDrawable);

            // Any nonzero state value starts the box checked.
            if(state == 0){
                mCheckBox.setChecked(false);
            } else {
                mCheckBox.setChecked(true);
            }
        }
        if (mUpLine != null) {
            mUpLine.setVisibility(up_line ? VISIBLE : GONE);
        }
        if (mDownLine != null) {
            mDownLine.setVisibility(down_line ? VISIBLE : GONE);
        }
        if (mContent != null) {
            // Horizontal padding comes from the attributes, while vertical padding reuses this
            // item's own padding.
            mContent.setPadding((int)leftPadding,getPaddingTop(),(int)rightPadding,getPaddingBottom());
        }
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * A programmatic change reports isTouched as whatever the flag holds, which is false unless a
     * touch-down has set it since the last change.
     */
    public void setChecked(boolean checked) {
        if (mCheckBox != null) {
            mCheckBox.setChecked(checked);
        }
    }

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
        if (mCheckBox != null) {
            // Changes are reported only after this is called, because the checkbox listener is
            // installed here.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mOnCheckedChangeListener != null) {
                        mOnCheckedChangeListener.onCheckedChanged(CheckBoxSelectItem.this, buttonView, isChecked,SpinnerIsTouched);
                    }
                    // The flag is cleared after each report, so the next programmatic change is
                    // not seen as touched.
                    SpinnerIsTouched = false;
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                SpinnerIsTouched = true;
                break;
            default:break;
        }
        return false;
    }

    public boolean isChecked(){
        if (mCheckBox != null) {
           return mCheckBox.isChecked();
        }
        return false;
    }

    /**
     * which is the new checked state, and isTouched says whether the change followed a touch on
     * the checkbox.
     */
    public interface OnCheckedChangeListener{
        void onCheckedChanged(ViewGroup parent, View view, boolean which, boolean isTouched);
    }
}
