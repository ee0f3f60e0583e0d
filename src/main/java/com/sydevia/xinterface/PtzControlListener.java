/*
 * Callbacks that show a PTZ direction arrow, given either an ArrowView.Direction or an int flag;
 * the constants number up, right, down and left from 0 to 3.
 */
package com.sydevia.xinterface;

import com.sydevia.widget.ArrowView;

/**
 * 主要控制预置点获取到之后的ptz方向控制
 */

public interface PtzControlListener {

    int DIRECTION_UP = 0;
    int DIRECTION_RIGHT = 1;
    int DIRECTION_DOWN = 2;
    int DIRECTION_LEFT = 3;
    void showDirectionArrow(ArrowView.Direction arrowDirection);
    void showDirectionArrow(int flag);
}
