/*
 * Runs the wait screen of device network setup. A self-reposting Handler message counts down from
 * 179 seconds while the phone sends the Wi-Fi details to the device, either by the broadcast-style
 * config in sendConfigData or, when the intent sets AP_CONFIG_NETWORK_MODE, by the AP-mode calls
 * in sendAPConfigData. FunSDK replies arrive in OnFunSDKResult, where a found device (5106, or
 * 5127 with arg1 244) stops the countdown and the config and publishes the parsed
 * SDK_CONFIG_NET_COMMON_V2 to DataCenter; addDevice follows for 5106, and for 5127 only when the
 * caller was RouteSettingActivity. The add result (5004) is retried a few times, then broadcast,
 * and a SystemInfo request follows whose reply (5128) picks the next screen. A countdown reaching
 * zero calls configFailed, which offers a retry.
 */
package com.sydevia.activity;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.base.APBaseActivity;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.model.IDRModel;
import com.sydevia.MainActivity;
import com.sydevia.widget.RadarSearchLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The mode is fixed once per screen by the AP_CONFIG_NETWORK_MODE extra read in initData. Start,
 * retry and failure handling all branch on it, so both config modes share the same countdown and
 * result handling.
 */
public class QuickConfigResultActivity extends APBaseActivity {

    private final static String TAG = "zyy-------";
    /**
     * Used as the what of every countdown tick. Each tick carries the seconds still left in arg1,
     * and mHandler reposts it with arg1 one lower.
     */
    private static final int RECEIVE_ROUTER_INFORMATION_SUCCESS = 1;
    /**
     * The arg1 value of a 5127 reply that OnFunSDKResult treats as the device having joined the
     * router. The values 1 and negatives are handled separately there.
     */
    private final static int DEVICE_LINK_ROUTER_SUCCESS = 244;
    private RadarSearchLayout mRadar;
    private TextView mTvTime;
    private TextView mQuickDescription;
    private RelativeLayout mSquareCodeContent;
    private ImageView mSquareCode;
    private TextView mQuickTipText;
    private TextView mRetry;
    private TextView mBtnCancle;
    private TextView mSquareCodeBtn;
    private TextView mAPconfig;

    /**
     * The three Wi-Fi values come from intent extras. sendConfigData and initSquareCode
     * dereference all three, so the non-AP mode needs every one of them present.
     */
    private ScanResult wifiResult;
    private WifiInfo wifiInfo;
    private DhcpInfo wifiDhcp;
    private String wifiPwd;
    /**
     * ssid and pwdType are written by sendConfigData. sendAPConfigData then overwrites ssid and
     * reads pwdType as it stands.
     */
    private int pwdType;
    private String ssid;

    /**
     * Countdown length in seconds. The first tick is posted with N_MAX_TIME - 1, so the display
     * runs 179, 178, … 0 and configFailed fires on the 0 tick. reStartConfig writes "180'" as a
     * literal rather than reading this field.
     */
    private int N_MAX_TIME = 180;// 定时器执行的时间
    private BtnColorBK dlgBtn;
    private ImageView dlgClose;
    private TextView dlgTv1;
    private TextView dlgTv2;
    private TextView dlgTv3;
    private TextView dlgTitle;
    private View dlgView;
    private String mDefaultName;
    private SDBDeviceInfo mDevInfo;
    private AlertDialog mWifiDialogTip;
    private AlertDialog dialog;
    /**
     * Reply struct from the device, parsed in OnFunSDKResult and stored in DataCenter, where
     * addDevice and GetDeviceDefaultName read its serial and type.
     */
    private SDK_CONFIG_NET_COMMON_V2 common;
    /**
     * The two flags work as a pair. isStartQRConfig is set by the QR button and consumed by the
     * dialog's OK, which re-sends the config and sets isQRConfigMode. Closing the QR panel stops
     * the config only while isQRConfigMode is set.
     */
    private boolean isQRConfigMode = false;
    private boolean isStartQRConfig = false;
    private AnimatorSet animatorSet;
    /**
     * Frame animation taken from the tip dialog's image background. It is fetched once in
     * buildDialog, then restarted on each reopen and stopped on OK.
     */
    private AnimationDrawable drawable;
    private XTitleBar mTitle;
    //  设置配网方式标记 Intent 传递值需要
    private boolean isAPConfigNetWork = false;

    /**
     * Read in the 5127 success branch. Only "RouteSettingActivity" leads on to addDevice; any
     * other value ends the screen with RESULT_OK.
     */
    private String fromActivity = null;
    private String WifiName = "";
    // AP 配网 默认是路由器设备 连接
    private boolean linkDeviceByAP = true;
    /**
     * Parses the SystemInfo JSON in the 5128 case. getObj returns the object from the last
     * successful getDataObj.
     */
    private HandleConfigData handleConfigData = new HandleConfigData();

