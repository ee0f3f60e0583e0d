package com.sydevia.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Long toasts, optionally in the middle of the screen so they are not hidden behind the
 * playback controls.
 */
public class MyToast {
    private MyToast() {
    }

    public static void makeTextLong(Context context, CharSequence text, boolean bCenter) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        if (bCenter) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
