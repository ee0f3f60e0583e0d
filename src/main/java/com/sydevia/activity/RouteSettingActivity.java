/*
 * Collects the router Wi-Fi name and password for device network setup and hands them, with the
 * phone's Wi-Fi details, to QuickConfigResultActivity. The SSID comes from the phone's current
 * connection, from a value saved earlier in AP configuration mode, or from a scan shown in
 * WifiListDialog, which reports the pick back through setWifi. Scanning runs on a pool thread and
 * reports to the main thread through mHandler. The OK button looks up the chosen network's
 * ScanResult on an RxJava thread and refuses 5 GHz networks. After that, redirectTo saves the SSID
 * and password in SPUtil and starts the next screen.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.dialog.WifiListDialog;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.thread.BaseThreadPool;
import com.sydevia.utils.DeviceWifiManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 路由器设置界面
 */
public class RouteSettingActivity extends BaseActivity implements WifiListDialog.OnWifiListener {

    private XTitleBar mTitle;
    private TextView mTvWifi;
    private ImageView mIvDrop;
    private BtnColorBK mBtnOk;
    private EditText mEtPsd;
    private ButtonCheck mTcShowPsd;
    /**
     * Never reassigned in the shown code, so -1 is what redirectTo forwards as configType.
     */
    private int mType = -1;
    private WifiListDialog mWifiDlg;
    private TextView connect_que, title, title1, title2, cancel;
    private DeviceWifiManager mWifiManager;
    /**
     * Password for mWifiSsid, loaded from SPUtil under "wifi_pwd_" plus the SSID and replaced by
     * the typed text in redirectTo.
     */
    private String mWifiPwd;
    private String mWifiSsid;
    /**
     * ScanResult for mWifiSsid found by the OK button's background lookup; it is written on that
     * thread and later sent as the wifiResult extra.
     */
    private ScanResult result;
    /**
     * Subscription of that lookup; it is cleared once its value arrives and disposed in onDestroy
     * if still pending.
     */
    private Disposable disposable;
    /**
     * Read from the AP_CONFIG_NETWORK_MODE extra; in this mode the SSID is picked or restored
     * rather than taken from the phone's connection, and the next screen gets WifiName instead of
     * wifiInfo.
     */
    private boolean isAPConfigNetWork = false;// 是否是AP配置网络
    /**
     * Set when the scan list is opened outside AP mode; it tells redirectTo to add a network
     * configuration for the picked SSID, and redirectTo then resets it.
     */
    private boolean isChangeWifi;

