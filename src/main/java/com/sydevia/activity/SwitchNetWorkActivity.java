/*
 * Lists nearby Wi-Fi networks, lets the user join a device hotspot, and once the phone is on it
 * asks the device for its SystemInfo config to either log in directly or go on to router setup.
 * Scans run on an RxJava background thread and fill the shared DataCenter.mWifiList that the
 * adapter shows. Picking a network records its SSID in DataCenter as the try-link SSID and asks
 * getAPSwitch to switch, while onNetWorkState checks the resulting connection. Both paths post
 * message 1 (success) or 3 (failure) to mHandler, and message 1 leads through directionLogin or
 * connectDevice to OnFunSDKResult.
 */
package com.sydevia.activity;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.APBaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.adapter.WifiListAdapter;
import com.sydevia.data.SystemInfoBean;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.thread.BaseThreadPool;
import com.sydevia.utils.CacheConfigUtil;
import com.sydevia.utils.CacheUtil;
import com.sydevia.utils.DeviceWifiManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the list's item listener; clicks on other views arrive through the base class's
 * OnClicked.
 */
public class SwitchNetWorkActivity extends APBaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "tag-----";
    protected ListView mWifiListView;
    private WifiListAdapter mAdapter;
    protected ImageView mRefreshWifi;
    protected XTitleBar mTitleBar;
    private RotateAnimation mRotateAnimation;
    private Handler mHandler;

    /**
     * Current scan subscription; it is disposed on the first emitted value and again in onDestroy.
     */
    private Disposable mDisposable;
    /**
     * Built in directionLogin, then reused by the password-retry dialog and added to the device
     * list once SystemInfo supplies a serial number.
     */
    private SDBDeviceInfo directDevice;
    private HandleConfigData mConfigData;// HandleConfigData配置类
    /**
     * The first CONNECTED callback only sets this flag; only later CONNECTED callbacks are
     * compared with the try-link SSID.
     */
    private boolean isFirstReceiverBroadcast = false;// 是否是第一收到广播
    /**
     * Null means log in directly, and "APConfigNetWorkTip" means continue to router setup; on
     * success any other value does nothing.
     */
    private String fromActivity = null;// 标记：标记从哪个Activity来
    /**
     * Non-null only while OnFunSDKResult appends to and saves the cache file; it is reset to null
     * right after.
     */
    private List<SDBDeviceInfo> tempDeviceCache;// 临时保存设备缓存
    private DeviceWifiManager mWifiManager;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        super.MyOnCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_network);
        fromActivity = getIntent().getStringExtra("fromActivity");
        playSound(R.raw.please_select_device_ap, FunSDK.TS("Choose_wifi"), "Select device hotspot");
        initView();
    }

    private void initView() {
        mWifiListView = findViewById(R.id.wifi_list);
        mRefreshWifi = findViewById(R.id.wifi_refresh);
        mTitleBar = findViewById(R.id.switch_wifi_title);
        mRefreshWifi.setOnClickListener(this);
        mWifiListView.setOnItemClickListener(this);
        mTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mWifiManager = DeviceWifiManager.getInstance(this);
        // Clears any list left in the shared DataCenter, so this screen shows only networks found
        // by its own scans.
        DataCenter.Instance().mWifiList = null;

        mAdapter = new WifiListAdapter(DataCenter.Instance().mWifiList, this);
        mWifiListView.setAdapter(mAdapter);
        // Created on the main thread without a Looper argument, so it binds to the main looper and
        // runs UI work for messages posted from the pool thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:// 直接登录成功
                        // Any other fromActivity value leaves the loading dialog showing and does
                        // nothing further.
                        if (fromActivity == null) {
                            directionLogin();
                        } else if ("APConfigNetWorkTip".equals(fromActivity)) {
                            // 重新获取设备信息
                            connectDevice();
                        }
                        break;
                    case 3:// 切换Wi-Fi失败
                        LoadingDialog.getInstance(SwitchNetWorkActivity.this).dismiss();
                        // Offers a retry button and a button that opens the system Wi-Fi settings.
                        XMPromptDlg.onShow(SwitchNetWorkActivity.this, FunSDK.TS("Switch_wifi_failed"),
                                FunSDK.TS("retry"), FunSDK.TS("System_wifi_setting"), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                    }
                                }, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // 打开系统Wi-Fi设置
                                        startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                                    }
                                }, false);
                        break;
                    default:
                        break;
                }
            }
        };

        initWifiStateListener();

        mConfigData = new HandleConfigData();
    }


    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.wifi_refresh:
                // The dialog is dismissed by scanWiFi's result handler.
                LoadingDialog.getInstance(SwitchNetWorkActivity.this).show();
                scanWiFi();
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android 6.0 and later return Wi-Fi scan results only with location on, so without GPS
        // the user is sent to location settings instead of scanning.
        if (checkGPS()) {
            // Skips the rescan when the user comes back already joined to the chosen hotspot.
            if (isScanWifi()) {
                scanWiFi();
            }
        } else {
            XMPromptDlg.onShow(this, FunSDK.TS("System_SDK_INT_Tip"),
                    FunSDK.TS("cancel"), FunSDK.TS("confirm"), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                            startActivity(intent);
                        }
                    });
        }
    }

    /**
     * Returns false and posts message 1 only when the current SSID is a device hotspot according
     * to isXMDeviceWifi and equals the recorded try-link SSID, for example after the user joins it
     * from system settings; every other case returns true.
     */
    private boolean isScanWifi() {
        boolean isScan = true;// 是否进行重新扫描wifi
        // 是否是设备热点
        if (DeviceWifiManager.isXMDeviceWifi(mWifiManager.getSSID())) {
            if (DataCenter.Instance().getTryLinkWifiSSID().equals(mWifiManager.getSSID())) {
                // 发送成功消息
                mHandler.sendEmptyMessage(1);
                isScan = false;
            }
        }
        return isScan;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LoadingDialog.getInstance(SwitchNetWorkActivity.this).show(FunSDK.TS("Connecting_wifi"));
        ScanResult scanResult = (ScanResult) mAdapter.getItem(position);

        // 记录连接是wifi ssid
        DataCenter.Instance().setTryLinkWifiSSID(scanResult.SSID);
        // 连接设备AP
        connectAPDevice(scanResult.SSID);
    }

    // 网络状态变化回调
    @Override
    public void onNetWorkState(NetworkInfo.DetailedState ds, int netType, String ssid) {
        // Only Wi-Fi events change the dialog; a mobile-data CONNECTED event is ignored.
        switch (ds) {
            case DISCONNECTED:

                if (netType == ConnectivityManager.TYPE_WIFI) {
                    LoadingDialog.getInstance(SwitchNetWorkActivity.this).show(FunSDK.TS("Wifi_disconnected"));
                }
                break;
            case CONNECTED:
                if (isFirstReceiverBroadcast) {
                    if (netType == ConnectivityManager.TYPE_MOBILE) {

                    } else if (netType == ConnectivityManager.TYPE_WIFI) {
                        LoadingDialog.getInstance(SwitchNetWorkActivity.this).show(FunSDK.TS("Wifi_connected"));

                        // ssid需要去头尾
                        String temp = ssid.substring(1, ssid.length() - 1);
                        if (DataCenter.Instance().getTryLinkWifiSSID().equals(temp)) {
                            LoadingDialog.getInstance(SwitchNetWorkActivity.this).dismiss();
                            // 发送成功消息
                            mHandler.sendEmptyMessage(1);
                        } else {
                            // Joining some other network counts as failure only after a hotspot
                            // was picked, that is when the recorded SSID is non-empty.
                            if (!DataCenter.Instance().getTryLinkWifiSSID().equals("")) {
                                // 发送失败消息
                                mHandler.sendEmptyMessage(3);
                            }
                        }
                    }
                } else {
                    isFirstReceiverBroadcast = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onIsWiFiAvailable(boolean isWiFiAvailable) {
        // 空实现
    }

    @Override
    public boolean isDevAPToRouter() {
        return false;
    }

    /**
     * On the single-thread pool: if the phone is already on a device hotspot matching ssid,
     * success is posted at once. Otherwise RouterToDevAP is asked to switch; a result of zero or
     * less posts failure, and a positive result leaves onNetWorkState to confirm the new
     * connection.
     */
    public void connectAPDevice(final String ssid) {
        BaseThreadPool.getInstance().doTaskBySinglePool(new Thread() {
            @Override
            public void run() {
                super.run();
                if (DeviceWifiManager.isXMDeviceWifi(getWiFiManager().getSSID())
                        && StringUtils.contrast(getWiFiManager().getSSID(), ssid)) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    int iret = getAPSwitch().RouterToDevAP(ssid, false);
                    if (iret <= 0) {
                        mHandler.sendEmptyMessage(3);
                    }
                }
            }
        }, 4);
    }

    /**
     * Builds one rotation lazily and reuses it, so the instance that scanWiFi starts is the same
     * one it later cancels: one full turn about the view's centre every 1000 ms, repeating until
     * cancel().
     */
    private synchronized Animation getAnimation() {
        if (mRotateAnimation == null) {
            mRotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setFillAfter(false);
            mRotateAnimation.setDuration(1000L);
        }
        return mRotateAnimation;
    }

    /**
     * Asks for SystemInfo again with the same request that directionLogin sends, so the reply also
     * reaches OnFunSDKResult, which here takes the config-mode branch.
     */
    private void connectDevice() {
        // 重新获取设备信息
        LoadingDialog.getInstance(this).show(FunSDK.TS("Try_connecting_device"));
        FunSDK.DevGetConfigByJson(GetId(), "192.168.10.1", "SystemInfo", 1024, -1, 5000, 0);
    }

    /**
     * 通过设备热点直接登录设备
     */
    private void directionLogin() {

        directDevice = new SDBDeviceInfo();
        G.SetValue(directDevice.st_0_Devmac, "192.168.10.1:34567");
        G.SetValue(directDevice.st_1_Devname, mWifiManager.getSSID());
        G.SetValue(directDevice.st_4_loginName, "admin");
        G.SetValue(directDevice.st_5_loginPsw, "");
        int devType = DeviceWifiManager.getXMDeviceAPType(mDevWifiManager.getSSID());

        directDevice.st_7_nType = devType;
        directDevice.st_6_nDMZTcpPort = 34567;
        directDevice.isOnline = true;
        FunSDK.DevGetConfigByJson(GetId(), G.ToString(directDevice.st_0_Devmac), "SystemInfo",
                1024, -1, 5000, 0);
    }

    /**
     * 获取SN码
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.arg1 < 0) {
            LoadingDialog.getInstance(SwitchNetWorkActivity.this).dismiss();
            // 密码错误进行不同的处理
            if (msg.arg1 == -11301) {

                if (fromActivity == null) {
                    XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), directDevice,
                            msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
                                @Override
                                public void onSendMsg(int mgsId) {
                                    // 直接进入的，没有账户密码
                                    LoadingDialog.getInstance(SwitchNetWorkActivity.this).show();
                                    FunSDK.DevGetConfigByJson(GetId(), G.ToString(directDevice.st_0_Devmac),
                                            "SystemInfo", 1024, -1, 5000, 0);
                                }

                            });
                } else if ("APConfigNetWorkTip".equals(fromActivity)) {
                    XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), null, msg.what,
                            new PwdErrorManager.OnRepeatSendMsgListener() {
                                @Override
                                public void onSendMsg(int mgsId) {
                                    // 重新获取设备信息
                                    connectDevice();
                                }

                            });
                }
            } else {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
            }
        } else {
            switch (msg.what) {
                // The direct-login path stores the local login for the hotspot, parses the reply
                // into SystemInfoBean, records the device under its serial number and opens
                // MonitorActivity. The config path ignores the payload and moves straight on to
                // router setup.
                case 5128: {

                    if (fromActivity == null) {// 没有来源页面，直接登录设备

                        // 设置本地登录密码
                        FunSDK.DevSetLocalPwd("192.168.10.1", "admin", "");
                        // Replies for any other config name are skipped, and the screen stays
                        // open.
                        if (ex.pData != null && ex.str.equals("SystemInfo")) {

                            if (mConfigData.getDataObj(G.ToString(ex.pData), SystemInfoBean.class)) {
                                SystemInfoBean bean = (SystemInfoBean) mConfigData.getObj();
                                int devType = bean.getDeviceType();
                                // A reported type of 0 falls back to the type guessed from the
                                // hotspot SSID.
                                if (devType == 0) {
                                    devType = DeviceWifiManager.getXMDeviceAPType(mDevWifiManager.getSSID());
                                }
                                String sn = bean.getSerialNo();
                                boolean isExist = false;
                                // A device already saved under this serial number only has its
                                // type updated; it is not added a second time.
                                for (SDBDeviceInfo deviceInfo : DataCenter.Instance().GetDevList()) {
                                    if (G.ToString(deviceInfo.st_0_Devmac).equals(sn)) {
                                        deviceInfo.st_7_nType = devType;
                                        isExist = true;
                                        break;
                                    }
                                }
                                if (!isExist) {
                                    directDevice.st_7_nType = devType;
                                    G.SetValue(directDevice.st_0_Devmac, sn);
                                    DataCenter.Instance().GetDevList().add(directDevice);
                                    // 保存未添加设备到本地缓存
                                    if (CacheUtil.isExistDataCache(SwitchNetWorkActivity.this,
                                            CacheConfigUtil.getTempDeviceListCacheName(SwitchNetWorkActivity.this))) {
                                        tempDeviceCache = (List<SDBDeviceInfo>) CacheUtil.getObjectFromFile(
                                                SwitchNetWorkActivity.this,
                                                CacheConfigUtil.getTempDeviceListCacheName(SwitchNetWorkActivity.this));
                                    } else if (tempDeviceCache == null) {
                                        tempDeviceCache = new ArrayList<SDBDeviceInfo>();
                                    }

                                    tempDeviceCache.add(directDevice);

                                    CacheUtil.saveObjectToFile(SwitchNetWorkActivity.this,
                                            (Serializable) tempDeviceCache,
                                            CacheConfigUtil.getTempDeviceListCacheName(SwitchNetWorkActivity.this));
                                    tempDeviceCache = null;// 暂用完清空
                                }
                                DataCenter.Instance().strOptDevID = sn;
                                Intent intent = new Intent(SwitchNetWorkActivity.this, MonitorActivity.class);
                                // Clearing the task makes MonitorActivity the only activity, so
                                // Back cannot return to this setup flow.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("devIds", new String[]{sn});
                                intent.putExtra("devTypes", new int[]{devType});
                                intent.putExtra("fromActivity", "SwitchNetWorkActivity");
                                DataCenter.Instance().setLoginSType(3);
                                Log.d(TAG, getClass().getSimpleName());
                                finish();
                                startActivity(intent);
                            }
                        }
                    } else if ("APConfigNetWorkTip".equals(fromActivity)) {
                        // 从APConfigNetWorkTipActivity跳转过来的，--不用去连接云平台不需要登录，直接去配网
                        // 跳转到RouteSettingActivity
                        Intent intent = new Intent(SwitchNetWorkActivity.this, RouteSettingActivity.class);
                        intent.putExtra("AP_CONFIG_NETWORK_MODE", true);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
            }
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Drops pending messages so a result posted by the pool thread cannot start dialogs or
        // activities after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mDisposable != null) {
            mDisposable.dispose();// 切断
            mDisposable = null;
        }
        super.onDestroy();
    }

    /**
     * The emitter body runs on a new thread and calls startScan(1, 3000), then reads the list.
     * doOnSubscribe sits above subscribeOn(mainThread), so it runs on the main thread to turn
     * Wi-Fi on, start the spinner and show the dialog. Only one value is emitted, so the consumer
     * disposes on receipt.
     */
    private void scanWiFi() {
        mDisposable = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Integer> e) throws Exception {
                getWiFiManager().startScan(1, 3000);
                ArrayList<ScanResult> list = (ArrayList<ScanResult>) getWiFiManager().getWifiList();
                // Emits 2 only when the list is empty and getWifiNumber is 0. An empty list with a
                // non-zero count still emits 0 but keeps the previous shared list.
                if (list.size() == 0 && getWiFiManager().getWifiNumber() == 0) {
                    e.onNext(2);// 扫不到Wi-Fi时，判断是否开启GPS
                } else {
                    if (list.size() > 0) {
                        // Stores a shallow copy, so later changes to the manager's list do not
                        // alter what the adapter shows.
                        DataCenter.Instance().mWifiList = (ArrayList<ScanResult>) list.clone();
                    }
                    e.onNext(0);
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) throws Exception {
                        if (!getWiFiManager().isWiFiEnabled()) {
                            getWiFiManager().openWifi();
                        }
                        mRefreshWifi.startAnimation(getAnimation());
                        LoadingDialog.getInstance(SwitchNetWorkActivity.this)
                                .show(FunSDK.TS("Scanning_WiFi"));
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                // 指定 Subscriber 的回调发生在主线程(设置这句后，在onSubscribe方法中回到主线程，可以更新UI)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer integer) throws Exception {
                if (mDisposable != null) {
                    mDisposable.dispose();// 切断
                    mDisposable = null;
                }
                switch (integer) {
                    case 0:
                        mAdapter.updateData(DataCenter.Instance().mWifiList);
                        LoadingDialog.getInstance(SwitchNetWorkActivity.this).dismiss();
                        getAnimation().cancel();
                        break;
                    case 2:
                        LoadingDialog.getInstance(SwitchNetWorkActivity.this).dismiss();
                        getAnimation().cancel();
                        // The location prompt appears only when GPS is off, since that is the
                        // likely reason nothing was found.
                        if (!checkGPS()) {
                            XMPromptDlg.onShow(SwitchNetWorkActivity.this, FunSDK.TS("System_SDK_INT_Tip"),
                                    FunSDK.TS("cancel"), FunSDK.TS("confirm"), null, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                                            startActivity(intent);
                                        }
                                    });
                        }
                        break;
                }
            }
        });
    }

    /**
     * On API levels above LOLLIPOP_MR1 returns whether the GPS provider is enabled; on older
     * levels it always returns true.
     */
    private boolean checkGPS() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
                ? ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER)
                : true;
    }
}