    /**
     * Order matters: the layout must exist before initView looks up views, listeners attach to
     * those views, and initData may hide the title icon and draw into mSquareCode. The search
     * itself is started from onResume, not here.
     */
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {

        super.MyOnCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_config_result);
        playSound(R.raw.connectting, FunSDK.TS("connecting_en"), "Network is connecting, please wait a moment");
        initView();
        initListener();
        initWifiStateListener();
        initData();
    }

    private void initView() {

        // Kept for the whole wait so the countdown and QR code stay visible without touching the
        // phone.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        mTitle = (XTitleBar) findViewById(R.id.quick_page_title);
        mTvTime = (TextView) findViewById(R.id.tvSecond);
        mSquareCodeContent = (RelativeLayout) findViewById(R.id.square_code_content);
        mSquareCodeContent.setOnClickListener(this);
        mQuickDescription = (TextView) findViewById(R.id.tv_description);
        mRetry = (TextView) findViewById(R.id.retry);
        mRetry.setOnClickListener(this);
        mAPconfig = (TextView) findViewById(R.id.ap_config);
        mAPconfig.setOnClickListener(this);
        mSquareCodeBtn = (TextView) findViewById(R.id.square_code_button);
        mSquareCodeBtn.setOnClickListener(this);
        mSquareCode = (ImageView) findViewById(R.id.square_code);
        mQuickTipText = (TextView) findViewById(R.id.quickConfigTextView);
        mBtnCancle = (TextView) findViewById(R.id.quick_config_result_cancel);
        mBtnCancle.setOnClickListener(this);
        mRadar = (RadarSearchLayout) findViewById(R.id.radar);
        // initDlg creates dlgView, so it must run before the next line looks up the title inside
        // it.
        initDlg();
        dlgTitle = (TextView) dlgView.findViewById(R.id.trouble_title);
        initAnimation();
    }

    /**
     * 初始化dialog
     */
    private void initDlg() {

        // Inflated once with no parent and kept. createDlg wraps this same view, so texts set here
        // appear on every showing.
        dlgView = getLayoutInflater().inflate(R.layout.dlg_connect_trouble, null);
        dlgBtn = (BtnColorBK) dlgView.findViewById(R.id.trouble_btn);
        dlgClose = (ImageView) dlgView.findViewById(R.id.trouble_close);
        dlgTv1 = (TextView) dlgView.findViewById(R.id.trouble_tv_1);
        dlgTv2 = (TextView) dlgView.findViewById(R.id.trouble_tv_2);
        dlgTv3 = (TextView) dlgView.findViewById(R.id.trouble_tv_3);
        dlgTitle = (TextView) dlgView.findViewById(R.id.trouble_title);
        dlgTitle.setText(FunSDK.TS("remind_trouble_title"));
        dlgTv1.setText(FunSDK.TS("remind_trouble_1"));
        dlgTv2.setText(FunSDK.TS("remind_trouble_2"));
        dlgTv2.setText(FunSDK.TS("remind_trouble_2"));
        dlgTv3.setText(FunSDK.TS("remind_trouble_3"));
        dlgBtn.setText(FunSDK.TS("remind_ok"));
    }

    /**
     * 创建dialog
     */
    private void createDlg() {
        // Built only on the first failure. configFailed re-shows the stored dialog afterwards, so
        // the listeners are attached once.
        dialog = new AlertDialog.Builder(this)
                .setView(dlgView)
                .create();
        dlgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dlgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 页面事件点击监听
     */
    private void initListener() {
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // Opens MainActivity and then asks the application to drop the activities above
                // it, leaving the main screen on top.
                openActivity(MainActivity.class);
                //   返回到 首页activity
                MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
            }
        });
        mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Shows the QR panel at full screen brightness with a 250 ms fade-in. The tip text
                // fades out and is then replaced by the current countdown.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.screenBrightness = 1f;   // 最大亮度
                getWindow().setAttributes(params);
                mSquareCodeContent.setVisibility(View.VISIBLE);
                AlphaAnimation ani = new AlphaAnimation(0, 1);
                ani.setDuration(250);
                mSquareCodeContent.startAnimation(ani);
                AlphaAnimation ani2 = new AlphaAnimation(1, 0);
                ani2.setDuration(250);

                ani2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Compares the first character of the countdown text. For "37'" the text
                        // is copied into the tip; for "0'" the tip keeps its text. The countdown
                        // text needs at least one character for substring to succeed.
                        if (!mTvTime.getText().toString().substring(0, 1).equals("0")) {
                            mQuickTipText.setText(mTvTime.getText());
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mQuickTipText.startAnimation(ani2);
                // The tip dialog is built lazily once. Later opens only restart the frame
                // animation that OK stopped.
                if (mWifiDialogTip == null) {
                    mWifiDialogTip = buildDialog();
                } else {
                    if (drawable != null) {
                        drawable.start();
                    }
                }
                mWifiDialogTip.show();
            }
        });
    }

    /**
     * 获取上个页面传递过来的数据
     */
    private void initData() {

        wifiInfo = getIntent().getParcelableExtra("wifiInfo");
        wifiResult = getIntent().getParcelableExtra("wifiResult");
        wifiDhcp = getIntent().getParcelableExtra("wifiDhcp");
        wifiPwd = getIntent().getStringExtra("password");
        WifiName = getIntent().getStringExtra("WifiName");
        // Both booleans default when the extra is absent: non-AP mode, and login by AP address.
        isAPConfigNetWork = getIntent().getBooleanExtra("AP_CONFIG_NETWORK_MODE", false);
        linkDeviceByAP = getIntent().getBooleanExtra("linkDeviceByAP", true);
        fromActivity = getIntent().getStringExtra("fromActivity");
        // Only the non-AP mode builds a QR code. The AP mode hides the title icon that opens it
        // and the tip text that mirrors the countdown.
        if (!isAPConfigNetWork) {
            initSquareCode();
        } else {
            //  AP配网的界面不显示二维码按钮
            mTitle.setViewVisibility(XTitleBar.ViewName.mRightIv, View.GONE);
            mQuickTipText.setVisibility(View.GONE);
        }
    }

    /**
     * 加载二维码信息
     */
    private void initSquareCode() {

        // For encryption type 3, a password of exactly 10 or 26 characters is converted by
        // asciiToString. Because wifiPwd is the field, sendConfigData later sees the converted
        // value.
        String ssid = XUtils.initSSID(wifiInfo.getSSID());
        int pwdType = XUtils.getEncrypPasswordType(wifiResult.capabilities);
        if (pwdType == 3 && (wifiPwd.length() == 10 || wifiPwd.length() == 26)) {
            wifiPwd = XUtils.asciiToString(wifiPwd);
        }
        String[] result = null;
        // The IP is formatted as dotted text and split on dots, and only the last part goes into
        // the payload: a.b.c.d yields d.
        result = Formatter.formatIpAddress(wifiDhcp.ipAddress).split("\\.");

        StringBuilder stringBuilder = new StringBuilder();
        // Payload lines S, P, E, M and I, each ended by a newline. The MAC has its colons removed,
        // so aa:bb:cc… becomes aabbcc….
        stringBuilder.append("S:")
                .append(ssid)
                .append("\n")
                .append("P:")
                .append(wifiPwd)
                .append("\n")
                .append("E:")
                .append(pwdType)
                .append("\n")
                .append("M:")
                .append(wifiInfo.getMacAddress().replace(":", ""))
                .append("\n")
                .append("I:")
                .append(result[result.length - 1])
                .append("\n");

        final String content = stringBuilder.toString();
        try {
            // The icon is passed to createCode as the logo for an 800-pixel QR image and recycled
            // once the image is set. A WriterException leaves mSquareCode without an image.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_wifi);
            Bitmap logo = bitmap;
            Bitmap qrImage = createCode(content, logo, BarcodeFormat.QR_CODE, 800);
            mSquareCode.setImageBitmap(qrImage);
            bitmap.recycle();
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化动画
     */
    private void initAnimation() {

        animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen restarts the countdown and sends the
        // config again.
        startSearch();
    }

    /**
     * 开始搜索
     */
    private void startSearch() {

        Message message = Message.obtain();
        message.what = RECEIVE_ROUTER_INFORMATION_SUCCESS;
        message.arg1 = N_MAX_TIME - 1;
        // Clearing the queue first keeps a single countdown chain when startSearch runs again on a
        // later resume.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(message, 1000);
        mRadar.setSearching(true);

        //   AP 配网
        if (!isAPConfigNetWork) {
            sendConfigData();
        } else {
            sendAPConfigData();
        }
    }

    /**
     * Each tick shows arg1 followed by ' and, while the QR panel is open, mirrors it in the tip.
     * Trace from 2: it shows 2' and posts 1; then shows 1' and posts 0; then shows 0' and calls
     * configFailed. A negative arg1 fails at once.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECEIVE_ROUTER_INFORMATION_SUCCESS:
                    if (msg.arg1 >= 0) {
                        mTvTime.setText(msg.arg1 + "\'");
                        if (mSquareCodeContent.getVisibility() == View.VISIBLE) {
                            mQuickTipText.setText(msg.arg1 + "\'");
                        }
                        // The queue is emptied before the next tick is posted, so a tick that
                        // arrives while another is pending still leaves exactly one chain running.
                        this.removeCallbacksAndMessages(null);
                        if (msg.arg1 > 0) {
                            Message message = Message.obtain();
                            message.what = RECEIVE_ROUTER_INFORMATION_SUCCESS;
                            message.arg1 = msg.arg1 - 1;
                            this.sendMessageDelayed(message, 1000);
                        } else {
                            configFailed();
                        }
                    } else {
                        this.removeCallbacksAndMessages(null);
                        configFailed();
                    }
                    break;
            }
        }
    };
    /**
     * Set only in the 5004 success branches, which run after addDevice has filled mDevInfo.
     * onDestroy relies on that to read mDevInfo safely.
     */
    private boolean mIsAddSuccess = false;

    //Starts the quick configuration wifi
    public void sendConfigData() {
        ssid = XUtils.initSSID(wifiInfo.getSSID());
        pwdType = XUtils.getEncrypPasswordType(wifiResult.capabilities);
        if (pwdType == 3 && (wifiPwd.length() == 10 || wifiPwd.length() == 26)) {
            wifiPwd = XUtils.asciiToString(wifiPwd);
        }

        StringBuffer data = new StringBuffer();

        data.append("S:").append(ssid).append("P:").append(wifiPwd).append("T:").append(pwdType);
        String submask = "";
        if (wifiDhcp.netmask == 0) {
            submask = "255.255.255.0";
        } else {
            submask = Formatter.formatIpAddress(wifiDhcp.netmask);
        }

        String gateway = Formatter.formatIpAddress(wifiDhcp.gateway);
        String ip = Formatter.formatIpAddress(wifiDhcp.ipAddress);
        String dns1 = Formatter.formatIpAddress(wifiDhcp.dns1);
        String dns2 = Formatter.formatIpAddress(wifiDhcp.dns2);
        String mac = wifiInfo.getMacAddress();
        StringBuffer info = new StringBuffer();
        info.append("gateway:").append(gateway).append("ip:").append(ip).append("submask:").append(submask).append("dns1:")
                .append(dns1).append("dns2:").append(dns2).append("mac:").append(mac).append(" ");
        int nGetType = 2;
        // Only the SSID and type are printed; the password is left out of this line.
        System.out.println("data.toString()-->" + "S:" + ssid + "T:" + pwdType);
        FunSDK.DevStartAPConfig(GetId(), nGetType, ssid, data.toString(), info.toString(), gateway, pwdType, 0, mac, -1);
    }

    /**
     * AP 配网信息
     */
    private void sendAPConfigData() {
        // The SSID comes from the WifiName extra rather than from wifiInfo. The password is the
        // one passed in by the previous screen. Progress and the result come back as 5127 messages
        // in OnFunSDKResult.
        ssid = XUtils.initSSID(WifiName);
        //  Password 从上个页面传递过来了

        if (pwdType == 3 && (wifiPwd.length() == 10 || wifiPwd.length() == 26)) {
            wifiPwd = XUtils.asciiToString(wifiPwd);
        }

        if (linkDeviceByAP) {
            FunSDK.DevStartWifiConfigByAPLogin(GetId(), "192.168.10.1", ssid, wifiPwd, -1);
            Log.d(TAG, "msg   :ssid  :  " + ssid);
        } else {
            FunSDK.DevStartWifiConfig(GetId(), GetCurDevId(), ssid, wifiPwd, -1);

            Log.d(TAG, "msg   :  GetCurDevId() :" + GetCurDevId() + "ssid  :  " + ssid);
        }

    }

    @Override
    public void onDestroy() {

        // After a successful add, the update is broadcast with flag 2. IDR types are put back on
        // the sleep queue that addDevice removed them from.
        if (mIsAddSuccess) {

            Intent r_intent = new Intent("com.sydevia.update_device");
            r_intent.putExtra("device_sn", G.ToString(mDevInfo.st_0_Devmac));
            r_intent.putExtra("device_update_flag", 2);
            r_intent.putExtra("device_type", mDevInfo.st_7_nType);
            sendBroadcast(r_intent);

            if (Define.isIDR(mDevInfo.st_7_nType)) {
                IDRModel.addToSleepQueue(this, G.ToString(mDevInfo.st_0_Devmac));
            }
        }

        // Undoes the setNotShowCall made in the 5004 handling.
        Define.clearNotShowCall();

        // The handler's pending ticks are dropped and the field nulled, so no countdown tick can
        // reach configFailed after destruction. Both config modes are stopped whichever one ran.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        mRadar.setSearching(false);
        FunSDK.DevStopAPConfig();
        FunSDK.DevStopWifiConfig();
        super.onDestroy();
    }

    @Override
    public void OnClicked(int id) {

        switch (id) {
            case R.id.quick_config_result_cancel:
                //返回键
                finish();
                break;
            // Switches to AP setup. This screen finishes, and the two earlier setup screens are
            // removed from the task stack so Back does not lead to them.
            case R.id.ap_config:
                //AP配网
                startActivity(new Intent(this, APConfigNetWorkTip.class));
                finish();
                List<String> list = new ArrayList<>();
                list.add("RouteSettingActivity");
                list.add("RouteRemindActivity");
                MyApplication.getInstance().removeActivityFromTaskStack(list);
                break;
            case R.id.square_code_button:
                //显示二维码
                mSquareCodeContent.setVisibility(View.VISIBLE);
                // Marks that the dialog's OK should restart the config. configFailed has stopped
                // it by the time this button is visible.
                isStartQRConfig = true;
                if (mWifiDialogTip == null) {
                    mWifiDialogTip = buildDialog();
                } else {
                    if (drawable != null) {
                        drawable.start();
                    }
                }
                mWifiDialogTip.show();
                break;
            case R.id.retry:
                reStartConfig();
                break;
            // Tapping the QR panel closes it. Brightness returns to the system default, the tip
            // text is reset after a fade, and the config is stopped only if the QR flow started
            // it.
            case R.id.square_code_content:
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.screenBrightness = -1; // -1 恢复系统默认亮度
                getWindow().setAttributes(params);
                mSquareCodeContent.setVisibility(View.GONE);
                AlphaAnimation ani = new AlphaAnimation(1, 0);
                ani.setDuration(250);
                mSquareCodeContent.startAnimation(ani);
                AlphaAnimation ani2 = new AlphaAnimation(1, 0);
                ani2.setDuration(250);

                ani2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        mQuickTipText.setText(FunSDK.TS("Quick_config_tip"));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mQuickTipText.startAnimation(ani2);
                if (isQRConfigMode) {
                    FunSDK.DevStopAPConfig();
                    isQRConfigMode = false;
                }
                break;

            case R.id.square_code_ok:
                // The frame animation is stopped before dismissing so it can be restarted on the
                // next show. Only a dialog opened from the QR button re-sends the config.
                WindowManager.LayoutParams params2 = getWindow().getAttributes();
                params2.screenBrightness = 1f;
                getWindow().setAttributes(params2);
                if (drawable != null && drawable.isRunning()) {
                    drawable.stop();
                }
                mWifiDialogTip.dismiss();
                if (isStartQRConfig) {
                    sendConfigData();
                    isQRConfigMode = true;
                    isStartQRConfig = false;
                }
                break;
        }
    }

    /**
     * 二维码提示信息弹窗
     */
    private AlertDialog buildDialog() {

        // The view's texts are localized by InitItemLaguage. The dialog cannot be cancelled, so
        // only OK, routed to OnClicked, closes it. The animation drawable is taken from the first
        // view built.
        View view = getLayoutInflater().inflate(R.layout.quick_config_square_code_tip, null);
        BaseActivity.InitItemLaguage((ViewGroup) view);
        ImageView animation_view = (ImageView) view.findViewById(R.id.animation_view);
        AlertDialog mWifiDialogTip = new AlertDialog.Builder(this, com.ui.libs.R.style.wifi_config_dialog)
                .setView(view)
                .create();

        view.findViewById(R.id.square_code_ok).setOnClickListener(this);

        mWifiDialogTip.setCancelable(false);
        if (drawable == null) {
            drawable = (AnimationDrawable) animation_view.getBackground();
            drawable.start();
        }
        return mWifiDialogTip;
    }


    /**
     * 重新配网
     */
    private void reStartConfig() {

        mTvTime.setText("180\'");
        Message message = Message.obtain();
        message.what = RECEIVE_ROUTER_INFORMATION_SUCCESS;
        message.arg1 = N_MAX_TIME - 1;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(message, 1000);
        mQuickDescription.setText(FunSDK.TS("quick_set_tip"));
        mBtnCancle.setVisibility(View.VISIBLE);
        mRetry.setVisibility(View.GONE);
        mSquareCodeBtn.setVisibility(View.GONE);
        mRadar.setSearching(true);
        if (isAPConfigNetWork) {
            this.sendAPConfigData();
        } else {
            sendConfigData();
        }
    }

    /**
     * 配置失败
     */
    private void configFailed() {

        // AP mode only stops the Wi-Fi config and swaps cancel for retry. The non-AP mode also
        // closes the QR panel, offers the QR button, plays the failure sound and shows the trouble
        // dialog, creating it on first use.
        if (isAPConfigNetWork) {
            FunSDK.DevStopWifiConfig();
            mQuickDescription.setText(FunSDK.TS(""));
            mRadar.setSearching(false);
            mBtnCancle.setVisibility(View.GONE);
            mRetry.setVisibility(View.VISIBLE);
        } else {
            FunSDK.DevStopAPConfig();
            mRadar.setSearching(false);
            mQuickDescription.setText(FunSDK.TS(""));
            if (mSquareCodeContent.getVisibility() == View.VISIBLE) {
                mSquareCodeContent.setVisibility(View.GONE);
            }
            mBtnCancle.setVisibility(View.GONE);
            mRetry.setVisibility(View.VISIBLE);
            mSquareCodeBtn.setVisibility(View.VISIBLE);
            playSound(R.raw.connected_failed, FunSDK.TS("connected_failed"), "Connection router failed, please reconnect");
            if (dialog == null) {
                createDlg();
            } else {
                dialog.show();
            }
        }
    }

    //添加设备
    private void addDevice() {

        // Needs DataCenter.common set by the 5106 or 5127 handling. The device gets the serial as
        // id, a numbered default name, admin with an empty password, and the reported type. The
        // outcome arrives as 5004.
        IDRModel.removeFromSleepQueue(this, G.ToString(DataCenter.Instance().common.st_14_sSn));
        LoadingDialog.getInstance(this).setCanceledOnTouchOutside(false);
        LoadingDialog.getInstance(this).show(FunSDK.TS("Adding_device"));

        mDevInfo = new SDBDeviceInfo();
        G.SetValue(mDevInfo.st_0_Devmac, DataCenter.Instance().common.st_14_sSn);
        G.SetValue(mDevInfo.st_1_Devname, GetDeviceDefaultName());
        G.SetValue(mDevInfo.st_4_loginName, "admin");
        G.SetValue(mDevInfo.st_5_loginPsw, "");
        mDevInfo.st_6_nDMZTcpPort = 34567;
        mDevInfo.st_7_nType = DataCenter.Instance().common.st_15_DeviceType;

        // 用最初那个固定的密码来登陆
        if (Define.isIDR(mDevInfo.st_7_nType) && !isAPConfigNetWork) {
            FunSDK.DevSetLocalPwd(G.ToString(mDevInfo.st_0_Devmac), "admin", "");
            SPUtil.getInstance(this).setSettingParam("device_push_" + G.ToString(mDevInfo.st_0_Devmac), true);
        }
        com.xm.device.idr.define.Log.quickConfig("AddDevice_start_" + G.ToString(mDevInfo.st_0_Devmac));

        // 登录类型 1 和 5 先解除设备与所有账号的绑定
        int lastLoginType = DataCenter.Instance().getLoginSType(this);
        // For login types 1 and 5, SysAddDevice is not called here. The 6001 case of
        // OnFunSDKResult issues it with the ma and delOth options.
        if (lastLoginType != 1 && lastLoginType != 5) {
            FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mDevInfo), "", "", 0);
        } else {
            MpsClient.UnlinkAllAccountsOfDev(GetId(), G.ToString(mDevInfo.st_0_Devmac), 0);
        }

    }

    /**
     * 从参数中获得默认前缀名称
     */
    private String GetDeviceDefaultName() {

        String customerDeviceDefaultName = null;
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            customerDeviceDefaultName = applicationInfo.metaData.getString("DEFAULT_DEVICE_NAME");
            if (customerDeviceDefaultName != null) {
                customerDeviceDefaultName = customerDeviceDefaultName.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (customerDeviceDefaultName != null && customerDeviceDefaultName.length() > 0) {
            mDefaultName = customerDeviceDefaultName;
        } else {
            if (DataCenter.Instance().common.st_15_DeviceType == 6) {
                mDefaultName = FunSDK.TS("xiao_yu_dian");
            } else if (DataCenter.Instance().common.st_15_DeviceType == 601) {
                mDefaultName = FunSDK.TS("xiao_yu_dian");
            } else if (DataCenter.Instance().common.st_15_DeviceType == 7) { // 机器人
                mDefaultName = FunSDK.TS("ji_qi_ren");
            } else if (DataCenter.Instance().common.st_15_DeviceType == 11) {
                mDefaultName = FunSDK.TS("xiao_huang_ren");
            } else if (DataCenter.Instance().common.st_15_DeviceType == 9) { // fly eye
                mDefaultName = FunSDK.TS("device_feye");
            } else if (DataCenter.Instance().common.st_15_DeviceType == 10) { // fbulb
                mDefaultName = FunSDK.TS("device_fbulb");
            } else if (DataCenter.Instance().common.st_15_DeviceType == 5) { // baby eye
                mDefaultName = FunSDK.TS("device_beye");
            } else if (DataCenter.Instance().common.st_15_DeviceType == 23) {
                mDefaultName = FunSDK.TS("device_drum");
            } else if (DataCenter.Instance().common.st_15_DeviceType == Define.DEV_DOOR_BELL) { // doorbell
                mDefaultName = FunSDK.TS("Device_door_bell");
            } else if (DataCenter.Instance().common.st_15_DeviceType == Define.DEV_PEEPHOLE) { // peephole
                mDefaultName = FunSDK.TS("PEEPHOLE");
            } else if (DataCenter.Instance().common.st_15_DeviceType == 286457857) {
                mDefaultName = FunSDK.TS("DEV_CZ_IDR");
            } else {
                mDefaultName = FunSDK.TS("device");
            }
        }
        // 查找设备列表中是否已经存在相同名称，如果存在则在后面添加递增的序号
        String devId = G.ToString(DataCenter.Instance().common.st_14_sSn);
        String tempDefaultDeviceName = null;
        boolean bFind = true;
        int numDevice = DataCenter.Instance().GetDevList().size();
        for (int i = 1; bFind && i <= numDevice + 1; i++) {
            tempDefaultDeviceName = mDefaultName + i;
            bFind = false;
            for (int j = 0; j < numDevice; j++) {
                // An entry with the same serial, if reached before a name clash, supplies its
                // stored name, and the search ends there.
                if (devId.equals(G.ToString(DataCenter.Instance().GetDevList().get(j).st_0_Devmac))) {
                    tempDefaultDeviceName = G.ToString(DataCenter.Instance().GetDevList().get(j).st_1_Devname);
                    bFind = false;
                    break;
                }
                String tempDevName = G.ToString(DataCenter.Instance().GetDevList().get(j).st_1_Devname);
                if (tempDefaultDeviceName.equals(tempDevName)) {
                    bFind = true;
                    break;
                }
            }
        }
        mDefaultName = tempDefaultDeviceName;
        // The chosen name is also stored in DataCenter.snName.
        DataCenter.Instance().snName = mDefaultName;
        return mDefaultName;
    }

    //监听SDK函数回调
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {

        // Dispatches on msg.what, and every path returns 0.
        Log.d(TAG, "msg  :  " + msg.toString());
        Log.d(TAG, "ex   :  " + ex.toString());

        switch (msg.what) {
            case 5106: {// 设备AP配置返回
                // A failed 5106 is only logged, so the countdown keeps running. On success, the
                // reply bytes in ex.pData are copied into the struct that addDevice later reads
                // from DataCenter.
                if (msg.arg1 >= 0) {
                    mHandler.removeCallbacksAndMessages(null);
                    mSquareCodeContent.setVisibility(View.GONE);
                    //接收数据
                    common = new SDK_CONFIG_NET_COMMON_V2();
                    G.BytesToObj(common, ex.pData);
                    DataCenter.Instance().common = common;
                    System.out.println("add_sn--->" + G.ToString(common.st_14_sSn));
                    // DevStopAPConfig is called on a separate thread instead of the UI thread that
                    // handles this callback.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            FunSDK.DevStopAPConfig();
                        }
                    };
                    thread.start();
                    mRadar.setSearching(false);
                    // 用最初那个固定的密码来登陆
                    addDevice();
                } else {
                    com.xm.device.idr.define.Log.quickConfig("DEV_AP_CONFIG_f_" + msg.arg1); // ap config failed
                }
            }
            break;
            case 5004: { // 添加设备成功/失败
                com.xm.device.idr.define.Log.quickConfig("SYS_ADD_DEVICE_result_" + msg.arg1);
                String devSN = G.ToString(mDevInfo.st_0_Devmac);
                // Results at or above 0 add mDevInfo to the local list. -604101 also counts as
                // success but skips the list; instead it sets the empty local password, logs out,
                // and gives IDR devices a master account.
                if (msg.arg1 >= 0 || msg.arg1 == -604101/*-604101 即为成功 */) {
                    mIsAddSuccess = true;
                    if (msg.arg1 >= 0) {
                        DataCenter.Instance().GetDevList().add(mDevInfo);
                    }
                    if (msg.arg1 == -604101) {
                        FunSDK.DevSetLocalPwd(devSN, "admin", "");
                        FunSDK.DevLogout(GetId(), devSN, 0);
                        if (Define.isIDR(mDevInfo.st_7_nType)) {
                            FunSDK.SysSetDevMasterAccount(GetId(), devSN, FunSDK.GetFunStrAttr(12), 0);
                        }
                    }
                } else if (-200004 == msg.arg1 || msg.arg1 == -99992) {
                    mIsAddSuccess = true;
                    FunSDK.DevSetLocalPwd(devSN, "admin", "");
                    FunSDK.DevLogout(GetId(), devSN, 0);
                    if (Define.isIDR(mDevInfo.st_7_nType)) {
                        FunSDK.SysSetDevMasterAccount(GetId(), devSN, FunSDK.GetFunStrAttr(12), 0);
                    }
                } else {
                    // addDevice and the 6001 case start with seq 0, and each retry passes seq + 1.
                    // Attempts therefore run with seq 0, 1, 2 and 3, and a failure at seq 3 shows
                    // the error and stops.
                    if (ex.seq < 3) {
                        int lastLoginType = DataCenter.Instance().getLoginSType(this);
                        if (lastLoginType == 1 || lastLoginType == 5) {
                            FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mDevInfo), "ma="
                                    + "true" + "&ext=" + "just_test_ext" + "&delOth=true",
                                    "", ex.seq + 1);
                        } else {
                            FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mDevInfo), "", "", ex.seq + 1);
                        }
                        break;
                    }
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
                    return 0;
                }
                // Every success path records the device as the current one, suppresses its call
                // notice and broadcasts update flag 0, with the type under two keys.
                DataCenter.Instance().strOptDevID = devSN;
                Define.setNotShowCall(devSN);
                Intent add_intent = new Intent("com.sydevia.update_device");
                add_intent.putExtra("device_sn", devSN);
                add_intent.putExtra("device_update_flag", 0);
                add_intent.putExtra("SDKCONST.DEVICE_TYPE", mDevInfo.st_7_nType);
                add_intent.putExtra("device_type", mDevInfo.st_7_nType);
                sendBroadcast(add_intent);
                // Logout is skipped for -604101 and -200004, because their branches above already
                // logged out.
                if (msg.arg1 != -604101 && -200004 != msg.arg1) {
                    FunSDK.DevLogout(GetId(), devSN, 0);
                }

                {
                    com.xm.device.idr.define.Log.quickConfig("SYSTEM_INFO_start");
                    // Requests SystemInfo as JSON with a 5000 timeout and syncs time zone and
                    // time. The reply comes back as 5128.
                    FunSDK.DevGetConfigByJson(GetId(), devSN, "SystemInfo", 1024, -1, 5000, 0);
                    syncDevTimeZone(GetId(), devSN);
                    syncDevTime(GetId(), devSN);
                }
            }
            break;
            case 5005: { // 登录设备返回
                // A 5005 repeats the post-add steps: logout, SystemInfo request and time sync.
                FunSDK.DevLogout(GetId(), G.ToString(mDevInfo.st_0_Devmac), 0);
                FunSDK.DevGetConfigByJson(GetId(), G.ToString(mDevInfo.st_0_Devmac), "SystemInfo", 1024, -1, 5000, 0);
                syncDevTimeZone(GetId(), G.ToString(mDevInfo.st_0_Devmac));
                syncDevTime(GetId(), G.ToString(mDevInfo.st_0_Devmac));
            }
            break;
            case 5069: { // 设备信息更新
                //刷新设备列表
                if (msg.arg1 >= 0) {
                    Intent add_intent2 = new Intent("com.sydevia.update_device");
                    add_intent2.putExtra("device_sn", G.ToString(mDevInfo.st_0_Devmac));
                    add_intent2.putExtra("device_update_flag", 0);
                    add_intent2.putExtra("SDKCONST.DEVICE_TYPE", mDevInfo.st_7_nType);
                    add_intent2.putExtra("device_type", mDevInfo.st_7_nType);
                    sendBroadcast(add_intent2);
                }
            }
            break;
            case 5128: {
                // Only replies tagged SystemInfo are handled; other 5128 replies are ignored.
                // Hardware and software versions are saved under keys suffixed with the serial.
                if ("SystemInfo".equals(ex.str)) { // 系统信息
                    com.xm.device.idr.define.Log.quickConfig("SYSTEM_INFO_result_" + msg.arg1); // sys config
                    LoadingDialog.getInstance(this).dismiss();
                    if (ex.pData != null && handleConfigData.getDataObj(G.ToString(ex.pData), SystemInfoBean.class)) { // 数据获取完毕
                        SystemInfoBean systemInfoBean = (SystemInfoBean) handleConfigData.getObj();
                        DataCenter.Instance().UpdateDeviceInfo(systemInfoBean.getSerialNo(), systemInfoBean, msg.arg2);
                        SPUtil.getInstance(this).setSettingParam("device_hardware" + systemInfoBean.getSerialNo(), systemInfoBean.getHardWare());
                        SPUtil.getInstance(this).setSettingParam("device_software" + systemInfoBean.getSerialNo(), systemInfoBean.getSoftWareVersion());
                    }
                    // The reply code picks the next screen: 0 or more goes to SetDevPsdActivity,
                    // -11301 to InputDevicePsdActivity, and anything else shows a toast and
                    // returns to the main screen.
                    if (msg.arg1 >= 0) {
                        // 同步设备时区和时间
                        syncDevTimeZone(GetId(), GetCurDevId());
                        syncDevTime(GetId(), GetCurDevId());
                        openActivity(SetDevPsdActivity.class);
                    } else if (msg.arg1 == -11301) { // 需要输入设备密码
                        openActivity(InputDevicePsdActivity.class);
                    } else {
                        Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
                        //返回主界面
                        MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
                    }
                }
            }
            break;
            case 5127: {
                // 1: 表示开始连接
                // 244: 表示设备已经连上路由器
                // < 0 : Fail

                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
                } else if (msg.arg1 == 1) {
                    //开始连接目标路由器网络
                    String SSId = SPUtil.getInstance(getApplicationContext()).getSettingParam("Available_Network_SSID", "");
                    String Password = SPUtil.getInstance(getApplicationContext()).getSettingParam("Available_Network_Password", "");
                    getWiFiManager().addNetwork(getWiFiManager().createWifiInfo(SSId, Password));
                    LoadingDialog.getInstance(this).show(FunSDK.TS("Connect_router_network"));
                } else if (msg.arg1 == DEVICE_LINK_ROUTER_SUCCESS) { // 设备已经连上路由器
                    // 244 stops the countdown and the Wi-Fi config, stores the reply in DataCenter
                    // and sets the default admin local password. The caller name in fromActivity
                    // then decides what follows.
                    mHandler.removeCallbacksAndMessages(null);
                    mRadar.setSearching(false);
                    // 添加设备
                    common = new SDK_CONFIG_NET_COMMON_V2();
                    G.BytesToObj(common, ex.pData);
                    DataCenter.Instance().common = common;

                    FunSDK.DevStopWifiConfig();
                    FunSDK.DevSetLocalPwd("192.168.10.1", "admin", "");
                    // 设备连接成功返回，走手机添加设备的功能
                    if ("RouteSettingActivity".equals(fromActivity)) {
                        addDevice();
                    } else if ("DevNetWorkSettingActivity".equals(fromActivity)) { // 设备联网页面联网成功
                        Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else { // 其他配网入口
                        Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
            break;
            case 6001: {
                // Issues the add with the ma, ext and delOth options at seq 0, so 5004 retries
                // start over from here.
                FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mDevInfo), "ma=" + "true" + "&ext=" + "just_test_ext" + "&delOth=true", "", 0);
            }
            break;
        }

        return 0;
    }

    /**
     * 查询设备是否已经在本机
     *
     * @param devId SN
     * @return true/false 已存在/不存在
     */
    private boolean checkIsExistInLocalList(@NonNull String devId) {

        // Scans the whole list without stopping early and skips null entries. It returns true if
        // any entry's SN equals devId.
        boolean isExist = false;
        for (SDBDeviceInfo sDevInfo : DataCenter.Instance().GetDevList()) {
            if (sDevInfo != null && sDevInfo.getSN().equals(devId)) {
                isExist = true;
            }
        }
        return isExist;
    }

    @Override
    public void onNetWorkState(NetworkInfo.DetailedState state, int type, String ssid) {

        // Only a Wi-Fi CONNECTED event is checked. The first and last characters are dropped, so
        // "\"Home\"" becomes Home, which needs an SSID of at least two characters.
        switch (state) {
            case CONNECTED:
                if (type == ConnectivityManager.TYPE_WIFI) {
                    String temp = ssid.substring(1, ssid.length() - 1);
                    // Matches against the SSID saved for the 5127 code-1 step, and closes the
                    // loading dialog shown there.
                    if (SPUtil.getInstance(getApplicationContext()).getSettingParam("Available_Network_SSID", "").equals(temp)) {
                        LoadingDialog.getInstance(this).dismiss();
                    }
                }
                break;
        }
    }

    @Override
    public void onIsWiFiAvailable(boolean isWiFiAvailable) {

    }

    @Override
    public boolean isDevAPToRouter() {

        // Always answers false.
        return false;
    }
}
