/*
 * An ImageView that overlays a right-triangle badge in its bottom-right corner with centred text.
 * onSizeChanged sets the text size and font metrics from the view size. setText then sizes the
 * triangle from the text bounds, builds the path and places the text. onDraw paints the badge only
 * when the text is not empty.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class BadgeImageView extends ImageView {
    private static final int TEXT_COLOR = 0xE6FFFFFF;
    private static final int BACKGROUND = 0xE6D0D0D0;
    private int textColor = TEXT_COLOR;
    private int backgroundColor = BACKGROUND;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Path mPath;
    private float length;
    private float textSize;
    private Rect textRect;
    private float textX;
    private float textY;
    private Paint.FontMetrics fontMetrics;
    private String mText;

    public BadgeImageView(Context context) {
        this(context, null);
    }

    public BadgeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);

        textRect = new Rect();
        mPath = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Text size is 15% of the smaller side, so a 200x100 view uses 15 px.
        textSize = Math.min(w * 0.15f, h * 0.15f);
        mPaint.setTextSize(textSize);
        fontMetrics = mPaint.getFontMetrics();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(mText)) {
            mPaint.setColor(backgroundColor);
            canvas.drawPath(mPath, mPaint);
            mPaint.setColor(textColor);
            // Since ascent is negative, subtracting the average of ascent and descent moves the
            // baseline so the glyphs are centred vertically on textY.
            canvas.drawText(mText, textX, textY - ((fontMetrics.ascent + fontMetrics.descent) / 2), mPaint);
        }
    }

    public void setText(final String text) {
        // The work is posted so that it runs after layout, when the measured size and the text
        // size from onSizeChanged are set.
        post(new Runnable() {
            @Override
            public void run() {
                // A null text keeps the previous text and length, though the path is still rebuilt
                // from them.
                if (text != null) {
                    mText = text;
                    mPaint.getTextBounds(text, 0, text.length(), textRect);
                    // The leg length is twice the larger text bound plus 3 dp, capped at the
                    // smaller side. For example, a 20x12 text bound at density 2 gives 40 + 6 =
                    // 46.
                    length = Math.max(textRect.width(), textRect.height()) * 2;

                    length += dp2px(3);

                    if (length > Math.min(getMeasuredHeight(), getMeasuredWidth())) {
                        length = Math.min(getMeasuredHeight(), getMeasuredWidth());
                    }
                }
                createPath();
                invalidate();
            }
        });
    }

    private void createPath() {
        mPath.reset();
        // The triangle's legs run along the bottom and right edges.
        mPath.moveTo(getMeasuredWidth() - length, getMeasuredHeight());
        mPath.lineTo(getMeasuredWidth(), getMeasuredHeight());
        mPath.lineTo(getMeasuredWidth(), getMeasuredHeight() - length);
        mPath.close();

        // The text centre sits a quarter of the leg in from each edge. With a leg of 46 in a
        // 200x100 view, that is (188.5, 88.5).
        textX = getMeasuredWidth() - length / 4;
        textY = getMeasuredHeight() - length / 4;
    }


    private float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }


    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