    /**
     * Receives the scan outcome from scanWifi on the main thread: 1 means the filtered list is
     * ready in DataCenter, 2 means the scan found nothing.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The dialog's data is refreshed before it is shown, so it reflects the list
                    // scanWifi just stored.
                    mWifiDlg.onUpdateWifiData();
                    getLoadingDlg().dismiss();
                    mWifiDlg.show();
                    break;
                case 2:
                    getLoadingDlg().dismiss();
                    // The location settings prompt appears only on API 23 and above, matching
                    // CheckLocationService; on older versions the loading dialog just closes.
                    if (Build.VERSION.SDK_INT > 22) {
                        XMPromptDlg.onShow(RouteSettingActivity.this, FunSDK.TS("System_SDK_INT_Tip"), FunSDK.TS("cancel"), FunSDK.TS("confirm"), null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        });
                    }
                    break;
            }
        }
    };


    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_route_set);
        playSound(R.raw.input_psd, FunSDK.TS("input_psd_en"), "Please input wireless router password, click OK");
        isAPConfigNetWork = getIntent().getBooleanExtra("AP_CONFIG_NETWORK_MODE", false);
        // initView must run first, because initListener and initWifi use the views it looks up,
        // and the AP branch below overrides what initWifi filled in.
        initView();
        initListener();
        initWifi();
        // 是否为AP配网状态
        if (isAPConfigNetWork) {
            // In AP mode the drop-down stays available even when initWifi hid it because the phone
            // is connected.
            SetViewVisibility(R.id.wifi_drop, View.VISIBLE);
            // SSID
            if (SPUtil.getInstance(getApplicationContext()).getSettingParam("Available_Network_SSID", "").equals("")) {
                mTvWifi.setText(FunSDK.TS("Choose_router_network"));
                mEtPsd.setText("");
            } else {
                mTvWifi.setText(SPUtil.getInstance(getApplicationContext()).getSettingParam("Available_Network_SSID", ""));
                // mWifiSsid is kept equal to the shown name so the OK lookup searches for this
                // network.
                mWifiSsid = mTvWifi.getText().toString();
                SetEnable(R.id.btn_route_set, true);
                // The password comes from the per-SSID key that redirectTo writes.
                mEtPsd.setText(SPUtil.getInstance(this).getSettingParam("wifi_pwd_" + mTvWifi.getText().toString(), ""));
            }
        }
    }

    private void initView() {
        mTitle = (XTitleBar) findViewById(R.id.route_title);
        mTvWifi = (TextView) findViewById(R.id.wifi);
        mEtPsd = (EditText) findViewById(R.id.wifi_psd);
        mTcShowPsd = (ButtonCheck) findViewById(R.id.psd_show);
        mBtnOk = (BtnColorBK) findViewById(R.id.btn_route_set);
        // The dialog calls back into setWifi when the user picks a network.
        mWifiDlg = new WifiListDialog(this);
        mWifiDlg.setWifiListener(this);
        mIvDrop = (ImageView) findViewById(R.id.wifi_drop);
        connect_que = (TextView) findViewById(R.id.connect_que);
        connect_que.setOnClickListener(this);
        // OK starts disabled and is enabled once an SSID is known, whether from initWifi, the
        // saved AP SSID or setWifi.
        SetEnable(R.id.btn_route_set, false);
    }

    private void initWifi() {
        mWifiManager = DeviceWifiManager.getInstance(this);

        mWifiSsid = XUtils.initSSID(mWifiManager.getSSID());
        mWifiPwd = SPUtil.getInstance(this).getSettingParam("wifi_pwd_" + mWifiSsid, "");
        // The phone counts as connected only with a non-null BSSID, a non-zero IP address and an
        // SSID other than "0x". Then the list picker is hidden and OK is enabled; otherwise the
        // picker is shown and OK stays disabled.
        if (mWifiManager.getBSSID() != null && mWifiManager.getWifiInfo().getIpAddress() != 0 && !mWifiSsid.equals("0x")) {
            this.SetViewVisibility(R.id.wifi_drop, View.GONE);
            this.SetEnable(R.id.btn_route_set, true);
            this.mTvWifi.setText(mWifiSsid);
        } else {
            this.mTvWifi.setText("connect_wifi");
            SetViewVisibility(R.id.wifi_drop, View.VISIBLE);
        }
        // The saved password for the current SSID fills the box either way, and is empty if none
        // was stored.
        mEtPsd.setText(mWifiPwd);
        SetShowPsd(R.id.wifi_psd);
    }

    private void initListener() {
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mIvDrop.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        mTcShowPsd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
                SetShowPsd(R.id.wifi_psd);
                return true;
            }
        });
    }

    /**
     * Dispatches clicks on the registered views by id: the drop-down scans, OK checks location and
     * the network before moving on, and connect_que shows a help dialog.
     */
    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.wifi_drop:
                // Only outside AP mode does picking from the list switch the phone's own network,
                // so only then is isChangeWifi set.
                if (!isAPConfigNetWork) {
                    isChangeWifi = true;
                }
                // Wi-Fi is turned on first so the scan can return networks.
                if (!mWifiManager.isWiFiEnabled()) {
                    mWifiManager.openWifi();
                }
                scanWifi();
                break;
            case R.id.btn_route_set:
                // On API 23 and above the location service must be on; if it is off, a prompt
                // offers the location settings instead of continuing.
                if (CheckLocationService()) {
                    //异步获取result 并结束loading
                    disposable = Observable.create(new ObservableOnSubscribe<Object>() {
                        @Override
                        public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Exception {
                            // Runs on a new thread. A missing network is signalled with 0 because
                            // RxJava 2 does not accept null values.
                            result = mWifiManager.getCurScanResult(mWifiSsid);
                            if (result == null) {
                                emitter.onNext(0);
                            } else {
                                emitter.onNext(result);
                            }
                        }
                    }).subscribeOn(Schedulers.newThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    // doOnSubscribe comes after subscribeOn, so the loading dialog
                                    // is shown on the subscribing main thread before the lookup
                                    // starts.
                                    LoadingDialog.getInstance(RouteSettingActivity.this).show();
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object result) throws Exception {
                                    // Only one value is ever emitted, so the subscription is ended
                                    // here instead of waiting for a completion the emitter never
                                    // sends.
                                    if (null != disposable) {
                                        disposable.dispose();
                                        disposable = null;
                                    }

                                    LoadingDialog.getInstance(RouteSettingActivity.this).dismiss();
                                    // A 0 means the SSID was not in the scan results, so a network
                                    // error toast is shown and the user stays on this screen.
                                    if (result instanceof Integer) {
                                        if ((int) result == 0) {
                                            Toast.makeText(RouteSettingActivity.this, FunSDK.TS("Network_Error"), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    } else if (result instanceof ScanResult) {
                                        // Frequency is in MHz. A network between 4900 and 5900,
                                        // such as 5180, is 5 GHz and is refused, matching the
                                        // filter in scanWifi; 2437 passes on to redirectTo.
                                        if (((ScanResult) result).frequency > 4900 && ((ScanResult) result).frequency < 5900) {
                                            Toast.makeText(RouteSettingActivity.this, FunSDK.TS("Frequency_support"), Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                    redirectTo(QuickConfigResultActivity.class, true, mType, isAPConfigNetWork);
                                }
                            });

                } else {
                    XMPromptDlg.onShow(this, FunSDK.TS("System_SDK_INT_Tip"), FunSDK.TS("cancel"), FunSDK.TS("confirm"), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
                }
                break;
            case R.id.connect_que:
                LayoutInflater inflater = getLayoutInflater();
                // The help dialog's texts come from SDK translation keys, and its cancel view
                // closes the dialog.
                View layout = inflater.inflate(R.layout.activity_connect_que, (ViewGroup) findViewById(R.id.conn_que));
                title = (TextView) layout.findViewById(R.id.title_que);
                title1 = (TextView) layout.findViewById(R.id.content_que);
                title2 = (TextView) layout.findViewById(R.id.prompt_que);
                cancel = (TextView) layout.findViewById(R.id.cancel_que);
                title.setText(FunSDK.TS("title_que"));
                title1.setText(FunSDK.TS("content_que"));
                title2.setText(FunSDK.TS("prompt_que"));

                final AlertDialog build = new AlertDialog.Builder(this).setView(layout).show();
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        {

                            build.dismiss();
                        }
                    }
                });
                break;
        }
    }

    /**
     * 检查定位服务(GPS)是否已打开，Android 6.0以下直接返回true
     *
     * @return
     */
    private boolean CheckLocationService() {
        // API 22 and below skip the check and always report true; newer versions report whether
        // the GPS provider is enabled.
        if (Build.VERSION.SDK_INT > 22) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return true;
    }

    private void scanWifi() {
        // mHandler dismisses this loading dialog on either outcome.
        getLoadingDlg().show(FunSDK.TS("Scanning_WiFi"));
        BaseThreadPool.getInstance().doTaskBySinglePool(new Thread() {
            @Override
            public void run() {
                // This runs on the single-thread pool, so the blocking scan stays off the main
                // thread.
                mWifiManager.startScan(2, 2 * 1000);
                ArrayList<ScanResult> list = (ArrayList<ScanResult>) mWifiManager.getWifiList();
                // Message 2 is sent only when both the list and the manager's Wi-Fi count are
                // zero. Otherwise message 1 is sent, even if every network is then filtered out.
                if (list.size() == 0 && mWifiManager.getWifiNumber() == 0) {
                    // 打开定位开关
                    mHandler.sendEmptyMessage(2);
                } else {
                    List<ScanResult> wifiList = new ArrayList<>();
                    // 5 GHz entries are dropped so only networks that pass the OK check can be
                    // picked; for example 5745 is skipped and 2412 is kept.
                    for (ScanResult sR : list) {
                        if (sR.frequency > 4900 && sR.frequency < 5900)
                            continue;
                        wifiList.add(sR);
                    }
                    // The filtered list is handed over through DataCenter, not in the message;
                    // message 1 then refreshes and shows the dialog.
                    DataCenter.Instance().mWifiList = wifiList;
                    mHandler.sendEmptyMessage(1);
                }
            }
        }, 1);
    }

    private void redirectTo(Class<? extends Activity> clz, boolean isCheck, int configType, boolean isAPConfigNetWork) {
        // The typed password replaces the loaded one, so edits apply to both the network addition
        // and the saved per-SSID password.
        mWifiPwd = mEtPsd.getText().toString();

        if (isChangeWifi) {
            // This happens only after a list pick outside AP mode, and the flag is cleared so a
            // second confirm does not add the network again.
            mWifiManager.addNetwork(mWifiManager.createWifiInfo(mWifiSsid, mWifiPwd));
            isChangeWifi = false;
        }
        // The SSID key is what MyOnCreate reads back to prefill the form in AP mode.
        SPUtil.getInstance(getApplicationContext()).setSettingParam("Available_Network_SSID", mTvWifi.getText().toString());
        SPUtil.getInstance(getApplicationContext()).setSettingParam("Available_Network_Password", mEtPsd.getText().toString());
        Intent intent = new Intent(this, clz);
        intent.putExtra("configType", configType);
        // In AP mode only the chosen name is sent; otherwise the phone's current connection info
        // goes along.
        if (isAPConfigNetWork){
            intent.putExtra("WifiName", mTvWifi.getText().toString());
        } else {
            intent.putExtra("wifiInfo", mWifiManager.getWifiInfo());
        }
        // result was set by the OK lookup, and on this path it is always a ScanResult outside the
        // 5 GHz range.
        intent.putExtra("wifiResult", result);
        intent.putExtra("wifiDhcp", mWifiManager.getDhcpInfo());
        intent.putExtra("password", mEtPsd.getText().toString());
        intent.putExtra("AP_CONFIG_NETWORK_MODE", isAPConfigNetWork);
        intent.putExtra("fromActivity", "RouteSettingActivity");
        // Saved under the shown SSID, which is the key that initWifi, setWifi and the AP branch
        // read.
        SPUtil.getInstance(this).setSettingParam("wifi_pwd_" + mTvWifi.getText().toString(), mWifiPwd);
        startActivity(intent);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    @Override
    public void setWifi(String wifi) {
        // Called by WifiListDialog with the picked SSID. The shown name and mWifiSsid are updated
        // together, that SSID's saved password is loaded, and OK is enabled.
        mTvWifi.setText(wifi);

        mWifiSsid = wifi;
        mWifiPwd = SPUtil.getInstance(this).getSettingParam("wifi_pwd_" + mWifiSsid, "");
        mEtPsd.setText(mWifiPwd);

        SetEnable(R.id.btn_route_set, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A lookup still pending when the screen closes is disposed so its callback does not run
        // for the finished activity.
        if (null != disposable) {
            disposable.dispose();
            disposable = null;
        }
    }
}
