package com.sydevia.xinterface;

import android.view.View;

/**
 * Long click on a list row's view, with the row's position; true when handled.
 */
public interface XMOnLongClickListener {
    boolean onLongClick(View v, int position);
}
