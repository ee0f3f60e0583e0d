package com.sydevia.xinterface;

import android.view.View;

/**
 * Makes the page view shown at a position of a pager.
 */
public interface ViewFactory {
    View makeView(int position);
}
