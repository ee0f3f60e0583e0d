/*
 * Stacks a cropped image, a top title, a bottom text and four ButtonCheck children in one
 * RelativeLayout, and draws a progress line and an optional percent over them. All four buttons
 * report clicks to onButtonClick, which turns the button into a speed code, shows or hides the
 * normal-speed button and tells the listener. onButtonClick always returns false, so no button's
 * value ever toggles. The colour, width, outline, clear-at-100, percent-style and progress setters
 * store a value and invalidate. dispatchDraw then reads those values after the children are drawn,
 * so the line lies on top of them.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ui.controls.data.PercentStyle;

/**
 * Video thumbnail with a square progress line along its edge, a title on top, a text at the
 * bottom and play buttons over it: a centre play button (an indicator whose value the owner
 * sets), slow and fast buttons at the sides and a normal-speed button that shows after slow or
 * fast was chosen. The speed buttons call OnSpeedPlayBtnClickListener.onSpeedPlay with 0 normal,
 * 1 fast, 2 slow.
 */
public class SquareProgressBar extends RelativeLayout implements ButtonCheck.OnButtonClickListener
{
    /**
     * These codes are the values passed to OnSpeedPlayBtnClickListener.onSpeedPlay.
     */
    private static final int SPEED_NORMAL = 0;
    private static final int SPEED_FAST = 1;
    private static final int SPEED_SLOW = 2;

    private ImageView mImage;
    private TextView mTitle;
    private TextView mBottom;
    private ButtonCheck mPlayBtn;
    private ButtonCheck mSlowBtn;
    private ButtonCheck mFastBtn;
    private ButtonCheck mNormalBtn;
    private OnSpeedPlayBtnClickListener mOnSpeedPlayBtnClickListener;

    /**
     * Shared by the progress line and the percent text colour; the outline draws with a copy of
     * it.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mOutline = true;
    private boolean mClearOnHundred;
    private PercentStyle mPercentStyle;
    /**
     * Always 0 to 100, because setProgress clamps before storing.
     */
    private int mProgress;

    public SquareProgressBar(Context context)
    {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Clears the ViewGroup default of skipping its own draw pass, since this view draws in
        // dispatchDraw.
        setWillNotDraw(false);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        // Default line width is 2 dp until setWidth changes it.
        mPaint.setStrokeWidth(dp2px(2));

        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTitle = newText(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_TOP);
        lp.addRule(CENTER_HORIZONTAL);
        addView(mTitle, lp);

        mBottom = newText(context);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(mBottom, lp);

        // The play button only shows state; clicks on it go to the list item underneath.
        mPlayBtn = newButton(context, "\u25B6", CENTER_IN_PARENT, VISIBLE);
        mPlayBtn.setClickable(false);
        mSlowBtn = newButton(context, "<<", ALIGN_PARENT_LEFT, GONE);
        mFastBtn = newButton(context, ">>", ALIGN_PARENT_RIGHT, GONE);
        mNormalBtn = newButton(context, "1x", CENTER_IN_PARENT, GONE);
    }

    private TextView newText(Context context)
    {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(GONE);
        return tv;
    }

    private ButtonCheck newButton(Context context, String word, int rule, int visibility)
    {
        ButtonCheck bc = new ButtonCheck(context);
        // No images are set on these buttons, so ButtonCheck shows this word on a coloured block,
        // passed through its text lookup.
        bc.setFaceText(word);
        // Every button's clicks come back to onButtonClick below.
        bc.setOnButtonClick(this);
        bc.setVisibility(visibility);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The normal-speed and play buttons both use CENTER_IN_PARENT, so they overlap in the
        // middle.
        lp.addRule(rule);
        lp.addRule(CENTER_VERTICAL);
        addView(bc, lp);
        return bc;
    }

    @Override
    public boolean onButtonClick(ButtonCheck bc, boolean checked)
    {
        // Identity comparison picks the speed code from the clicked button.
        int speed;
        if (bc == mSlowBtn)
        {
            speed = SPEED_SLOW;
        }
        else if (bc == mFastBtn)
        {
            speed = SPEED_FAST;
        }
        else if (bc == mNormalBtn)
        {
            speed = SPEED_NORMAL;
        }
        else
        {
            // Only the play button is left here, and it is made unclickable, so nothing is
            // reported for it.
            return false;
        }
        // The normal-speed button is offered only while playing slow or fast.
        mNormalBtn.setVisibility(speed == SPEED_NORMAL ? GONE : VISIBLE);
        if (mOnSpeedPlayBtnClickListener != null)
        {
            mOnSpeedPlayBtnClickListener.onSpeedPlay(speed);
        }
        // False keeps each button's value at 0, so they act as push buttons and never show their
        // selected look.
        return false;
    }

    public void setImageResource(int resId)
    {
        mImage.setImageResource(resId);
    }

    public void setImageBitmap(Bitmap bitmap)
    {
        mImage.setImageBitmap(bitmap);
    }

