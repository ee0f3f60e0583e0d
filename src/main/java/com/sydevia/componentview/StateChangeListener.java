/*
 * Lets a panel ask its host to show or close the wait dialog.
 */
package com.sydevia.componentview;

public interface StateChangeListener {

    void showWaitDialog();

    void dismissDialog();
}
