package com.sydevia.xinterface;

import android.view.View;

/**
 * Clicks inside a list row, with the row's position.
 */
public interface XMOnClickListener {
    /** A view of the row at position was clicked. */
    void onClick(View v, int position);

    /** An action of kind type was chosen for the row at position. */
    void onClick(int type, int position);
}
