package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Edit box for user names and passwords. Switching the input type (showing or hiding a password)
 * keeps the cursor where it was instead of sending it to the start.
 */
public class UserPassEditText extends EditText
{
    public UserPassEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void setInputType(int type)
    {
        int selection = getSelectionEnd();
        super.setInputType(type);
        if (selection >= 0 && getText() != null && selection <= getText().length())
        {
            setSelection(selection);
        }
    }
}
