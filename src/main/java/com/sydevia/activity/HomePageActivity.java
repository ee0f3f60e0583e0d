/*
 * Start screen offering two ways in: the login button hands off to the login page, while the visit
 * button opens a local session without an account. The visit path opens a local database, marks
 * the session as local and asks the SDK for the device list. The reply arrives in OnFunSDKResult,
 * which loads it into DataCenter and moves on to MainActivity. A wait dialog spans the request and
 * is dismissed on any result.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.service.AlarmPushService;
import com.sydevia.utils.Define;

@Deprecated
public class HomePageActivity extends BaseActivity implements View.OnClickListener {
    private static final int MY_PERMISSIONS_REQUEST_READ_MEDIA = 0;

    private Button mBtnLogin;
    private Button mBtnVisit;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_page);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnVisit = (Button) findViewById(R.id.btn_visit);
        mBtnLogin.setOnClickListener(this);
        mBtnVisit.setOnClickListener(this);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.btn_login:
                // Login type 1 is the account path; the visit branch sets 2 instead.
                DataCenter.Instance().setLoginSType(1);
                Intent it = new Intent(this, LoginPageActivity.class);
                startActivity(it);
                finish();
                break;
            case R.id.btn_visit:
                Intent serviceIntent = new Intent(HomePageActivity.this, AlarmPushService.class);
                stopService(serviceIntent);
                DataCenter.Instance().setLoginSType(2);

                String path;
                // The database file name depends on Define.IS_NEUTRAL; the file sits under the
                // app's media path.
                if (Define.IS_NEUTRAL) {
                    path = "/CSFile.db";
                } else {
                    path = "/XMCSFile.db";
                }
                String dbPath = XUtils.getMediaPath(HomePageActivity.this) + path;
                FunSDK.SysInitLocal(dbPath);
                DataCenter.Instance().setLoginSType(2);
                DataCenter.Instance().setCurrentLoginUser("local_login_user");
                APP.ShowWait();
                // User and password are passed as empty strings; the reply is handled in
                // OnFunSDKResult.
                FunSDK.SysGetDevList(GetId(), "", "", 0);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Exits the whole application, then still passes the key on to the default handling.
            MyApplication.getInstance().exit();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        APP.DismissWait();
        // A negative arg1 is an error code and is shown without closing this screen; message 5000
        // is acted on only when arg1 is non-negative.
        if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
        } else {
            switch (msg.what) {
                case 5000:
                    clearAllCookie();
                    DataCenter.Instance().UpdateData(ex.pData);
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                    break;
            }
        }
        return 0;

    }

}
