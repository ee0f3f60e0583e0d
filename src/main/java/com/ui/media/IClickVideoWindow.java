// Stand-in for the vendor's player window library: what a VideoWndCtrl tells its owner about clicks on its windows.
package com.ui.media;

import android.view.View;

public interface IClickVideoWindow {
    /** The play button (id R.id.btnPlay0) of window index was clicked. */
    void onClickPlayBtn(View view, int index);

    /** A window (the PlayVideoWnd) was clicked once, or twice when bDouble. */
    void OnClickWnd(Object wnd, boolean bDouble);

    /** A window (the PlayVideoWnd) was shown or hidden. */
    void OnVisibility(Object wnd, boolean bVisible);

    /** A fling moved the page of shown windows: first window now shown, direction (1 next, -1 back), windows per page. */
    int OnWndRoll(int nStartIndex, int nDirect, int nCurShowType);
}
