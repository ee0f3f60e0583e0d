/*
 * A settings-style row that inflates a layout holding a title, an optional tip, a spinner and a
 * right-hand text, and fills them from XML attributes. The constructor reads the attributes and
 * looks up the child views, and onFinishInflate then applies padding and texts. setEnabled greys
 * the three texts with the line colour and later restores the colours it saved. The spinner's
 * touch listener sets a flag that the wrapped selection callback passes on as isTouched, so
 * listeners can tell a user's pick from a programmatic one.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.xm.csee.R;

public class SpinnerSelectItem extends FrameLayout implements View.OnTouchListener {

    private String title;
    private String tip;
    private String right;

    private float leftPadding;
    private float rightPadding;

    private TextView tvTitle;
    private TextView tvTip;
    private Spinner spinner;
    private TextView tvRight;
    private LinearLayout content;

    /**
     * Text colours saved as the enabled look, restored when setEnabled(true) is called.
     */
    private int originTitleColor, originTipColor, originRightColor;


    public SpinnerSelectItem(Context context) {
        this(context, null);
    }

    public SpinnerSelectItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinnerSelectItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        //获取自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpinnerSelectItem);
        // A tipStyle of 0 selects ssi_tip_2, and any other value selects ssi_tip_1.
        int tipStyle = ta.getInt(3, 0);
        title = ta.getString(0);
        tip = ta.getString(1);
        right = ta.getString(2);

        // Defaults to 15dp in pixels, so 30px at a density of 2.
        leftPadding = ta.getDimension(4, dp2px(15));
        rightPadding = ta.getDimension(5, dp2px(15));

        // Every attribute is read before recycling, because the TypedArray must not be touched
        // afterwards.
        ta.recycle();
        LayoutInflater.from(context).inflate(R.layout.spinner_list_select_item, this, true);
        tvTitle = (TextView) findViewById(R.id.ssi_title);
        spinner = (Spinner) findViewById(R.id.ssi_spinner);
        if (tipStyle == 0) {
            tvTip = (TextView) findViewById(R.id.ssi_tip_2);
        } else {
            tvTip = (TextView) findViewById(R.id.ssi_tip_1);
        }
        tvRight = (TextView) findViewById(R.id.ssi_right_tv);
        content = (LinearLayout) findViewById(R.id.content);
        // Lets onTouch see presses on the spinner so that selections can be marked as user-made.
        spinner.setOnTouchListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (content != null) {
            // Float dimensions are truncated to whole pixels, and the top and bottom padding are
            // kept.
            content.setPadding((int) leftPadding, content.getPaddingTop(), (int) rightPadding, content.getPaddingBottom());
        }
        if (title != null) {
            tvTitle.setText(title);
        }
        if (tip != null) {
            tvTip.setVisibility(View.VISIBLE);
            tvTip.setText(tip);
        }
        // A right text replaces the spinner, so the row shows fixed text instead of a choice.
        if (right != null) {
            spinner.setVisibility(View.GONE);
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(right);
        }
        originTitleColor = tvTitle.getCurrentTextColor();
        originTipColor = tvTip.getCurrentTextColor();
        originRightColor = tvRight.getCurrentTextColor();
    }

    public TextView getTitle() {
        return tvTitle;
    }

    public TextView getTip() {
        return tvTip;
    }

    public Spinner getSpinner() {
        return spinner;
    }
    public TextView getTvRight() {
        return tvRight;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            // Reads the colours again just before greying them, so that later re-enabling restores
            // them.
            originTitleColor = tvTitle.getCurrentTextColor();
            originTipColor = tvTip.getCurrentTextColor();
            originRightColor = tvRight.getCurrentTextColor();
        }
        tvTitle.setEnabled(enabled);
        tvTip.setEnabled(enabled);
        tvRight.setEnabled(enabled);
        spinner.setEnabled(enabled);
        tvTitle.setTextColor(enabled ? originTitleColor : getResources().getColor(R.color.line_color));
        tvTip.setTextColor(enabled ? originTipColor : getResources().getColor(R.color.line_color));
        tvRight.setTextColor(enabled ? originRightColor : getResources().getColor(R.color.line_color));
    }

    /**
     * dp转换成px
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private OnItemSelectedListener mOnItemSelectedListener;

    /**
     * Replaces any listener set directly on the spinner and forwards each selection with this row
     * as the ViewGroup.
     */
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;

        if (spinner != null) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (mOnItemSelectedListener != null) {
                        mOnItemSelectedListener.onItemSelected(SpinnerSelectItem.this, parent, view, position, id,SpinnerIsTouched);
                        // Cleared after each forwarded event, so a later setSelection call reports
                        // false. The flag is left as it is when no listener is set.
                        SpinnerIsTouched = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    public void setSelection(int position) {
        if(spinner!= null) {
            spinner.setSelection(position);
        }
    }

    public interface OnItemSelectedListener {
         /**
          * isTouched is true when a finger went down on the spinner before this selection.
          */
         void onItemSelected(ViewGroup viewGroup, AdapterView<?> parent, View view, int position, long id,boolean isTouched);
    }


    private boolean SpinnerIsTouched;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press sets the flag. Returning false lets the spinner still handle the
                // touch and open its list.
                SpinnerIsTouched = true;
                break;
            default:
                break;
        }
        return false;
    }

    public int getSelectedItemPosition(){
        // Stays -1 when there is no spinner, and Spinner also returns -1 when nothing is selected.
        int position =-1;
        if(spinner!= null){
            position = spinner.getSelectedItemPosition();
        }
        return position;
    }
}
