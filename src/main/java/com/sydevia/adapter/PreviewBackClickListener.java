/*
 * Callback that receives the list position of the tapped preview button.
 */
package com.sydevia.adapter;

public interface PreviewBackClickListener {
    void onclick(int position);
}
