/*
 * Shows why location permission is needed before route setup. The next button requests fine
 * location through BasePermissionActivity.checkPermission, and only permissionGranted moves on,
 * starting RouteSettingActivity. The underlined third text opens a prompt with the device-reset
 * tip. A troubleshooting layout is inflated in initView, and initData fills its title, lines and
 * button with translated text.
 */
package com.sydevia.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BasePermissionActivity;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.dialog.XMPromptDlg;

/**
 * 提示位置权限页面
 */
public class RouteRemindActivity extends BasePermissionActivity {
    
    private XTitleBar xTitle;

    private BtnColorBK checkBtn;

    private TextView tv_1, tv_2, tv_3;

    // -------------------------对话框--------------------------

    private View dlgView;

    private AlertDialog dialog;

    private TextView dlgTitle, dlgTv1, dlgTv2, dlgTv3;

    private BtnColorBK dlgBtn;

    private ImageView dlgClose;

    // -------------------------对话框--------------------------

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // Android requires this to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_route_remind);

        initView();

        initData();
    }

    private void initView() {
        xTitle = (XTitleBar) findViewById(R.id.remind_title);
        tv_1 = (TextView) findViewById(R.id.remind_tv_1);
        tv_2 = (TextView) findViewById(R.id.remind_tv_2);
        tv_3 = (TextView) findViewById(R.id.remind_tv_3);
        // setFlags replaces the paint's existing flags with the underline flag alone.
        tv_3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        checkBtn = (BtnColorBK) findViewById(R.id.remind_btn_nextstep);

        // 连接故障对话框
        dlgView = getLayoutInflater().inflate(R.layout.dlg_connect_trouble, null);
        dlgBtn = (BtnColorBK) dlgView.findViewById(R.id.trouble_btn);
        dlgClose = (ImageView) dlgView.findViewById(R.id.trouble_close);
        dlgTv1 = (TextView) dlgView.findViewById(R.id.trouble_tv_1);
        dlgTv2 = (TextView) dlgView.findViewById(R.id.trouble_tv_2);
        dlgTv3 = (TextView) dlgView.findViewById(R.id.trouble_tv_3);
        dlgTitle = (TextView) dlgView.findViewById(R.id.trouble_title);

        tv_3.setOnClickListener(this);
        checkBtn.setOnClickListener(this);

        xTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftclick() {
                finish();
            }
        });
    }

    private void initData() {
        dlgTitle.setText(FunSDK.TS("remind_trouble_title"));
        dlgTv1.setText(FunSDK.TS("remind_trouble_1"));
        dlgTv2.setText(FunSDK.TS("remind_trouble_2"));
        dlgTv3.setText(FunSDK.TS("remind_trouble_3"));
        dlgBtn.setText(FunSDK.TS("remind_ok"));
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.remind_btn_nextstep:
                // The text is the message used when the permission is missing. The outcome arrives
                // through the permission callbacks below.
                checkPermission(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"), Manifest.permission.ACCESS_FINE_LOCATION);
                break;
            // 复位设备
            case R.id.remind_tv_3:

                // Shows the device-reset tip in a prompt dialog.
                XMPromptDlg.onShow(this, FunSDK.TS("Reset_Device_tip"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                }, true);

                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // No SDK requests start from this screen, so replies are ignored.
        return 0;
    }

    @Override
    protected void permissionResult(boolean isSuccess, Permission permission) {

    }

    @Override
    protected void permissionGranted(Permission permission) {
        // The activity is not finished, so back from route settings returns here.
        Intent intent = new Intent();
        intent.setClass(RouteRemindActivity.this, RouteSettingActivity.class);
        startActivity(intent);
    }

    @Override
    protected void permissionForbidden(Permission permission) {
    }
}
