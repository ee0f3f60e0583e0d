/*
 * Lets the user set where and what the app logs. It fills a server field, a port field and three
 * on/off image toggles from stored SPUtil settings, and writes them back when the title bar's
 * right icon is tapped. MyOnCreate finds the views, then fills them from settings, then attaches
 * click listeners, in that order. A fourth toggle shows whether notification-listener access is
 * granted; it is never saved, and tapping it opens the system screen for that access.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.utils.SPUtil;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.AppPermissionUtils;

public class LoggingSettingActivity extends BaseActivity{

    private EditText server;
    private EditText port;

    private ImageView uiShow;
    private ImageView fileShow;
    private ImageView netShow;
    private ImageView notificationShow;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logging_setting);
        initView();
        initData();
        initListener();
    }

    private void initView(){
        server = findViewById(R.id.et_logging_setting_server);
        port = findViewById(R.id.et_logging_setting_port);

        uiShow = findViewById(R.id.iv_ui_show);
        fileShow = findViewById(R.id.iv_file_show);
        netShow = findViewById(R.id.iv_net_show);
        notificationShow = findViewById(R.id.iv_notification);

        XTitleBar mTitle = findViewById(R.id.log_setting);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {

                String s = GetStringValue(R.id.et_logging_setting_server);
                String p = GetStringValue(R.id.et_logging_setting_port);


                SPUtil ut = SPUtil.getInstance(LoggingSettingActivity.this);

                ut.setSettingParam("logging_server", s);
                int portValue;
                // A port that is blank, non-numeric or beyond int range throws here, so the port
                // already stored is kept, or 9911 if none was ever stored; e.g. "abc" with a
                // stored 8000 saves 8000 again.
                try {
                    portValue = Integer.parseInt(p);
                } catch (NumberFormatException e) {
                    portValue = ut.getSettingParam("logging_port", 9911);
                }
                ut.setSettingParam("logging_port", portValue);

                // Each toggle is saved as the int GetIntValue reports for it. The notification
                // toggle is left out because its state comes from the system grant, not from
                // settings.
                ut.setSettingParam("logging_ui", GetIntValue(R.id.iv_ui_show));
                ut.setSettingParam("logging_file", GetIntValue(R.id.iv_file_show));
                ut.setSettingParam("logging_net", GetIntValue(R.id.iv_net_show));

                finish();
            }
        });

    }

    private void initData(){


        // Every toggle gets the off value 0 and an on value: 1, 2 and 4 for the UI, file and
        // network toggles, while the notification toggle uses 1.
        InitImageCheck(R.id.iv_ui_show, R.drawable.icon_off, 0, R.drawable.icon_open, 1);
        InitImageCheck(R.id.iv_file_show, R.drawable.icon_off, 0, R.drawable.icon_open, 1 << 1);
        InitImageCheck(R.id.iv_net_show, R.drawable.icon_off, 0, R.drawable.icon_open, 1 << 2);
        InitImageCheck(R.id.iv_notification, R.drawable.icon_off, 0, R.drawable.icon_open, 1);


        SPUtil ut = SPUtil.getInstance(this);


        server.setText(ut.getSettingParam("logging_server", "203.0.113.61"));
        port.setText(String.valueOf(ut.getSettingParam("logging_port", 9911)));
        // When nothing is stored, the UI and file toggles start on, since their defaults 1 and 2
        // equal their on values, and the network toggle starts off at 0.
        SetValue(R.id.iv_ui_show, ut.getSettingParam("logging_ui", 1));
        SetValue(R.id.iv_file_show, ut.getSettingParam("logging_file", 2));
        SetValue(R.id.iv_net_show, ut.getSettingParam("logging_net", 0));

    }

    private void initListener(){
        uiShow.setOnClickListener(this);
        fileShow.setOnClickListener(this);
        netShow.setOnClickListener(this);
        notificationShow.setOnClickListener(this);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    @Override
    public void OnClicked(int id) {
    	
    	if(id == R.id.iv_notification){
    		AppPermissionUtils.goToNotificationAccessSetting(this);
    	}
    	
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Reading the grant here rather than in initData means that coming back from the system
    	// access screen shows the current state: 1 when the notification listener is enabled,
    	// otherwise 0.
    	SetValue(R.id.iv_notification, AppPermissionUtils.notificationListenerEnable(this) ? 1 : 0);
    }
}
