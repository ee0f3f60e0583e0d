/*
 * Splash screen that first asks for storage permission. It then either routes an incoming push or
 * deep-link intent and closes, or shows an optional advertisement image with a skip label and
 * counts down to the login page. The permission callbacks call init, which asks initRoot whether
 * the intent was already handled, and the countdown starts only when it was not. The countdown is
 * a chain of delayed messages on mHandler, each carrying the remaining count in what, and onStop
 * removes them all. Alarm data that cannot go to a running MainActivity is parked in DataCenter;
 * otherwise it is reposted over EventBus after a delay.
 */
package com.sydevia.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.ClientMessage;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.PushMsgBean;
import com.mobile.base.BasePermissionActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.service.StartAppCheckService;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.utils.Define;

import org.greenrobot.eventbus.EventBus;

public class WelcomePageActivity extends BasePermissionActivity {
    /**
     * The countdown start value and the delay in milliseconds between steps. With 3 and 500, the
     * values 3, 2, 1 and 0 arrive 500 ms apart, so the login page opens about 2 seconds after
     * init.
     */
    private static final int AD_TIME = 3;

    private static final int DELAY_TIME = 500;

    private ImageView iv;
    private TextView skipAdTv;

    private int adTime = AD_TIME;
    private boolean isOpening = false;
    private boolean shouldOpenDirect = false;

