package com.sydevia.devset.alert.view;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.devset.alert.model.FunctionViewItemElement;
import com.sydevia.devset.alert.presenter.AlertSetFunctionPresenter;
import com.sydevia.devset.alert.presenter.AlertSetPreviewPresenter;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Smart alarm set-up of the current camera: one row for each function type of
 * AlertSetFunctionPresenter (lines, shapes, scenes, areas). The item picked is drawn over the
 * camera's last picture (the one the device list shows).
 */
public class AlertSetActivity extends BaseActivity implements AlertSetFunctionInterface {
    /** Function types 0 to 3 of AlertSetFunctionPresenter. */
    private static final int FUN_TYPES = 4;

    private AlertSetFunctionPresenter mFunctionPresenter;
    /** The preview's presenter; it declares nothing yet. */
    private AlertSetPreviewPresenter mPreviewPresenter;
    private final List<TextView> mItems = new ArrayList<TextView>();
    private FunctionViewItemElement mPicked;
    private TextView mShape;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alert_set);
        ((XTitleBar) findViewById(R.id.alert_set_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mFunctionPresenter = new AlertSetFunctionPresenter(this);
        mPreviewPresenter = new AlertSetPreviewPresenter();
        mShape = (TextView) findViewById(R.id.alert_set_shape);
        ((ImageView) findViewById(R.id.alert_set_picture)).setImageBitmap(BitmapFactory.decodeFile(
                MyApplication.PATH_PHOTO_TEMP + File.separator + GetCurDevId() + "_" + DataCenter.Instance().nOptChannel + ".jpg"));
        LinearLayout functions = (LinearLayout) findViewById(R.id.alert_set_functions);
        for (int type = 0; type < FUN_TYPES; type++) {
            List<FunctionViewItemElement> list = mFunctionPresenter.getFunctionViewData(type);
            LinearLayout row = new LinearLayout(this);
            for (int i = 0; i < list.size(); i++) {
                row.addView(newItem(list.get(i), type, i), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            functions.addView(row);
        }
    }

    /** A function item: its icon over its text; a tap selects it and has the presenter draw it. */
    private TextView newItem(final FunctionViewItemElement item, final int type, final int position) {
        final TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText(item.text);
        view.setCompoundDrawablesWithIntrinsicBounds(0, item.normalResId, 0, 0);
        view.setTag(item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (TextView other : mItems) {
                    FunctionViewItemElement e = (FunctionViewItemElement) other.getTag();
                    other.setCompoundDrawablesWithIntrinsicBounds(0, other == view ? e.selectedResId : e.normalResId, 0, 0);
                }
                mPicked = item;
                mFunctionPresenter.showShapeOnCanvas(position, type);
            }
        });
        mItems.add(view);
        return view;
    }

    /** Shows the picked shape over the picture (shape types are shared by several items). */
    @Override
    public void setShapeType(int shapeType) {
        show(mPicked);
    }

    /** Shows the line of that direction over the picture. */
    @Override
    public void setAlertDirection(int direction) {
        show(mFunctionPresenter.getFunctionViewData(0).get(direction));
    }

    private void show(FunctionViewItemElement item) {
        mShape.setText(item.text);
        mShape.setCompoundDrawablesWithIntrinsicBounds(0, item.selectedResId, 0, 0);
        mShape.setVisibility(View.VISIBLE);
    }

    @Override
    public void OnClicked(int id) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    @Override
    public void onDestroy() {
        mFunctionPresenter.onDestroy();
        super.onDestroy();
    }
}
