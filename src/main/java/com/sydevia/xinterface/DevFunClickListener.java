/*
 * A callback for a click on a device function, where index is one of the constants SHARE to CLOUD,
 * numbered 0 to 4.
 */
package com.sydevia.xinterface;

public interface DevFunClickListener {
    int SHARE = 0;
    int ALARM = 1;
    int MESS = 2;
    int SETTING = 3;
    int CLOUD = 4;
    /**
     * @param index 功能索引
     * @param position
     */
    void onFunClick(int index, int position);
}
