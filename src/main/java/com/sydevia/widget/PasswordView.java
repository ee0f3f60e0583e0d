/*
 * Collects a fixed-length numeric code without an EditText. Soft-keyboard input arrives through
 * the InputConnection built in onCreateInputConnection, and hardware keys arrive through
 * onKeyDown. Both paths lead into add, deleteLast and enter, which edit mPassword and call the
 * listener. mPassword is the only state the input paths share, and onMeasure and onDraw read it
 * together with mLength to lay out and paint the boxes. A tap focuses the view and asks for the
 * soft keyboard, and each focus change repaints so the next-digit marker follows focus.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * A row of boxes for a numeric code, one digit per box. android:maxLength sets the number of
 * boxes (default 6) and android:password="true" shows dots instead of digits. Typing comes from
 * the number keyboard or hardware keys; every change, a full entry and the enter key are
 * reported to the PasswordListener.
 */
public class PasswordView extends View {

    public interface PasswordListener {
        /** The entry changed; changeText is the whole entry so far. */
        void passwordChange(String changeText);

        /** All boxes are filled. */
        void passwordComplete(String pwd);

        /** The enter (done) key was pressed. */
        void keyEnterPress(String password, boolean isComplete);
    }

    /**
     * Stroke colour for every box except the one marked for the next digit while the view is
     * focused.
     */
    private static final int COLOR_BOX = 0xffb0b0b0;
    private static final int COLOR_FOCUS = 0xff2196f3;

