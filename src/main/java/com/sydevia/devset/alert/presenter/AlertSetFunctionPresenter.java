/*
 * Turns a selected function category (fun_type 0 to 3) and an item position within it into calls
 * on the attached view, and builds the list of items the view shows for each category. Positions
 * in showShapeOnCanvas line up with the indices of the list that getFunctionViewData returns for
 * the same fun_type, so reordering one list means reordering the matching switch. The view
 * reference is held until onDestroy clears it. showShapeOnCanvas does not check it for null, so it
 * must not be called after onDestroy.
 */
package com.sydevia.devset.alert.presenter;

import com.lib.FunSDK;
import com.xm.csee.R;
import com.sydevia.devset.alert.model.FunctionViewItemElement;
import com.sydevia.devset.alert.view.AlertSetFunctionInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能报警共用的跟公用布局有关的presenter
 */
public class AlertSetFunctionPresenter {
    /**
     * View that receives the shape calls; set by the constructor and cleared by onDestroy.
     */
    AlertSetFunctionInterface mSetFunctionInterface;


    public AlertSetFunctionPresenter(AlertSetFunctionInterface mSetFunctionInterface) {
        this.mSetFunctionInterface = mSetFunctionInterface;
    }

    /**
     * An unknown fun_type, or a position outside a category's list, makes no call at all.
     */
    public void showShapeOnCanvas(int position, int fun_type){
        switch (fun_type){
            // Every item in this category uses one shape type, and the position is passed on
            // unchanged as the direction, so positions 0, 1 and 2 match the left, middle and right
            // entries of the list.
            case 0://线段
                mSetFunctionInterface.setShapeType(2);
                mSetFunctionInterface.setAlertDirection(position);
                break;
            case 1://形状
                // Position 5 is the customize entry and maps to 9, the same value the customize
                // entry maps to in categories 2 and 3.
                switch (position){
                    case 0:
                        mSetFunctionInterface.setShapeType(3);
                        break;
                    case 1:
                        mSetFunctionInterface.setShapeType(4);
                        break;
                    case 2:
                        mSetFunctionInterface.setShapeType(5);
                        break;
                    case 3:
                        mSetFunctionInterface.setShapeType(6);
                        break;
                    case 4:
                        mSetFunctionInterface.setShapeType(8);
                        break;
                    case 5:
                        mSetFunctionInterface.setShapeType(9);
                        break;
                }
                break;
            case 2://珠宝店
                // Position 1 reuses the shape type that position 1 of category 1 also uses.
                switch (position){
                    case 0:
                        mSetFunctionInterface.setShapeType(11);
                        break;
                    case 1:
                        mSetFunctionInterface.setShapeType(4);
                        break;
                    case 2:
                        mSetFunctionInterface.setShapeType(12);
                        break;
                    case 3:
                        mSetFunctionInterface.setShapeType(9);
                        break;
                }
                break;
            case 3://区域型式
                switch (position){
                    case 0:
                        mSetFunctionInterface.setShapeType(11);
                        break;
                    case 1:
                        mSetFunctionInterface.setShapeType(13);
                        break;
                    case 2:
                        mSetFunctionInterface.setShapeType(10);//路径
                        break;
                    case 3:
                        mSetFunctionInterface.setShapeType(9);//自定义
                        break;
                }
                break;
        }
    }

    /**
     * Builds a new list on each call; an unknown fun_type gives an empty list, not null. Each
     * element takes an unselected drawable, a selected drawable and the string FunSDK.TS returns
     * for the given key.
     */
    public List<FunctionViewItemElement> getFunctionViewData(int fun_type){
        List<FunctionViewItemElement> mList = new ArrayList<>();
        switch (fun_type){
            case 0://线段
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze__line_left_nor,
                        R.drawable.smart_analyze__line_left_sel, FunSDK.TS("smart_analyze_line_left")));
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze__line_middle_nor,
                        R.drawable.smart_analyze__line_middle_sel,FunSDK.TS("smart_analyze_line_middle")));
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze__line_right_nor,
                        R.drawable.smart_analyze__line_right_sel,FunSDK.TS("smart_analyze_line_right")));
                break;
            case 1://形状
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze_shape_triangle_nor,
                        R.drawable.smart_analyze_shape_triangle_sel,FunSDK.TS("smart_analyze_shape_triangle")));
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze_shape_rectangle_nor,
                        R.drawable.smart_analyze_shape_rectangle_sel,FunSDK.TS("smart_analyze_shape_rectangle")));
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze_shape_pentagram_nor,
                        R.drawable.smart_analyze_shape_pentagram_sel,FunSDK.TS("smart_analyze_shape_pentagram")));
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze_shape_l_nor,
                        R.drawable.smart_analyze_shape_l_sel,FunSDK.TS("smart_analyze_shape_l_sel")));
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze_shape_concave_nor,
                        R.drawable.smart_analyze_shape_concave_sel,FunSDK.TS("smart_analyze_shape_concave")));
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze_shape_customize_nor,
                        R.drawable.smart_analyze_shape_customize_sel,FunSDK.TS("smart_analyze_shape_customize")));
                break;
            case 2://珠宝店
                // Here the same drawable is passed twice, so the item looks the same selected or
                // not; only the customize entry that ends the list has distinct images.
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze_jewelry,
                        R.drawable.smart_analyze_jewelry,FunSDK.TS("smart_analyze_jewelry")));
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze_baby_room,
                        R.drawable.smart_analyze_baby_room,FunSDK.TS("smart_analyze_baby_room")));
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze_book_room,
                        R.drawable.smart_analyze_book_room,FunSDK.TS("smart_analyze_book_room")));
                // The customize entry ends every category except 0, at the position that
                // showShapeOnCanvas maps to 9.
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze_shape_customize_nor,
                        R.drawable.smart_analyze_shape_customize_sel,FunSDK.TS("smart_analyze_shape_customize")));
                break;
            case 3://区域型式
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze_store_car,
                        R.drawable.smart_analyze_store_car,FunSDK.TS("smart_analyze_store_car")));
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze_forbbiden_parking,
                        R.drawable.smart_analyze_forbbiden_parking,FunSDK.TS("smart_analyze_forbidden_parking")));
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze_corridor,
                        R.drawable.smart_analyze_corridor,FunSDK.TS("smart_analyze_corridor")));
                mList.add(new FunctionViewItemElement(R.drawable.smart_analyze_shape_customize_nor,
                        R.drawable.smart_analyze_shape_customize_sel,FunSDK.TS("smart_analyze_shape_customize")));
                break;
        }
        return mList;
    }

    /**
     * Drops the view reference so the presenter no longer holds the view; showShapeOnCanvas must
     * not run after this.
     */
    public void onDestroy() {
        mSetFunctionInterface = null;
    }
}