    /**
     * Each message carries the remaining count in what and schedules the next lower value, so one
     * posted message drives the whole countdown. For example, what 3 reposts 2 and shows the label
     * with 3, and so on down to 0, which hides the skip label and opens the login page.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                skipAdTv.setVisibility(View.GONE);
                inLogin();
            } else {
                mHandler.sendEmptyMessageDelayed(msg.what - 1, DELAY_TIME);
            }
            skipAdTv.setText(FunSDK.TS("skip_ad") + msg.what);
        }
    };

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome_page);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    @Override
    public void OnClicked(int id) {

    }

    /**
     * Decides from the launch intent whether to skip the splash: true makes init finish without
     * showing it, and false lets it run. A null intent gives false. A non-root launch from the
     * launcher finishes at once, and so does a root launch with isShowAPP set to false. Every
     * other case is handed to dealWithIntentData.
     */
    private boolean initRoot() {
        boolean result = true;
        Intent intent = getIntent();
        if (null != intent) {
            String action = intent.getAction();
            if (!isTaskRoot()) {
                // 如果不是任务栈根部且是从桌面启动的，那么直接关闭自身
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }else{
                    // 否则处理intent中传递的数据
                    result = dealWithIntentData(intent);

                }
            } else {
                // isShowAPP defaults to true, so a root intent without the extra is processed
                // normally.
                boolean isShow = intent.getBooleanExtra("isShowAPP" , true);
                if (isShow){
                    result = dealWithIntentData(intent);
                }else {
                    finish();
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Routes push and deep-link intents. It returns true only when MainActivity already exists and
     * the data was forwarded there, after finishing this activity. Otherwise it stores the pending
     * data in DataCenter and returns false so the splash continues.
     */
    private boolean dealWithIntentData(Intent intent){

        String action = intent.getAction();
        if ("xm.intent.action.Push".equals(action)){

            boolean isMainActExist = ((MyApplication) getApplication()).isActivityExist(MainActivity.class);
            if (isMainActExist) {
                dealWithPushMsg(intent);
                finish();
                return true;
            }

            // MainActivity is not running, so the alarm fields are kept in DataCenter instead of
            // being posted; extras that are absent leave their fields null.
            String alarmSn = intent.getStringExtra("alarmSn");
            String alarmId = intent.getStringExtra("alarmId");
            String alarmEvent = intent.getStringExtra("alarmEvent");
            String alarmTime = intent.getStringExtra("alarmTime");

            PushMsgBean toBeTreatedPushMsg = new PushMsgBean();
            toBeTreatedPushMsg.setSn(alarmSn);
            toBeTreatedPushMsg.setAlarmID(alarmId);
            toBeTreatedPushMsg.setAlarmEvent(alarmEvent);
            toBeTreatedPushMsg.setAlarmTime(alarmTime);
            DataCenter.Instance().mToBeTreatedPushMsg = toBeTreatedPushMsg;

        }else if (Intent.ACTION_VIEW.equals(action)){

            // A VIEW intent carries the same alarm fields as query parameters, and its action
            // query parameter selects between the push path and the third-party path.
            Uri uri = intent.getData();
            if (uri != null){
                boolean isMainActExist = ((MyApplication) getApplication()).isActivityExist(MainActivity.class);

                String intentAction = uri.getQueryParameter("action");
                if ("xm.intent.action.Push".equals(intentAction)){
                    if (isMainActExist) {
                        dealWithPushMsg(uri);
                        finish();
                        return true;
                    }

                    String alarmSn = uri.getQueryParameter("alarmSn");
                    String alarmId = uri.getQueryParameter("alarmId");
                    String alarmEvent = uri.getQueryParameter("alarmEvent");
                    String alarmTime = uri.getQueryParameter("alarmTime");

                    PushMsgBean toBeTreatedPushMsg = new PushMsgBean();
                    toBeTreatedPushMsg.setSn(alarmSn);
                    toBeTreatedPushMsg.setAlarmID(alarmId);
                    toBeTreatedPushMsg.setAlarmEvent(alarmEvent);
                    toBeTreatedPushMsg.setAlarmTime(alarmTime);
                    DataCenter.Instance().mToBeTreatedPushMsg = toBeTreatedPushMsg;

                }else { //三方APP唤醒APP

                    // Third-party launch: the sn query parameter is kept only if XUtils.isSn
                    // accepts it. The serial is stored even when MainActivity is absent, but
                    // SnAddDevActivity is opened directly only when MainActivity exists.
                    String sn = uri.getQueryParameter("sn");
                    if (sn != null && XUtils.isSn(sn)) {
                        DataCenter.Instance().mTurnToAddDevSN = sn;
                        if (isMainActExist){
                            openActivity(SnAddDevActivity.class);
                            finish();
                            return true;
                        }
                    }
                }
            }
        }
        // Reached for other actions, for a VIEW intent without data, and for every case that only
        // stored data, so the splash is shown.
        return false;
    }

    @Override
    protected void onPause() {
        isOpening = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Dropping every pending message stops the countdown, so inLogin cannot fire from it while
        // the activity is stopped.
        mHandler.removeCallbacksAndMessages(null);
        shouldOpenDirect = true;
        super.onStop();
    }

    /**
     * Restarts StartAppCheckService, stopping any running instance first. It then initializes the
     * network SDK, applies the saved auto_dl_upgrade_type setting (default 1) as an SDK attribute,
     * opens LoginPageActivity and finishes the splash.
     */
    private void inLogin() {
        if (XUtils.isServiceRunning(this, StartAppCheckService.class.getName())) {
            this.stopService(new Intent(this, StartAppCheckService.class));
        }

        FunSDK.MyInitNetSDK();
        FunSDK.SetIntAttr(GetId(), 5,
                SPUtil.getInstance(this).getSettingParam("auto_dl_upgrade_type", 1));
        boolean autoLogin = SPUtil.getInstance(this).getSettingParam(
                "user_is_checked_auto_login",
                false);

        Intent startAppCheckService = new Intent(WelcomePageActivity.this, StartAppCheckService.class);
        this.startService(startAppCheckService);

        Intent intent = new Intent(this, LoginPageActivity.class);
        // getSimpleName yields "WelcomePageActivity" as the fromActivity extra.
        intent.putExtra("fromActivity", this.getClass().getSimpleName());
        if (autoLogin && CheckNetWork.NetWorkUseful(this) != 0) {
            startActivity(intent);
            finish();
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        // Requests storage permission, with a translated explanation, each time the activity
        // starts.
        checkPermission(
                FunSDK.TS("No_Permission_WRITE_EXTERNAL_STORAGE"),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        super.onStart();
    }

    /**
     * Reposts the alarm from the intent extras over EventBus after 1000 ms, on a new Handler bound
     * to the calling thread's looper. Nothing is posted when alarmSn is absent. The Runnable holds
     * the intent, so it still runs after this activity has finished.
     */
    private void dealWithPushMsg(final Intent intent) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String alarmSn = intent.getStringExtra("alarmSn");
                if (alarmSn != null) {
                    String alarmId = intent.getStringExtra("alarmId");
                    String alarmEvent = intent.getStringExtra("alarmEvent");
                    String alarmTime = intent.getStringExtra("alarmTime");

                    PushMsgBean toBeTreatedPushMsg = new PushMsgBean();
                    toBeTreatedPushMsg.setSn(alarmSn);
                    toBeTreatedPushMsg.setAlarmID(alarmId);
                    toBeTreatedPushMsg.setAlarmEvent(alarmEvent);
                    toBeTreatedPushMsg.setAlarmTime(alarmTime);
                    EventBus.getDefault().post(toBeTreatedPushMsg);
                }
            }
        }, 1000);
    }

    /**
     * Works like the Intent overload but reads the fields from URI query parameters; a null uri
     * posts nothing.
     */
    private void dealWithPushMsg(final Uri uri) {
        if (uri != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String alarmSn = uri.getQueryParameter("alarmSn");
                    if (alarmSn != null) {
                        String alarmId = uri.getQueryParameter("alarmId");
                        String alarmEvent = uri.getQueryParameter("alarmEvent");
                        String alarmTime = uri.getQueryParameter("alarmTime");

                        PushMsgBean toBeTreatedPushMsg = new PushMsgBean();
                        toBeTreatedPushMsg.setSn(alarmSn);
                        toBeTreatedPushMsg.setAlarmID(alarmId);
                        toBeTreatedPushMsg.setAlarmEvent(alarmEvent);
                        toBeTreatedPushMsg.setAlarmTime(alarmTime);
                        EventBus.getDefault().post(toBeTreatedPushMsg);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Builds the splash UI only when initRoot reports the intent unhandled; otherwise it closes
     * the activity. In non-neutral builds an ad image is shown when GetPicPath returns a non-empty
     * path. The countdown starts whether or not an ad image exists.
     */
    private void init() {
        if (!initRoot()) {

            iv = findViewById(R.id.iv_logo);
            skipAdTv = findViewById(R.id.skip_ad);
            if (!Define.IS_NEUTRAL) {
                getAdvertise(MyApplication.adName);
                String path = ClientMessage.GetPicPath();
                if (XUtils.notEmpty(path)) {
                    ((ImageView) findViewById(R.id.iv_logo)).setImageBitmap(
                            BitmapFactory.decodeFile(path));
                    skipAdTv.setVisibility(View.VISIBLE);
                    // The label shows 3 before the first message, because adTime is decremented
                    // only when the countdown is posted below.
                    skipAdTv.setText(FunSDK.TS("skip_ad") + adTime);

                    // Tapping the ad opens its URL in whatever app handles ACTION_VIEW. An empty
                    // URL does nothing, and a launch failure resets isOpening.
                    iv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String u = ClientMessage.GetADUrl();
                            if (!TextUtils.isEmpty(u)) {
                                Uri uri = Uri.parse(u);
                                if (uri != null) {
                                    isOpening = true;
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        isOpening = false;
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    });

                }
            }

            // 发送延时消息开始倒计时，结束后跳转登录界面
            mHandler.sendEmptyMessageDelayed(adTime--, DELAY_TIME);

            // Skipping first removes every pending countdown message, so inLogin is not called a
            // second time when the count would reach 0.
            skipAdTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mHandler.removeCallbacksAndMessages(null);
                    inLogin();
                }
            });
        }else {
            finish();
        }
    }

    @Override
    protected void permissionResult(boolean isSuccess, Permission permission) {
        // Only denials are handled here: a denied storage permission closes the splash, while any
        // other denial still lets init run.
        if (!isSuccess){
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission.name)){
                finish();
            }else {
                init();
            }
        }
    }

    @Override
    protected void permissionGranted(Permission permission) {
        // When this is the task root, the storage grant chains a READ_PHONE_STATE request, so init
        // waits for that second answer. Otherwise, and for any other granted permission, init runs
        // directly.
        if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            if (isTaskRoot()){
                checkPermission(FunSDK.TS("No_Permission_READ_PHONE_STATE") , Manifest.permission.READ_PHONE_STATE);
            }else {
                init();
            }
        }else {
            init();
        }
    }

    @Override
    protected void permissionForbidden(Permission permission) {

    }
}
