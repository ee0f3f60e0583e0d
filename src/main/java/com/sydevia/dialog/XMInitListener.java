package com.sydevia.dialog;

import android.app.Activity;

/**
 * Two-step set-up of a dialog: build its views for the activity, then fill them.
 */
public interface XMInitListener {
    void initLayout(Activity act);

    void initData();
}
