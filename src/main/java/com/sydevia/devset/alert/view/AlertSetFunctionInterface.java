package com.sydevia.devset.alert.view;

/**
 * Screen of the smart-alarm set-up as AlertSetFunctionPresenter drives it.
 */
public interface AlertSetFunctionInterface {
    /** Shape to draw on the video for the chosen function (2 line, 3.. the area shapes, 9 custom). */
    void setShapeType(int shapeType);

    /** Direction of a line alarm, the index in the line list: 0 left, 1 middle, 2 right. */
    void setAlertDirection(int direction);
}