    /**
     * Digits entered so far; its length never exceeds mLength, because add stops at that size and
     * setPassword cuts there.
     */
    private final StringBuilder mPassword = new StringBuilder();
    private int mLength;
    private boolean mMask;
    private PasswordListener mListener;
    private Paint mBoxPaint, mTextPaint;
    /**
     * One rectangle reused for every box on each draw.
     */
    private RectF mRect = new RectF();
    private float mBoxSize, mGap;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attribute ids must be in rising order: password (0x0101015c) before maxLength.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.password, android.R.attr.maxLength});
        mMask = ta.getBoolean(0, false);
        // Clamped to at least 1 so that room / mLength in onMeasure and onDraw never divides by
        // zero; a maxLength of 0 or less gives a single box.
        mLength = Math.max(1, ta.getInt(1, 6));
        ta.recycle();
        float density = getResources().getDisplayMetrics().density;
        // Box side and gap are fixed at 40dp and 8dp. With density 2 that is 80px and 16px, so six
        // boxes want 6 * 80 + 5 * 16 = 560px of width plus padding.
        mBoxSize = 40 * density;
        mGap = 8 * density;
        mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(density);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(20 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Being focusable in touch mode lets the requestFocus in onTouchEvent succeed after a tap,
        // and isFocused then drives the marker in onDraw.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setPasswordListener(PasswordListener listener) {
        mListener = listener;
    }

    public String getPassword() {
        return mPassword.toString();
    }

    /** Shows the given code without telling the listener; non-digits are dropped, extra digits cut. */
    public void setPassword(String password) {
        // Clearing first makes this a replacement rather than an append, and a null argument
        // leaves the view empty.
        mPassword.setLength(0);
        if (password != null) {
            // The loop stops once mLength digits are kept, so with six boxes "12a345678" becomes
            // "123456".
            for (int i = 0; i < password.length() && mPassword.length() < mLength; i++) {
                char c = password.charAt(i);
                if (c >= '0' && c <= '9') {
                    mPassword.append(c);
                }
            }
        }
        invalidate();
    }

    public boolean isInputComplete() {
        return mPassword.length() == mLength;
    }

    /**
     * Digits beyond the last box are dropped silently, with no listener call. When a digit fills
     * the last box, the listener gets passwordChange and then passwordComplete, both with the full
     * entry. passwordComplete comes again only after a delete and a new digit.
     */
    private void add(char digit) {
        if (mPassword.length() >= mLength) {
            return;
        }
        mPassword.append(digit);
        invalidate();
        if (mListener != null) {
            mListener.passwordChange(getPassword());
            if (isInputComplete()) {
                mListener.passwordComplete(getPassword());
            }
        }
    }

    /**
     * Does nothing on an empty entry, so extra deletes do no harm. Otherwise it drops the last
     * digit and reports the shorter entry through passwordChange only.
     */
    private void deleteLast() {
        if (mPassword.length() == 0) {
            return;
        }
        mPassword.setLength(mPassword.length() - 1);
        invalidate();
        if (mListener != null) {
            mListener.passwordChange(getPassword());
        }
    }

    /**
     * Reports the entry even while boxes are still empty; isComplete tells the listener whether
     * every box is filled.
     */
    private void enter() {
        if (mListener != null) {
            mListener.keyEnterPress(getPassword(), isInputComplete());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // KEYCODE_0 to KEYCODE_9 are consecutive, so the offset gives the digit: KEYCODE_7 minus
        // KEYCODE_0 is 7, and '0' + 7 is '7'.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            add((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteLast();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            enter();
            return true;
        }
        // All other keys, such as back, keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Because every event returns true, the down included, the matching up reaches this view.
        // Focus and the keyboard request happen only on that up.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
            }
        }
        return true;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Asks for the number keyboard, in its password variant when digits are masked. The done
        // action comes back through performEditorAction, and the no-extract flag keeps a
        // full-screen extract editor from covering the view.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER
                | (mMask ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : 0);
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // The connection is not a full editor; the overrides below apply each commit or delete
        // straight to mPassword.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                // A commit may hold several characters. For "12-34", the four digits go in one at
                // a time and the dash is skipped, and each add fires its own passwordChange.
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    if (c >= '0' && c <= '9') {
                        add(c);
                    }
                }
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Deletes beforeLength digits and always at least one, so a request with
                // beforeLength 0 still removes the last digit. afterLength is ignored because
                // input only ever appends at the end.
                for (int i = 0; i < Math.max(1, beforeLength); i++) {
                    deleteLast();
                }
                return true;
            }

            @Override
            public boolean performEditorAction(int actionCode) {
                enter();
                return true;
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Natural width is every box at full size with the gaps between them, plus horizontal
        // padding.
        int want = (int) (mLength * mBoxSize + (mLength - 1) * mGap) + getPaddingLeft() + getPaddingRight();
        int width = resolveSize(want, widthMeasureSpec);
        // Boxes shrink to fit a narrow view.
        float room = width - getPaddingLeft() - getPaddingRight() - (mLength - 1) * mGap;
        // With six 80px boxes and 16px gaps in a 400px-wide view without padding, room is 400 - 80
        // = 320, so each box becomes about 53px. The height then asks for that box size plus
        // vertical padding.
        float box = Math.min(mBoxSize, room / mLength);
        int height = resolveSize((int) box + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float room = getWidth() - getPaddingLeft() - getPaddingRight() - (mLength - 1) * mGap;
        // Recomputed from the real size and also capped by the inner height, so boxes stay square
        // when the parent gives less height than onMeasure asked for.
        float box = Math.min(Math.min(mBoxSize, room / mLength), getHeight() - getPaddingTop() - getPaddingBottom());
        float total = mLength * box + (mLength - 1) * mGap;
        // Any width left after boxes and gaps is split evenly on both sides, and the next line
        // centres the box vertically the same way.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - box) / 2;
        for (int i = 0; i < mLength; i++) {
            mRect.set(left, top, left + box, top + box);
            // The box the next digit goes to is marked while the view has focus.
            mBoxPaint.setColor(isFocused() && i == mPassword.length() ? COLOR_FOCUS : COLOR_BOX);
            // The corner radius, like the masking dot radius below, is an eighth of the box side.
            canvas.drawRoundRect(mRect, box / 8, box / 8, mBoxPaint);
            if (i < mPassword.length()) {
                if (mMask) {
                    canvas.drawCircle(mRect.centerX(), mRect.centerY(), box / 8, mTextPaint);
                } else {
                    // ascent is negative, so subtracting the mean of descent and ascent moves the
                    // baseline down until the glyphs are centred in the box.
                    float y = mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
                    canvas.drawText(String.valueOf(mPassword.charAt(i)), mRect.centerX(), y, mTextPaint);
                }
            }
            left += box + mGap;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Repaints so that the next-digit marker, which depends on isFocused, shows or hides with
        // focus.
        invalidate();
    }
}
