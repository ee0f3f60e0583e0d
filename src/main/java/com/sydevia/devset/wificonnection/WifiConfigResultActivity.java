/*
 * Runs the device Wi-Fi configuration with the serial, SSID and password passed as extras, and
 * shows a 120-second countdown beside a radar search view. MyOnCreate keeps the screen on, then
 * initView builds the views and starts the timer, and initData starts the configuration with a
 * 120000 ms limit. A Timer thread posts the falling counter to mHandler, which updates the label;
 * at 0 it stops configuring, reports failure and finishes 2500 ms later. SDK results arrive in
 * OnFunSDKResult: on success the returned bytes are decoded into DataCenter and the app returns to
 * MainActivity. onDestroy stops the timer and the configuration on every exit.
 */
package com.sydevia.devset.wificonnection;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.widget.RadarSearchLayout;

import java.util.Timer;
import java.util.TimerTask;

public class WifiConfigResultActivity extends BaseActivity {
    /**
     * 标题
     */
    private XTitleBar mTitle;
    /**
     * 倒计时（秒）
     */
    private TextView mTvTime;
    /**
     * 倒计时定时器
     */
    private Timer mTimer;
    /**
     * 等待时间（秒）
     */
    private int N_MAX_TIME = 120;
    private AnimatorSet animatorSet;
    private RadarSearchLayout rectLoadingView;
    private TextView mBtnCancle;
    private SDK_CONFIG_NET_COMMON_V2 common;

    private String sn;
    private String wifiSsid;
    private String wifiPwd;

    /**
     * Handler() binds to the looper of the thread creating it, here the UI thread during field
     * setup. A code of zero or above is seconds left (0 means timed out), -1 closes the screen,
     * and -2 returns to MainActivity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            if (msg.what >= 0) {
                // For example, code 37 shows "37'".
                mTvTime.setText(msg.what + "'");
            }

            switch (msg.what) {
                case -1:
                    APP.DismissWait();
                    finish();
                    break;
                case -2:
                    APP.DismissWait();
                    openActivity(MainActivity.class);
                    MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
                    break;
                case 0:
                    // Cancelling here stops any further ticks once the countdown reaches zero.
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    FunSDK.DevStopWifiConfig();
                    playSound(R.raw.connected_failed, FunSDK.TS("connected_failed"), "");
                    //配网失败
                    rectLoadingView.setSearching(false);
                    // The wait dialog shows for 2500 ms before code -1 dismisses it and finishes.
                    mHandler.sendEmptyMessageDelayed(-1,2500);
                    APP.ShowWait();
                    break;
            }
        }
    };

    public static void startActivity(Activity activity, String sn, String wifiSsid, String wifiPwd) {
        Intent intent = new Intent(activity, WifiConfigResultActivity.class);
        intent.putExtra("sn", sn);
        intent.putExtra("wifiSsid", wifiSsid);
        intent.putExtra("wifiPwd", wifiPwd);
        activity.startActivity(intent);
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_quick_config_result);
        playSound(R.raw.connectting, FunSDK.TS("connecting_en"), "");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initView();
        initListener();
        initData();
    }

    /**
     * 操作
     */
    private void initData() {
        rectLoadingView.setSearching(true);
        sn = getIntent().getStringExtra("sn");
        wifiSsid = getIntent().getStringExtra("wifiSsid");
        wifiPwd = getIntent().getStringExtra("wifiPwd");
        // 1000 * 120 = 120000 ms, the same span as the 120-second countdown.
        FunSDK.DevStartWifiConfig(GetId(), sn, wifiSsid, wifiPwd, 1000 * 120);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        mTitle = (XTitleBar) findViewById(R.id.quick_page_title);
        mTitle.setViewVisibility(XTitleBar.ViewName.mRightIv, View.GONE);
        mTvTime = (TextView) findViewById(R.id.tvSecond);
        // The label shows "120'" before the first tick arrives.
        mTvTime.setText(N_MAX_TIME + "'");
        mBtnCancle = (TextView) findViewById(R.id.quick_config_result_cancel);
        mBtnCancle.setOnClickListener(this);
        rectLoadingView = (RadarSearchLayout) findViewById(R.id.radar);
        initAnimation();
        initTimer();
    }

    private void initAnimation() {
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private void initTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The initial delay is 0, so ticks send 120, 119, 118… one per second. The
                // post-decrement sends the current value and then lowers it.
                mHandler.sendEmptyMessage(N_MAX_TIME--);
            }
        }, 0, 1000);
    }

    /**
     * 事件监听
     */
    private void initListener() {
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
    }

    @Override
    public void OnClicked(int v) {
        switch (v) {
            case R.id.quick_config_result_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // This runs on every exit (cancel, back, timeout or success), so the configuration is
        // stopped even when the user leaves early.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        rectLoadingView.setSearching(false);
        FunSDK.DevStopWifiConfig();
        super.onDestroy();
    }

    @Override
    public int OnFunSDKResult(android.os.Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // Wi-Fi 配网结果
            case 5127:
                // After a failure the timer keeps running, so the countdown still ends at 0 and
                // the timeout path closes the screen.
                if (msg.arg1 < 0) {
                    //配网失败
                    rectLoadingView.setSearching(false);
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true);
                    break;
                } else if (msg.arg1 != 1) {
                    //配网成功
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    common = new SDK_CONFIG_NET_COMMON_V2();
                    // The raw pData bytes fill the fields of the struct, which DataCenter then
                    // holds for later screens.
                    G.BytesToObj(common, msgContent.pData);
                    DataCenter.Instance().common = common;
                    playSound(R.raw.connected, FunSDK.TS("bullet_connected_en"), "");

                    // The stop call runs on a new thread, so this callback returns without waiting
                    // for it.
                    new Thread() {
                        @Override
                        public void run() {
                            FunSDK.DevStopWifiConfig();
                        }
                    }.start();

                    rectLoadingView.setSearching(false);
                    // After 1000 ms, code -2 opens MainActivity and returns to it.
                    mHandler.sendEmptyMessageDelayed(-2, 1000);
                }
                break;
        }
        return 0;
    }
}