    public ButtonCheck getPlayBtn()
    {
        return mPlayBtn;
    }

    public void setTitleName(String title)
    {
        mTitle.setText(title);
    }

    public void showTitleName()
    {
        mTitle.setVisibility(VISIBLE);
    }

    public void setBottomText(String text)
    {
        mBottom.setText(text);
    }

    public void showBottomMsg()
    {
        mBottom.setVisibility(VISIBLE);
    }

    public void showPlayBtn()
    {
        mPlayBtn.setVisibility(VISIBLE);
    }

    public void hidePlayBtn()
    {
        mPlayBtn.setVisibility(GONE);
    }

    public void showFastPlayBtn()
    {
        mFastBtn.setVisibility(VISIBLE);
    }

    public void hideFastPlayBtn()
    {
        mFastBtn.setVisibility(GONE);
    }

    public void showSlowPlayBtn()
    {
        mSlowBtn.setVisibility(VISIBLE);
    }

    public void hideSlowPlayBtn()
    {
        mSlowBtn.setVisibility(GONE);
    }

    public void showNormalPlayBtn()
    {
        mNormalBtn.setVisibility(VISIBLE);
    }

    public void setOnSpeedPlayBtnClickListener(OnSpeedPlayBtnClickListener ls)
    {
        mOnSpeedPlayBtnClickListener = ls;
    }

    /**
     * Colour of the progress line, the outline and the percent text, e.g. "#C9C9C9".
     */
    public void setColor(String color)
    {
        mPaint.setColor(Color.parseColor(color));
        invalidate();
    }

    /**
     * Line width in dp; 0 draws a hairline.
     */
    public void setWidth(int width)
    {
        mPaint.setStrokeWidth(dp2px(width));
        invalidate();
    }

    /**
     * Whether a thin frame is drawn around the whole image.
     */
    public void drawOutline(boolean outline)
    {
        mOutline = outline;
        invalidate();
    }

    /**
     * Whether the line and the percent disappear once the progress reaches 100.
     */
    public void setClearOnHundred(boolean clear)
    {
        mClearOnHundred = clear;
        invalidate();
    }

    /**
     * Style of the percent text; without a style no percent is drawn.
     */
    public void setPercentStyle(PercentStyle style)
    {
        mPercentStyle = style;
        invalidate();
    }

    /**
     * Progress 0 to 100, drawn clockwise along the edge from the top centre.
     */
    public void setProgress(int progress)
    {
        // Out-of-range input is clamped, e.g. 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        // Half the stroke width, at least 0.5 px, insets the path so the stroke is not cut off at
        // the view's edges.
        float half = Math.max(mPaint.getStrokeWidth(), 1) / 2;
        float w = getWidth() - half;
        float h = getHeight() - half;
        if (mOutline)
        {
            // Uses a copy so the 1 px frame width does not change the progress line's width.
            Paint frame = new Paint(mPaint);
            frame.setStrokeWidth(1);
            canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, frame);
        }
        // Nothing is drawn at 0. At 100 the line and the percent are skipped only when
        // clear-on-hundred is set.
        if (mProgress <= 0 || (mClearOnHundred && mProgress >= 100))
        {
            return;
        }
        Path edge = new Path();
        // The path starts at the top centre and runs clockwise: right, down, left, up, then closes
        // back to the start.
        edge.moveTo(getWidth() / 2f, half);
        edge.lineTo(w, half);
        edge.lineTo(w, h);
        edge.lineTo(half, h);
        edge.lineTo(half, half);
        edge.close();
        PathMeasure measure = new PathMeasure(edge, false);
        Path done = new Path();
        // Worked example: a 100x100 view with a 2 px stroke has half 1, so w and h are 99. The
        // path measures 49 + 98 + 98 + 98 + 49 = 392. Progress 25 gives 98, which covers the
        // top-right half and then runs down the right side to (99, 50).
        measure.getSegment(0, measure.getLength() * mProgress / 100f, done, true);
        canvas.drawPath(done, mPaint);

        if (mPercentStyle != null)
        {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(mPaint.getColor());
            text.setTextSize(mPercentStyle.mTextSize);
            text.setTextAlign(mPercentStyle.mAlign);
            // The anchor x follows the text alignment: the left edge, the right edge or the
            // centre.
            float x = mPercentStyle.mAlign == Paint.Align.LEFT ? 0
                    : mPercentStyle.mAlign == Paint.Align.RIGHT ? getWidth() : getWidth() / 2f;
            // ascent is negative, so this baseline centres the text's height vertically in the
            // view.
            float y = (getHeight() - text.ascent() - text.descent()) / 2f;
            canvas.drawText(mProgress + (mPercentStyle.mPercentSign ? "%" : ""), x, y, text);
        }
    }

    /**
     * The cast truncates, so fractional pixels are dropped.
     */
    private int dp2px(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public interface OnSpeedPlayBtnClickListener
    {
        /**
         * @param speed 0 normal, 1 fast, 2 slow
         */
        void onSpeedPlay(int speed);
    }
}
