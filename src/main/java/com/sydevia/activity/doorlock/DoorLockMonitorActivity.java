/*
 * Runs a live-view screen for one device or up to four, keeping parallel per-window arrays of
 * device ids, types, MonitorPlayer and IDRModel objects indexed by the MultiWinLayout window id.
 * Startup, onRestart and network reconnects first wake IDR-type devices through IDRModel
 * callbacks, and only those callbacks call playAll to start the streams. Replies to FunSDK
 * requests come back through OnFunSDKResult and are matched by config name in ex.str and, where a
 * play handle was passed as sequence, by ex.seq. Per-device capabilities such as light types,
 * low-lux support and the scale choice are cached in SPUtil under device-id keys and reused on
 * later visits. The portrait and full-screen control sets copy each other's button state, and
 * orientation changes drive setFullScreen and quitFullScreen.
 */
package com.sydevia.activity.doorlock;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamExBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.mobile.base.BasePermissionActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.base.APP;
import com.ui.controls.BatteryView;
import com.ui.controls.ButtonCheck;
import com.ui.controls.RippleButton;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.ui.media.FishEyeParams;
import com.ui.media.FishEyeVidType;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.entity.SDStorage;
import com.xm.device.idr.entity.StorageInfo;
import com.xm.device.idr.model.DevBatteryManager;
import com.xm.device.idr.model.IDRModel;
import com.xmgl.vrsoft.VRSoftGLView;
import com.sydevia.MainActivity;
import com.sydevia.activity.DeviceMediaActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.adapter.SpinnerAdapter;
import com.sydevia.componentview.BaseView;
import com.sydevia.componentview.DoubleLight;
import com.sydevia.componentview.DoubleLightBoxCameraView;
import com.sydevia.componentview.FishEyeBulbView;
import com.sydevia.componentview.MusicLightView;
import com.sydevia.componentview.StateChangeListener;
import com.sydevia.componentview.TimeSettingListener;
import com.sydevia.componentview.WhileLightView;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.IDR.IDRMainSetActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.devset.tour.view.TourFragment;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.AutoHideManager;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.manager.TalkManager;
import com.sydevia.manager.TipManager;
import com.sydevia.media.RetryPassResult;
import com.sydevia.media.monitor.MonitorPlayer;
import com.sydevia.media.monitor.MonitorPlayerAttribute;
import com.sydevia.model.DevEncodeSetModel;
import com.sydevia.popup.FragmentSportsFilChoicePopup;
import com.sydevia.utils.DeviceTypeUtil;
import com.sydevia.utils.FileUtils;
import com.sydevia.utils.FishEyeParamsCache;
import com.sydevia.utils.MacroUtils;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.utils.SpecialFunction;
import com.sydevia.widget.ArrowView;
import com.sydevia.widget.FishEyePlatformBean;
import com.sydevia.widget.MultiWinLayout;
import com.sydevia.widget.RingProgressView;
import com.sydevia.widget.SwitchFishEyeView;
import com.sydevia.widget.TipView;
import com.sydevia.xinterface.OnMediaSaveListener;
import com.sydevia.xinterface.OnPlayStateListener;
import com.sydevia.xinterface.OnUpdateSurfaceViewListener;
import com.sydevia.xinterface.OnUserFrameListener;
import com.sydevia.xinterface.PtzControlListener;
import com.sydevia.xinterface.VideoBufferEndListener;
import com.sydevia.xinterface.VideoPlayInfoListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity implements the listener interfaces of its own widgets and players, so every
 * callback below runs on it and reads the current window from mSurface.getSelectedId().
 */
public class DoorLockMonitorActivity extends BasePermissionActivity implements ButtonCheck.OnButtonClickListener, MultiWinLayout.OnMultiWndListener, OnPlayStateListener, AdapterView.OnItemSelectedListener, VideoBufferEndListener, PtzControlListener, VideoPlayInfoListener, CompoundButton.OnCheckedChangeListener, StateChangeListener, TimeSettingListener, OnUserFrameListener, OnMediaSaveListener, OnUpdateSurfaceViewListener {
    private static final String TAG = "dlm--------       ";
    /**
     * Window count of the split layout; code that sizes a split layout loops over exactly 4
     * players to match.
     */
    private static final int MAX_WND_COUNT = 4;
    private static final int DEFAULT_WND_COUNT = 1;

    /**
     * Current layout, 1 for a single window or MAX_WND_COUNT when split. initPlayer sizes the
     * player and model arrays from it, so it must be set before initPlayer runs; onDoubleTap sets
     * it to 1 while four players remain.
     */
    private int mWndCount = DEFAULT_WND_COUNT;
    /**
     * Serial numbers and types from the launching intent, indexed by window. Index 0 is the device
     * the screen was opened for and drives wake-up, battery reports and the IDR checks.
     */
    private String[] mDevIds;
    private int[] mDevTypes;
    private MonitorPlayer[] mMonitorPlayers;
    /**
     * One IDRModel per window; only index 0 is woken and subscribed to battery reports.
     */
    private IDRModel[] mIDRModel;
    /**
     * Per-window playback handles from the intent. When non-null at initPlayer the players are
     * built in playback mode; it is nulled after each setup so later rebuilds create preview
     * players.
     */
    private int[] mReviewHandle;

    private boolean isFullScreen = false;
    private SpinnerAdapter adapter;
    private String mSharePath;
    private TextView mNoticeMessage;
    /**
     * Which file a tap on the notice banner shares: 1 for the last snapshot, 2 for the last
     * recording, 0 before either.
     */
    private int flag = 0;
    /**
     * Main-thread handler for banner timeouts and the rotation and network tasks; the network
     * receiver tags its tasks with itself as token.
     */
    public final Handler mHandler = new Handler();
    private NumberPickDialog mNumberPickDialog;
    private ArrowView mArrowView;
    /**
     * Whether the network speed label is shown, read once from MacroUtils in initView.
     */
    private boolean mBeShowRate = false;
    /**
     * Portrait surface size saved on entering full screen, used by quitFullScreen to restore the
     * fill ratio; 0 until first saved.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    /**
     * Name of the launching screen from the intent; the back paths compare it with
     * SwitchNetWorkActivity.
     */
    private String fromActivity = null;
    /**
     * SystemFunction replies cached per device id, so reselecting a window can skip the request.
     */
    private Map<String, SystemFunctionBean> sysTemFunMaps = new HashMap<>();
    /**
     * Door-lock-added replies per device id; onRestart clears it so the state is queried again
     * after returning.
     */
    private Map<String, DoorLockAdded> doorLockAddedMaps = new HashMap<>();
    private AutoHideManager mViewHideManager;
    private TipView tipView;
    private TipView tipViewScr;
    // 用于双向对讲超时提醒
    private Handler mIDRTalkHandler = new Handler();
    /**
     * True until the first spinner selection, which is replaced by getDefaultPosition for the
     * selected device.
     */
    private boolean isFirstSelect;

    /**
     * Reads the per-window arrays from the intent, then builds views before players, since
     * initPlayer sets intercom labels on views, and the fish-eye overlay after them, since it
     * binds to the selected player. mObserver must exist before either start path runs because
     * playAll starts it. Without playback handles, or with a zero first handle, the first device
     * is woken through onCreate and mCreateCallBack calls playAll; otherwise playback starts at
     * once.
     */
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(com.ui.libs.R.style.SampleTheme);
        setContentView(R.layout.activity_doorlock_monitor);

        mScreenHeight = XUtils.getScreenHeightNoStateBar(this);
        mScreenWidth = XUtils.getScreenWidth(this);
        isFirstSelect = true;
        mDevIds = getIntent().getStringArrayExtra("devIds");
        mDevTypes = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        mReviewHandle = getIntent().getIntArrayExtra("reviewHandles");

        // Shared parser for the JSON config replies in OnFunSDKResult; each parse replaces its
        // last object.
        mConfigData = new HandleConfigData<>();
        initView();
        initPlayer();
        initFishLayout();
        EventBus.getDefault().register(this);

        // Connectivity changes reach NetworkChangeBroadcastReceiver, which reconnects or reports
        // loss of network.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkChangeBroadcastReceiver = new NetworkChangeBroadcastReceiver();

        //注册广播
        registerReceiver(mNetworkChangeBroadcastReceiver, filter);
        mObserver = new RotationObserver(mHandler);
        // 开始播放
        if (null == mReviewHandle || mReviewHandle[0] == 0) {
            // A true result means the wake request is pending, so a wait dialog stays up until
            // mCreateCallBack dismisses it.
            boolean isSuccess = mIDRModel[0].onCreate(mCreateCallBack);
            if (isSuccess) {
                mIDRModel[0].showWait(this);
            }
        } else {
            // With a playback handle the device is treated as awake: wake state is set up and
            // battery reports subscribed directly.
            mIDRModel[0].initWeakUp();
            //订阅带外信息电池消息
            mIDRModel[0].receiveBatteryInfo(mOnBatteryLevelListener);
            playAll();

            isSupportLowLuxMode();
        }
        // Cleared so splitWnd and reInit later build preview players rather than playback ones.
        mReviewHandle = null;
    }

    /**
     * Shows the password dialog for the first device; when the user resubmits, the wake-and-play
     * sequence of MyOnCreate runs again with the same callback.
     */
    private void passError(final Message msg) {
        XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(mDevIds[0]), msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
            @Override
            public void onSendMsg(int msgId) {
                boolean isSuccess = mIDRModel[0].onCreate(mCreateCallBack);
                if (isSuccess) {
                    mIDRModel[0].showWait(DoorLockMonitorActivity.this);
                }
            }
        });
    }

    /**
     * Re-subscribes battery reports when a retry event names the first device and that device is
     * IDR; the guards stop it from acting before the arrays exist or for other devices.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverRetryPass(RetryPassResult retryPassResult) {
        com.xm.device.idr.define.Log.weakLog(retryPassResult.getSn());
        if (!TextUtils.isEmpty(retryPassResult.getSn()) && mDevIds != null && mDevIds.length > 0 && mIDRModel != null && mIDRModel.length > 0
                && mIDRModel[0] != null && retryPassResult.getSn().equals(mDevIds[0]) && Define.isIDR(mDevTypes[0])) {
            mIDRModel[0].receiveBatteryInfo(mOnBatteryLevelListener);
        }
    }

    private RotationObserver mObserver;

    /**
     * Starts every window (-1 skips none), starts watching the auto-rotate setting and attaches a
     * light panel to each player from cached SPUtil flags. It then shows the controls, resets both
     * audio buttons, sets the orientation and mutes the selected window.
     */
    private void playAll() {
        startPlayers(-1);
        mObserver.startObserver();

        //智能光控按钮显示
        for (MonitorPlayer player : mMonitorPlayers) {
            if (player.getExtendFunctionView() == null) {
                // The panel type comes from flags written in videoBufferEnd: box camera first,
                // then double light, then music light, else the plain white-light view. Devices
                // without white light but with the LED flag get the fish-eye bulb panel instead.
                if (1 == SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "_WhiteLight", 0)) {
                    if (1 == SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "SupportDoubleLightBoxCamera", 0)) {
                        player.setExtendFunctionView(new DoubleLightBoxCameraView(this, player.getDevId()));
                    } else if (1 == SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "_support_double_light", 0)) {
                        player.setExtendFunctionView(new DoubleLight(this, player.getDevId()));
                    } else if (1 == SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "support_music_light", 0)) {
                        player.setExtendFunctionView(new MusicLightView(this, player.getDevId()));
                    } else {
                        player.setExtendFunctionView(new WhileLightView(this, player.getDevId()));
                    }

                    // The light switch is offered only in single-window layout.
                    if (mWndCount == 1) {
                        mLightSwitch.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (1 == SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "_LedAbility", 0)) {
                        initControlLight(player);
                    }
                }
            }
        }
        mViewHideManager.show();
        mBcAudio.setBtnValue(0);
        mBcAudioScr.setBtnValue(0);
        // Auto-rotate off (0) locks portrait; on lets the sensor choose.
        if (0 == getSystemSettingAccelerometer()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Sound starts off, matching the audio buttons reset just above.
        mMonitorPlayers[mSurface.getSelectedId()].setVoice(false);
    }

    private HandleConfigData<Object> mConfigData;
    /**
     * Result of the first wake in MyOnCreate and passError. Success subscribes battery reports
     * before playback starts and then asks about low-lux support; onFail does nothing.
     */
    private CallBack mCreateCallBack = new CallBack() {
        @Override
        public void onSuccess(Object obj) {
            //订阅带外信息电池消息
            mIDRModel[0].receiveBatteryInfo(mOnBatteryLevelListener);
            mIDRModel[0].dismissWait();
            playAll();
            isSupportLowLuxMode();
        }

        @Override
        public void onFail(int state) {

        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            mIDRModel[0].dismissWait();
            if (msg.arg1 == -11301) {//密码错误
                passError(msg);
            } else if (Define.isIDR(mDevTypes[0])) {
                // Any other error on an IDR device closes the screen after a toast; other device
                // types stay on it.
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * Requests SystemFunction with sequence 0. OnFunSDKResult stores the reply under the currently
     * selected device, not under devId.
     */
    private void getSystemFunction(String devId) {
        FunSDK.DevGetConfigByJson(GetId(), devId, "SystemFunction", 8 * 1024, 0, 5000, 0);
    }

    /**
     * The cached flag is 1 or 0 once known; -1, the default here, means it was never asked. Both
     * requests reply through OnFunSDKResult.
     */
    private void isSupportLowLuxMode() {
        // Without the device's cached low-lux flag, capabilities are requested first. Otherwise
        // Camera.ParamEx is read directly.
        if (SPUtil.getInstance(this).getSettingParam("is_low_lux" + GetCurDevId(), -1) == -1) {
            FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1042, "SystemFunction", -1, 5000, null, -1, 0);
        } else {
            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Camera.ParamEx", 1024, -1, 5000, 0);
        }
    }

    /**
     * Fills the SD label with the size text from SDStorage.getSize; requested when a battery
     * report gives storage status 1.
     */
    private CallBack<List<StorageInfo>> mStorageSizeCallBack = new CallBack<List<StorageInfo>>() {
        @Override
        public void onSuccess(List<StorageInfo> obj) {
            mTxtSD.setText(SDStorage.getSize(obj));
            mTxtSD.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFail(int state) {
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
        }

    };

    /**
     * Reports storage status, charge state and battery level. chargeState 3 means the device reports
     * no battery. 1 means charging.
     */
    private DevBatteryManager.OnBatteryLevelListener mOnBatteryLevelListener = new DevBatteryManager.OnBatteryLevelListener() {
        //低电量提示标签
        private boolean mLowPowPrompted = false;

        // devStorageStatus sets the SD label: -2 hides it, -1 and 0 show no_sd, 1 requests the
        // size, 2 shows loading, and other values leave it unchanged.
        @Override
        public void onBatteryLevel(int devStorageStatus, int chargeState, int level) {
            switch (devStorageStatus) {
                case -2:
                    mTxtSD.setVisibility(View.GONE);
                    break;
                case -1:
                case 0:
                    mTxtSD.setVisibility(View.VISIBLE);
                    mTxtSD.setText(FunSDK.TS("no_sd"));
                    break;
                case 1:
                    mIDRModel[0].requestStorageSize(mStorageSizeCallBack);
                    break;
                case 2:
                    mTxtSD.setText(FunSDK.TS("loading"));
                    break;
            }
            //没有电池字段
            if (chargeState != 3) {
                //原来是隐藏的，显示出来
                if (mBatteryView.getVisibility() != View.VISIBLE) {
                    mBatteryView.setVisibility(View.VISIBLE);
                }
                mBatteryView.setCharging(chargeState == 1);
                mBatteryView.setLevel(level);
                // The low-battery toast shows at most once per listener, only when not charging,
                // with a level from 0 to 2 and the per-device low-battery push setting on. Level 2
                // with chargeState 0 toasts once; level 3 never does.
                if (chargeState != 1 && //不是充电状态
                        level <= 2 && //电量小于等于两格
                        level >= 0 && !mLowPowPrompted && Define.getLowBatteryPush(DoorLockMonitorActivity.this, GetCurDevId()) //已开启低电提醒
                ) {
                    mLowPowPrompted = true;
                    Toast.makeText(DoorLockMonitorActivity.this, FunSDK.TS("Door_Bell_Low_Electric"), Toast.LENGTH_LONG).show();
                }
            }

        }
    };

    /**
     * Result of waking the first device again in onRestart or after a reconnect. Success
     * re-subscribes battery reports with reReceiveBatteryInfo and restarts playback; a false
     * result does nothing.
     */
    private CallBack mRestartCallBack = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean obj) {
            if (obj) {
                //订阅带外信息电池消息
                mIDRModel[0].reReceiveBatteryInfo(mOnBatteryLevelListener);
                mIDRModel[0].dismissWait();
                playAll();
            }
        }

        @Override
        public void onFail(int state) {
            // State 3 tells the user the device cannot be woken, opens MainActivity and closes
            // this screen.
            if (state == 3) {
                Toast.makeText(DoorLockMonitorActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();

                openActivity(MainActivity.class);
                finish();
            }
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            mIDRModel[0].dismissWait();
            if (msg.arg1 == -11301) {//密码错误
                passError(msg);
            } else if (Define.isIDR(mDevTypes[0])) {
                // Same handling as mCreateCallBack.onError, with a different message.
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_Up_DoorBell"), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * Looks up every control, wires the portrait and full-screen sets to this activity, sizes the
     * video area and ends by setting the stream icons of the first device. It reads mDevTypes[0]
     * and mDevIds[0], so the intent extras must be loaded first.
     */
    private void initView() {
        mBatteryView = findViewById(R.id.batteryView);
        mViewHideManager = new AutoHideManager();

        // 标题栏
        ((XTitleBar) findViewById(R.id.monitor_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // When launched from the network switch screen, the login type is set to 1 and
                // MainActivity opened before closing.
                if ("SwitchNetWorkActivity".equals(fromActivity)) {
                    DataCenter.Instance().setLoginSType(1);
                    startActivity(new Intent(DoorLockMonitorActivity.this, MainActivity.class));
                }
                finish();
            }
        });
        // The portrait and the full-screen title bars open the same settings.
        final XTitleBar.OnRightClickListener openSettings = new XTitleBar.OnRightClickListener() {

            @Override
            public void onRightClick() {
                // The selected device id is stored in DataCenter.strOptDevID before any settings
                // screen opens.
                DataCenter.Instance().strOptDevID = mDevIds[mSurface.getSelectedId()];
                if (Define.isIDR(mDevTypes[mSurface.getSelectedId()])) {
                    // Among IDR devices this one type code opens the door lock settings; the rest
                    // open IDRMainSetActivity with the last storage status.
                    if (mDevTypes[mSurface.getSelectedId()] == 286326823)
                        startActivity(new Intent(DoorLockMonitorActivity.this, DoorLockMainSetActivity.class));
                    else
                        IDRMainSetActivity.actionStart(DoorLockMonitorActivity.this, mIDRModel[0].getLastStorageStatus(), 0);
                } else {
                    startActivity(new Intent(DoorLockMonitorActivity.this, DevSettingActivity.class));
                }
            }
        };
        ((XTitleBar) findViewById(R.id.monitor_title)).setRightIvClick(openSettings);

        ((XTitleBar) findViewById(R.id.monitor_title_scr)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // The full-screen back arrow only rotates to portrait; onConfigurationChanged then
                // restores the portrait layout.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        ((XTitleBar) findViewById(R.id.monitor_title_scr)).setRightIvClick(openSettings);

        // 多窗口控件
        mSurface = findViewById(R.id.mywndviews);
        // The window count must be set before initPlayer binds players to the layout.
        mSurface.setViewCount(mWndCount);

        // 选项
        mBcAudio = findViewById(R.id.monitor_voice);
        mBcAudio.setVisibility(View.GONE);
        mBcAudio.setOnButtonClick(this);
        mBcChangeStream = findViewById(R.id.monitor_type);
        mBcChangeStream.setOnButtonClick(this);
        mBcSplitScr = findViewById(R.id.monitor_split_scr);
        mBcSplitScr.setOnButtonClick(this);
        mBcSplit = findViewById(R.id.monitor_split);
        int[] winIcons;
        // IDR devices get only two spinner entries, so split (position 2) cannot be picked, and
        // the full-screen split button is hidden.
        if (Define.isIDR(mDevTypes[0])) {
            winIcons = new int[]{R.drawable.video_win1_sel, R.drawable.video_win3_sel};
            mBcSplitScr.setVisibility(View.GONE);
            findViewById(R.id.hide).setVisibility(View.GONE);
        } else {
            winIcons = new int[]{R.drawable.video_win1_sel, R.drawable.video_win3_sel, R.drawable.video_win4_sel};
        }
        adapter = new SpinnerAdapter(this, winIcons);
        mBcSplit.setAdapter(adapter);
        mBcSplit.setOnItemSelectedListener(this);
        // The touch listener marks the spinner as touched so onItemSelected acts, and blocks it
        // while talking.
        mBcSplit.setOnTouchListener(this);

        mBcMontage = findViewById(R.id.monitor_montage);
        mBcMontage.setOnClickListener(this);
        mBcFullScreen = findViewById(R.id.monitor_scr);
        mBcFullScreen.setOnButtonClick(this);
        // 以下为全屏模式下的控制项
        mBcAudioScr = findViewById(R.id.monitor_voice_scr);
        mBcAudioScr.setVisibility(View.GONE);
        mBcAudioScr.setOnButtonClick(this);
        mBcChangeStreamScr = findViewById(R.id.monitor_type_scr);
        mBcChangeStreamScr.setOnButtonClick(this);

        mBcMontageScr = findViewById(R.id.monitor_montage_scr);
        mMonitorTourLl = findViewById(R.id.monitor_tour_ll);
        mMonitorTour = findViewById(R.id.monitor_tour);
        mMonitorTour.setOnButtonClick(this);
        // 预览中的录像按钮用文字显示
        if (MacroUtils.recordDisplayAsWord(this)) {
            mBcMontage.setImageResource(R.drawable.record_selector_word);
            mBcMontageScr.setImageResource(R.drawable.record_selector_word);
        }
        mBcMontageScr.setOnClickListener(this);
        mBcFullScreenScr = findViewById(R.id.monitor_scr_scr);
        mBcFullScreenScr.setOnButtonClick(this);
        mBcView = findViewById(R.id.monitor_view);
        mBcView.setOnButtonClick(this);

        mBcIntercom = findViewById(R.id.monitor_talk);

        // Both intercom buttons share one touch listener, so press and release drive talk rather
        // than clicks.
        mBcIntercom.setOnTouchListener(mIntercomTouchLs);

        mBcSnapshot = findViewById(R.id.monitor_snapshot);
        mBcSnapshot.setOnButtonClick(this);

        // 隐藏掉对讲按钮
        mBcIntercomScr = findViewById(R.id.monitor_talk_scr);
        mBcIntercomScr.setVisibility(View.GONE);
        mBcIntercomScr.setOnTouchListener(mIntercomTouchLs);

        mGSensorSwitch = findViewById(R.id.monitor_gsensor_scr);
        mGSensorSwitch.setOnButtonClick(this);
        ((ButtonCheck) findViewById(R.id.monitor_snapshot_scr)).setOnButtonClick(this);
        mNoticeMessage = findViewById(R.id.show_notice_message);
        // Alpha 76 of 255 gives the notice banner a translucent black background of about 30
        // percent.
        int color = Color.argb(76, 0, 0, 0);
        mNoticeMessage.setBackgroundColor(color);
        mNoticeMessage.setOnClickListener(this);
        mWndLayout = findViewById(R.id.layout_wnd);

        // 因为surfaceView只能设置具体高宽，所以这里设置为屏幕宽
        mWndLP = (RelativeLayout.LayoutParams) mWndLayout.getLayoutParams();
        // quitFullScreen restores this same square size.
        mWndLP.height = mScreenWidth;

        mFullLayout = findViewById(R.id.monitor_controls_layout_scr);
        mFullLayoutRight = findViewById(R.id.monitor_controls_right_scr);

        mWndLayout.setOnClickListener(this);
        mBtnLowLux = findViewById(R.id.low_lux);
        mBtnLowLux.setOnClickListener(this);

        mFragmentSportsFilChoicePopup = new FragmentSportsFilChoicePopup(this);
        mFragmentSportsFilChoicePopup.setOnClickListener(this);

        ptz_up_arrow = findViewById(R.id.ptz_up_arrow);
        ptz_down_arrow = findViewById(R.id.ptz_down_arrow);
        ptz_right_arrow = findViewById(R.id.ptz_right_arrow);
        ptz_left_arrow = findViewById(R.id.ptz_left_arrow);
        mBeShowRate = MacroUtils.networkSpeedRateDisplay(this);
        mShowRate = findViewById(R.id.show_network_speed);
        mTxtSD = findViewById(R.id.txtSD);
        if (mBeShowRate) {
            mShowRate.setVisibility(View.VISIBLE);
        } else {
            mShowRate.setVisibility(View.GONE);
        }
        mExtendViewContain = findViewById(R.id.extend_view_content);
        mLightSwitch = findViewById(R.id.light_switch);
        mLightSwitch.setOnCheckedChangeListener(this);
        mNumberPickDialog = new NumberPickDialog();
        mNumberPickDialog.setTimeSettingListener(this);

        mArrowView = findViewById(R.id.arrow_view);
        tipView = findViewById(R.id.tip_view);
        tipViewScr = findViewById(R.id.tip_view_src);
        tipView.setText(FunSDK.TS("4G_Network_Tips"));
        tipViewScr.setText(FunSDK.TS("4G_Network_Tips"));
        tipView.setOnClickListener(this);
        tipViewScr.setOnClickListener(this);

        //设置提示信息位置
        ViewTreeObserver observer = mBcChangeStream.getViewTreeObserver();
        // Keeps the tip arrow under the centre of the stream button after each layout pass: a
        // button at x 300 with width 80 points the triangle at x 340.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int position[] = new int[2];
                mBcChangeStream.getLocationInWindow(position);
                int width = mBcChangeStream.getWidth();
                tipView.setTriangleTopPositionInWindow(position[0] + width / 2, position[1]);
            }
        });

        //设置提示信息位置
        ViewTreeObserver observerScr = mBcChangeStreamScr.getViewTreeObserver();
        observerScr.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The full-screen button is measured only while visible, since a hidden button has
                // no useful position.
                if (mBcChangeStreamScr.getVisibility() == View.VISIBLE) {
                    int position[] = new int[2];
                    mBcChangeStreamScr.getLocationInWindow(position);
                    int width = mBcChangeStreamScr.getWidth();
                    tipViewScr.setTriangleTopPositionInWindow(position[0] + width / 2, position[1]);
                }
            }
        });

        // Stream icons start from the first device's channel 0; onSelectedWnd and onNewIntent
        // refresh them.
        SetStreamTypes(mDevIds[0], 0);
    }

    /**
     * Picks the stream toggle icons from the device's stream ability bitmask: the highest set bit
     * gives the selected icon and the next lower set bit the normal icon. For n = 0x06 the scan
     * from bit 7 finds bit 2 first (nHi = 2, hd) and then bit 1 (nLow = 1, sd), and stops.
     */
    void SetStreamTypes(String sDevSN, int nChnId) {
        // A missing serial leaves the current icons in place.
        if (sDevSN == null || sDevSN.length() == 0)
            return;

        int[] streams = new int[]{R.drawable.smooth, R.drawable.sd, R.drawable.hd, R.drawable.fhd, R.drawable.super_d, R.drawable.video_2k, R.drawable.video_3k, R.drawable.video_4k};
        int[] DSSVALS = new int[]{0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, 0x80};
        int n = FunSDK.GetDSSAbility(sDevSN, nChnId);
        // 最高和次高的码流能力
        int nHi = 0, nLow = 0;
        for (int i = 7; i >= 0; --i) {
            if ((nHi == 0) && ((DSSVALS[i] & n) != 0)) {
                nHi = i;
            } else if ((nLow == 0) && ((DSSVALS[i] & n) != 0)) {
                nLow = i;
                break;
            }
        }
        mBcChangeStreamScr.setNormalBg(streams[nLow]);
        mBcChangeStreamScr.setSelectedBg(streams[nHi]);
        mBcChangeStream.setNormalBg(streams[nLow]);
        mBcChangeStream.setSelectedBg(streams[nHi]);
        mBcChangeStream.invalidate();
    }

    /**
     * Creates a new fish-eye overlay bound to the selected player and adds it at the bottom-start
     * of the video area. Callers remove the previous overlay first, and mMonitorPlayers must
     * already be built.
     */
    private void initFishLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.BOTTOM);
        mSwitchFishEyeView = new SwitchFishEyeView(getApplication(), mMonitorPlayers[mSurface.getSelectedId()]);
        mSwitchFishEyeView.setLayoutParams(params);
        mWndLayout.addView(mSwitchFishEyeView);
    }

    /**
     * Only a press on the split spinner is handled: it arms onItemSelected, and while the selected
     * window is talking it consumes the touch so the dropdown never opens. All other touches
     * return false and go on as normal.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.monitor_split:
                        SpinnerIsTouched = true;
                        if (mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                            Toast.makeText(getApplication(), FunSDK.TS("Is_Talking_Not_Support_Other_Operate"), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                }
        }
        return false;
    }

    //初始化控光视图界面
    public void initControlLight(MonitorPlayer player) {
        // An existing panel is kept, so a panel set earlier for the same player is not replaced.
        if (player.getExtendFunctionView() == null) {
            player.setExtendFunctionView(new FishEyeBulbView(this, player.getDevId()));
        }

        if (mWndCount == 1) {
            mLightSwitch.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Rebuilds the screen for the devices of a new intent: it releases the old models and players,
     * returns to one window, rebuilds players and overlay, and resets the spinner and stream
     * buttons. mDevIds already holds the new devices here, so an old model with the same serial as
     * the new first device is cleared rather than destroyed.
     */
    private void reInit() {
        mBatteryView.setVisibility(View.GONE);
        // 鱼眼事件处理层
        mWndLayout.removeView(mSwitchFishEyeView);

        // 释放IDR对象
        for (int i = 0; i < mIDRModel.length; ++i) {
            IDRModel model = mIDRModel[i];
            if (mDevIds[0].equals(model.getSN()))
                model.clear();
            else
                model.onDestroy();
            // Slots are nulled because initPlayer allocates fresh arrays.
            mIDRModel[i] = null;
        }
        destroyPlayers();
        if (mBeShowRate) {
            mShowRate.setVisibility(View.VISIBLE);
        }
        mWndCount = DEFAULT_WND_COUNT;

        mViewHideManager.setAutoHide(true);
        mViewHideManager.show();
        // 设置窗口个数
        mSurface.setViewCount(mWndCount);
        initPlayer();
        for (MonitorPlayer player : mMonitorPlayers) {
            // 处理鱼眼view
            if (player.getVideo().GetView(0) instanceof VRSoftGLView) {
                if (mWndCount == MAX_WND_COUNT) {
                    //是否启用双击放大及手势动作缩放处理
                    ((VRSoftGLView) player.getVideo().GetView(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) player.getVideo().GetView(0)).setDoubleTap(true);
                }
            }
        }
        initFishLayout();
        // Both stream buttons are reset to 1, the value startPlayers uses for main stream.
        mBcChangeStream.setBtnValue(1);
        mBcChangeStreamScr.setBtnValue(1);

        // Portrait restores the saved scale position; full screen reapplies the landscape sizes to
        // the new players.
        if (!isFullScreen) {
            mBcSplit.setSelection(getPosition());
        }

        if (isFullScreen) {
            setFullScreen();
        }
        int[] winIcons;
        if (Define.isIDR(mDevTypes[0])) {
            winIcons = new int[]{R.drawable.video_win1_sel, R.drawable.video_win3_sel};
            mBcSplitScr.setVisibility(View.GONE);
            findViewById(R.id.hide).setVisibility(View.GONE);
        } else {
            winIcons = new int[]{R.drawable.video_win1_sel, R.drawable.video_win3_sel, R.drawable.video_win4_sel};
        }

        // An existing adapter is refreshed in place, since the spinner already holds it.
        if (adapter == null) {
            adapter = new SpinnerAdapter(this, winIcons);
            mBcSplit.setAdapter(adapter);
        } else {
            adapter.refresh(winIcons);
        }
    }

    /**
     * Reuses the activity for new devices: the old light panel and talk reminder are cleared, the
     * new extras loaded and reInit run. mReviewHandle is set before reInit so initPlayer can build
     * playback players, then cleared.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mLightSwitch.setVisibility(View.GONE);
        mExtendViewContain.removeAllViews();
        mExtendViewContain.setVisibility(View.GONE);
        mIDRTalkHandler.removeCallbacksAndMessages(null);
        setIntent(intent);
        mDevIds = getIntent().getStringArrayExtra("devIds");
        mDevTypes = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        mReviewHandle = getIntent().getIntArrayExtra("reviewHandles");
        SetStreamTypes(mDevIds[0], 0);
        reInit();
        mReviewHandle = null;
    }

    /**
     * Back from another screen or the lock screen: the models resume, the devices are registered
     * as playing again and their sleep delay removed. In single-window layout the other windows
     * restart directly and the selected device is woken again through mRestartCallBack, which
     * calls playAll; in split layout playAll runs at once.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // 锁屏恢复
        for (IDRModel model : mIDRModel)
            model.onResume();

        if (mWndCount == 1) {
            // 开始视频
            if (mMonitorPlayers.length > 1) {
                // More than one player with one window means a pane of the four-window layout is
                // zoomed; the selected window is skipped because the wake callback restarts it.
                startPlayers(mSurface.getSelectedId());
            }

            String[] topDevs = new String[mIDRModel.length];
            for (int i = 0; i < mIDRModel.length; ++i) {
                mIDRModel[i].removeSleepDelay();
                topDevs[i] = mDevIds[i];
            }
            Define.addToPlayDevices(topDevs);
            boolean isSuccess = mIDRModel[mSurface.getSelectedId()].onRestart(mRestartCallBack);
            if (isSuccess) {
                // Portrait is locked while the wait dialog shows; playAll sets the orientation
                // again afterwards.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mIDRModel[0].showWait(this);
            }
            // The intercom label names two-way talk only for IDR devices with the per-device talk
            // mode on.
            if (Define.getTalkMode(this, mMonitorPlayers[mSurface.getSelectedId()].getDevId()) && Define.isIDR(mDevTypes[mSurface.getSelectedId()])) {
                mBcIntercom.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                mBcIntercomScr.setTabText(FunSDK.TS("Double_direction_TalkBack"));
            } else {
                mBcIntercom.setTabText(FunSDK.TS("monitor_intercom"));
                mBcIntercomScr.setTabText(FunSDK.TS("monitor_intercom"));
            }
        } else {
            String[] topDevs = new String[mIDRModel.length];
            for (int i = 0; i < mIDRModel.length; ++i) {
                mIDRModel[i].removeSleepDelay();
                topDevs[i] = mDevIds[i];
            }
            Define.addToPlayDevices(topDevs);
            playAll();
        }

        // Door lock state is dropped so the next SystemFunction handling queries it again.
        doorLockAddedMaps.clear();
    }

    /**
     * Every model resumes here as well, also after onRestart already resumed them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        for (IDRModel model : mIDRModel)
            model.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    /**
     * Talk is torn down on stop: the reminder is cancelled, players stopped and the intercom state
     * cleared before the models stop, and onRestart restarts playback from this state.
     */
    @Override
    protected void onStop() {
        //关闭handler中所有消息
        mIDRTalkHandler.removeCallbacksAndMessages(null);
        stopPlayers(-1);

        //当前在讲话以中断处理
        mBcIntercom.clearState();
        mBcIntercomScr.clearState();
        mMonitorPlayers[mSurface.getSelectedId()].setTalking(false);

        // 停掉IDR对象
        for (IDRModel model : mIDRModel)
            model.onStop();

        super.onStop();
    }

    /**
     * For IDR devices the final wake state of the first device is posted on EventBus before its
     * model is destroyed, with 10000 posted as 10003. The receiver, event subscription and
     * rotation observer registered earlier are released here.
     */
    @Override
    public void onDestroy() {
        mIDRTalkHandler.removeCallbacksAndMessages(null);
        if (Define.isIDR(mDevTypes[0])) {
            int state = mIDRModel[0].getWeakUpState();
            if (state == 10000)
                state = 10003;
            EventBus.getDefault().post(new IDRStateResult(mDevIds[0], state));
        }
        // 释放IDR对象
        for (IDRModel model : mIDRModel)
            model.onDestroy();

        destroyPlayers();
        EventBus.getDefault().unregister(this);
        if (null != mNetworkChangeBroadcastReceiver) {
            unregisterReceiver(mNetworkChangeBroadcastReceiver);
        }
        mObserver.stopObserver();
        super.onDestroy();
    }

    /**
     * Allocates fresh player and model arrays for mWndCount windows and fills one slot per device,
     * stopping at whichever runs out first. Each player gets this activity for every listener and
     * a talk manager whose callbacks update the intercom UI, and each model is resumed right away.
     * The devices are then registered as playing and bound to the window layout.
     */
    private void initPlayer() {
        mMonitorPlayers = new MonitorPlayer[mWndCount];
        // 创建IDR对象

        mIDRModel = new IDRModel[mWndCount];

        String[] topDevs = new String[mWndCount];
        for (int i = 0; i < mWndCount && i < mDevIds.length; ++i) {
            //回放模式
            if (mReviewHandle != null) {
                mMonitorPlayers[i] = new MonitorPlayer(this, 1, mDevIds[i], mDevTypes[i], i, mReviewHandle[i]);
            }
            //预览模式
            else {
                mMonitorPlayers[i] = new MonitorPlayer(this, 1, mDevIds[i], mDevTypes[i], i);
            }
            mMonitorPlayers[i].setOnPlayStateListener(this);
            mMonitorPlayers[i].setVideoBufferEndListener(this);
            mMonitorPlayers[i].setDirectionListener(this);
            mMonitorPlayers[i].setVideoPlayInfoListener(this);
            mMonitorPlayers[i].setFrameCallBack(this);
            mMonitorPlayers[i].setMediaSaveListener(this);
            mMonitorPlayers[i].setUpdateSurfaceViewListener(this);

            // 创建双向对讲对象
            mMonitorPlayers[i].createTalk(new TalkManager.OnTalkButtonListener() {
                @Override
                public void onUpdateUI() {

                }

                @Override
                public void OnCreateLinkResult(int Result) {
                    // On a successful talk link for an IDR device, a one-minute timer warns about
                    // power use if the selected window is still talking; earlier timers are
                    // cancelled first.
                    if (Result == TalkManager.TALK_SUCCESS) {
                        if (Define.isIDR(mDevTypes[0])) {//对讲1分钟之后提醒功耗过高
                            mIDRTalkHandler.removeCallbacksAndMessages(null);
                            mIDRTalkHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mMonitorPlayers[mSurface.getSelectedId()].isTalking())
                                        Toast.makeText(getApplicationContext(), FunSDK.TS("Long_Time_Notice_Power_Consumption"), Toast.LENGTH_LONG).show();
                                }
                            }, 60 * 1000);
                        }
                        Log.d(TAG, "对讲创建连接成功");
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Open_Talk_Success"), Toast.LENGTH_SHORT);
                        toast.setMargin(0, 0.15f);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();

                    } else if (Result == TalkManager.TALK_FAILED) {
                        // On failure two-way talk is stopped and both buttons cleared; IDR devices
                        // also get the audio buttons reset and the voice flag cleared.
                        Log.d(TAG, "对讲创建连接失败");
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Open_Talk_Failed"), Toast.LENGTH_SHORT);
                        toast.setMargin(0, 0.15f);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                        mMonitorPlayers[mSurface.getSelectedId()].stopTalkByDoubleDirection();

                        mBcIntercom.clearState();
                        mBcIntercomScr.clearState();
                        mMonitorPlayers[mSurface.getSelectedId()].setTalking(false);
                        if (Define.isIDR(mDevTypes[0])) {
                            mIDRTalkHandler.removeCallbacksAndMessages(null);

                            mBcAudio.setBtnValue(0);
                            mBcAudioScr.setBtnValue(0);
                            mBcIntercomScr.clearState();
                            mBcIntercom.clearState();
                            mMonitorPlayers[mSurface.getSelectedId()].setTalking(false);
                            mMonitorPlayers[mSurface.getSelectedId()].setVoice(false);
                        }
                    }
                }

                @Override
                public void OnCloseTalkResult(int Result) {

                }

                @Override
                public void OnVoiceOperateResult(int Type, int result) {
                    // A successful type 1 result marks sound as on for the selected window.
                    if (Type == 1 && result == TalkManager.TALK_SUCCESS) {
                        mMonitorPlayers[mSurface.getSelectedId()].setVoice(true);
                    }
                }

                @Override
                public boolean isPressed() {
                    return false;
                }
            });

            mIDRModel[i] = new IDRModel(this, mDevTypes[i], mDevIds[i]);
            mIDRModel[i].onResume();
            topDevs[i] = mDevIds[i];
            // The label is set only in single-window layout, from the first device.
            if (mWndCount == 1) {
                //按SN号配置的双向对讲
                if (Define.isIDR(mDevTypes[0]) && Define.getTalkMode(this, mMonitorPlayers[0].getDevId())) {
                    mBcIntercom.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                    mBcIntercomScr.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                } else {
                    mBcIntercom.setTabText(FunSDK.TS("monitor_intercom"));
                    mBcIntercomScr.setTabText(FunSDK.TS("monitor_intercom"));
                }
            }
        }

        Define.addToPlayDevices(topDevs);
        mSurface.bindingPlayer(mMonitorPlayers);
        mSurface.setOnMultiWndListener(this);
    }

    /***
     * 获取初始流类型
     *
     * @param sDevSN
     * @return 0:主码流 1：子码流
     */
    private int GetDefStreamType(String sDevSN, int nType) {
        // 是否为网络设备
        byte[] bytesTmp = new byte[244];
        int iSearch = FunSDK.DevIsSearched(sDevSN, bytesTmp);
        // 默认流
        int nDefStream = 1;
        // 局域网、鱼眼及部分设备类型按配置选择主码流
        if (iSearch == 1 || SPUtil.getInstance(this).getSettingParam("is_fish" + sDevSN, false) || nType == 10 || nType == 9 || nType == 17 || nType == 5 || Define.isIDR(nType)) {
            // The app manifest meta-data STREAM_TYPE_IN_LAN decides: "Main" gives 0, any other
            // value keeps 1, and a failed package lookup also falls back to 0.
            try {
                ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                if (ai.metaData.getString("STREAM_TYPE_IN_LAN").equals("Main")) {
                    nDefStream = 0; // Main
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                nDefStream = 0; // Main
            }
        }
        return nDefStream;
    }

    /**
     * Starts every window except index id, so -1 starts all. Without a user choice each device
     * uses GetDefStreamType; after changeStream the recorded choice per serial is used, and a
     * serial not in the map plays sub stream (1). The stream buttons end up showing the last
     * window started.
     */
    private void startPlayers(int id) {
        for (int i = 0; i < mWndCount; i++) {
            if (id == i) {
                continue;
            }
            String sn = mMonitorPlayers[i].getDevId();
            int devType = mMonitorPlayers[i].getDevType();

            if (null == mRecordStreamType) {
                if (GetDefStreamType(sn, devType) == 0) {
                    mBcChangeStream.setBtnValue(1);
                    mBcChangeStreamScr.setBtnValue(1);
                    mMonitorPlayers[i].start(0);
                } else {
                    mBcChangeStream.setBtnValue(0);
                    mBcChangeStreamScr.setBtnValue(0);
                    mMonitorPlayers[i].start(1);
                }
            } else {
                // true means main stream (0), as recorded by changeStream.
                Boolean isHD = mRecordStreamType.get(sn);
                if (null == isHD) {
                    isHD = false;
                }
                if (isHD) {
                    mBcChangeStream.setBtnValue(1);
                    mBcChangeStreamScr.setBtnValue(1);
                    mMonitorPlayers[i].start(0);
                } else {
                    mBcChangeStream.setBtnValue(0);
                    mBcChangeStreamScr.setBtnValue(0);
                    mMonitorPlayers[i].start(1);
                }
            }
        }
    }

    /**
     * Same skip rule as startPlayers; onSingleWnd pauses all but the zoomed window.
     */
    private void pausePlayers(int id) {
        for (int i = 0; i < mWndCount; i++) {
            if (id == i) {
                continue;
            }
            mMonitorPlayers[i].pause();
        }
    }

    private void stopPlayers(int id) {
        for (int i = 0; i < mWndCount; i++) {
            if (id == i) {
                continue;
            }
            mMonitorPlayers[i].stop();
        }
    }

    /**
     * Resets the record and audio buttons so the rebuilt players start with idle controls.
     */
    private void destroyPlayers() {
        mBcMontage.onStop();
        mBcMontageScr.onStop();
        mBcAudio.setBtnValue(0);
        mBcAudioScr.setBtnValue(0);

        for (MonitorPlayer player : mMonitorPlayers) {
            player.destroy();
        }
    }

    private DoorLockFragment doorLockFragment;
    TourFragment tourFragment;

    /**
     * Handles plain clicks from the tips, the low-lux button, the notice banner, both record
     * buttons and the file popup.
     */
    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.tip_view:
            case R.id.tip_view_src:
                // Tapping the mobile-data tip records the device, so videoBufferEnd does not show
                // the tip for it again.
                TipManager.getInstance().insertTipRecord(mMonitorPlayers[mSurface.getSelectedId()].getDevId());
                break;
            case R.id.low_lux:
                // Toggles the low-lux flag on the cached Camera.ParamEx object and sends the whole
                // object back with sequence 1010; the button is visible only after that object has
                // loaded.
                if (mCameraParamEx.LowLuxMode == 1) {
                    mCameraParamEx.LowLuxMode = 0;
                    mBtnLowLux.setBackgroundResource(R.drawable.starlight_nor);
                } else {
                    mCameraParamEx.LowLuxMode = 1;
                    mBtnLowLux.setBackgroundResource(R.drawable.starlight_sel);
                }

                FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "Camera.ParamEx", HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.ParamEx", 0), "0x01", mCameraParamEx), DataCenter.Instance().nOptChannel, 5000, 1010);
                break;
            case R.id.show_notice_message:
                // flag tells what mSharePath holds: onMediaSave sets 1 and montage sets 2.
                if (flag == 1) {
                    ShareToPlatform.getInstance(this).sharePicture(mSharePath);
                }
                if (flag == 2) {
                    ShareToPlatform.getInstance(this).shareVideo(mSharePath);
                }
                break;
            case R.id.monitor_montage:
            case R.id.monitor_montage_scr:
                montage();
                break;
            case R.id.popup_record:
                // Playback and the album need a ready SD card on IDR devices; checkSDCard shows
                // the reason when not.
                if (checkSDCard()) {
                    Intent it = new Intent(this, PlayBackActivity.class);
                    it.putExtra("devId", mDevIds[mSurface.getSelectedId()]);
                    it.putExtra("devType", mDevTypes[mSurface.getSelectedId()]);
                    it.putExtra("idrStartPlay", 0);
                    startActivity(it);
                    mFragmentSportsFilChoicePopup.onDissmiss();
                }
                break;
            case R.id.popup_album:
                if (checkSDCard()) {
                    openActivity(DeviceMediaActivity.class);
                    mFragmentSportsFilChoicePopup.onDissmiss();
                }
                break;
            case R.id.popup_cancel:
                mFragmentSportsFilChoicePopup.onDissmiss();
                break;
            default:
                break;
        }
    }

    /**
     * Handles replies to requests made with GetId(). Failures (negative arg1) close the loading
     * dialog and report errors; successes are dispatched by msg.what and then by ex.str, the
     * config name of the request. Where a request passed a play handle as sequence, ex.seq picks
     * the window. Always returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        if (msg.arg1 < 0) // 失败
        {
            getLoadingDlg().dismiss();

            if (msg.what == 5128) {
                // The password error, -11301 as marked in the wake callbacks, is not reported
                // here.
                if (msg.arg1 != -11301) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                    Log.e("预览报错", "msg.what:" + msg.what + "  msg.arg1:" + msg.arg1 + "  ex.str:" + ex.str);
                }
            } else if (msg.what == 5129) {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
            }
        } else {
            switch (msg.what) {
                case 5129:
                    getLoadingDlg().dismiss();
                    break;
                case 5128: {
                    // 获取配置返回
                    if ("Camera.ParamEx".equals(ex.str)) {
                        if (ex.pData != null) {
                            if (mConfigData.getDataObj(G.ToString(ex.pData), CameraParamExBean.class)) {
                                mCameraParamEx = (CameraParamExBean) mConfigData.getObj();
                                if (mCameraParamEx != null) {
                                    // The low-lux button shows only when the cached flag is 1, and
                                    // its background follows LowLuxMode.
                                    mBtnLowLux.setVisibility(SPUtil.getInstance(this).getSettingParam("is_low_lux" + GetCurDevId(), 0) == 1 ? View.VISIBLE : View.GONE);
                                    if (mCameraParamEx.LowLuxMode == 1) {
                                        mBtnLowLux.setBackgroundResource(R.drawable.starlight_sel);
                                    } else {
                                        mBtnLowLux.setBackgroundResource(R.drawable.starlight_nor);
                                    }
                                }
                            }
                        }

                    } else if ("SystemInfo".equals(ex.str)) {
                        if (ex.pData != null) {
                            if (mConfigData.getDataObj(G.ToString(ex.pData), SystemInfoBean.class)) {
                                SystemInfoBean systemInfo = (SystemInfoBean) mConfigData.getObj();
                                for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                                    // SystemInfo is requested per player with its play handle as
                                    // sequence, so the match stores the reply for that device.
                                    if (ex.seq == monitorPlayer.getlPlayHandle()) {
                                        DataCenter.Instance().getSystemInfoBeanMap().put(monitorPlayer.getDevId(), systemInfo);
                                    }
                                }
                                SpecialFunction.getInstance().checkDontDewarpDevice(systemInfo.getHardWare(), systemInfo.getBuildTime(), systemInfo.getSerialNo());
                                // Devices that SpecialFunction flags as not to be dewarped get
                                // general-video fish-eye params on their window.
                                if (SpecialFunction.getInstance().isDontDewarp(systemInfo.getSerialNo())) {
                                    for (int i = 0; i < mWndCount; i++) {
                                        if (systemInfo.getSerialNo().equals(mMonitorPlayers[i].getDevId())) {
                                            FishEyeParams params = new FishEyeParams(FishEyeVidType.GENERAL_VIDEO);
                                            mMonitorPlayers[i].setFishEyeParams(params);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else if ("SystemFunction".equals(ex.str)) {
                        if (ex.pData != null) {
                            if (mConfigData.getDataObj(G.ToString(ex.pData), SystemFunctionBean.class)) {
                                SystemFunctionBean sysTemFun = (SystemFunctionBean) mConfigData.getObj();
                                // Stored under the selected window's device, the same device the
                                // SystemFunction requests are made for.
                                sysTemFunMaps.put(mDevIds[mSurface.getSelectedId()], sysTemFun);

                                if (!isDevSnEmpty()) {
                                    checkSupportPtzTour(mDevTypes[mSurface.getSelectedId()], sysTemFun);
                                    checkSupportDoorlock(mDevIds[mSurface.getSelectedId()], sysTemFun);
                                }
                            }
                        }
                    } else if ("Consumer.IsDoorLockAdded".equals(ex.str)) {
                        // Closes the loading dialog that checkSupportDoorlock opened.
                        getLoadingDlg().dismiss();

                        if (ex.pData != null) {
                            if (mConfigData.getDataObj(G.ToString(ex.pData), DoorLockAdded.class)) {
                                DoorLockAdded added = (DoorLockAdded) mConfigData.getObj();
                                doorLockAddedMaps.put(mDevIds[mSurface.getSelectedId()], added);

                                // The ADD flag decides whether the door lock panel is shown or
                                // removed.
                                toggleDoorLockBottomView(mDevIds[mSurface.getSelectedId()], added.ADD);
                            }
                        }
                    }
                    break;
                }
                case 5131: {
                    // Reply to the FishEyePlatform command sent in videoBufferEnd. LedAbility 1
                    // stores 1 and adds the bulb panel; anything else stores -1, so the command is
                    // not sent again.
                    if ("FishEyePlatform".equals(ex.str)) {
                        if (ex.pData != null) {
                            HandleConfigData<FishEyePlatformBean> data = new HandleConfigData<>();
                            if (data.getDataObj(G.ToString(ex.pData), FishEyePlatformBean.class)) {
                                mFishEyePlatform = data.getObj();
                                if (mFishEyePlatform != null) {
                                    for (MonitorPlayer player : mMonitorPlayers) {
                                        if (ex.seq == player.getlPlayHandle()) {
                                            if (mFishEyePlatform.LedAbility == 1) {
                                                SPUtil.getInstance(getApplication()).setSettingParam(player.getDevId() + "_LedAbility", 1);
                                                initControlLight(player);
                                            } else {
                                                SPUtil.getInstance(getApplication()).setSettingParam(player.getDevId() + "_LedAbility", -1);
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    } else if ("SystemFunction".equals(ex.str)) {
                        if (ex.pData != null) {
                            if (mConfigData.getDataObj(G.ToString(ex.pData), SystemFunctionBean.class)) {
                                mSystemFunction = (SystemFunctionBean) mConfigData.getObj();
                                // The 1042 SystemFunction reply stores the low-lux flag per device
                                // under "is_low_lux" plus the device id.
                                if (mSystemFunction.OtherFunction.SupportLowLuxMode) {
                                    SPUtil.getInstance(this).setSettingParam("is_low_lux" + GetCurDevId(), 1);
                                    // Supported devices then load Camera.ParamEx, whose reply
                                    // shows the low-lux button.
                                    FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Camera.ParamEx", 1024, -1, 5000, 0);
                                } else {
                                    SPUtil.getInstance(this).setSettingParam("is_low_lux" + GetCurDevId(), 0);
                                }
                            }
                        } else {
                            // A SystemFunction reply with no data shows a config failure toast.
                            Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                        }
                    } else if ("WifiRouteInfo".equals(ex.str)) {
                        if (ex.pData != null) {
                            JSONObject jsonObject = (JSONObject) JSONObject.parse(G.ToString(ex.pData));
                            // Only a Ret of 100 is used; the signal object is then read under the
                            // key named by the reply's Name field.
                            if (jsonObject.getInteger("Ret") == 100) {
                                jsonObject = jsonObject.getJSONObject(jsonObject.getString("Name"));
                                if (jsonObject != null) {
                                    int SignalLevel = jsonObject.getInteger("SignalLevel");
                                    Drawable drawable;
                                    // Signal thresholds: 85 shows strong, 70 general, 45 weak, 10
                                    // weak_more, and anything below 5 none.
                                    if (SignalLevel >= 80) {
                                        drawable = getResources().getDrawable(R.drawable.device_wifi_strong);
                                    } else if (SignalLevel >= 60) {
                                        drawable = getResources().getDrawable(R.drawable.device_wifi_general);
                                    } else if (SignalLevel >= 40) {
                                        drawable = getResources().getDrawable(R.drawable.device_wifi_weak);
                                    } else if (SignalLevel >= 5) {
                                        drawable = getResources().getDrawable(R.drawable.device_wifi_weak_more);
                                    } else {
                                        drawable = getResources().getDrawable(R.drawable.device_wifi_none);
                                    }
                                    for (MonitorPlayer player : mMonitorPlayers) {
                                        // The icon goes to the player whose play handle was passed
                                        // as sequence.
                                        if (ex.seq == player.getlPlayHandle()) {
                                            player.setWifiSignal(drawable);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }

        }
        return 0;
    }

    private boolean isDevSnEmpty() {
        return isDevSnEmpty(mSurface.getSelectedId());
    }

    /**
     * An empty serial marks a window with no device: a toast is shown and the portrait spinner
     * reset to the saved scale.
     */
    private boolean isDevSnEmpty(int selectedId) {
        boolean isEmpty = TextUtils.isEmpty(mDevIds[selectedId]);
        if (isEmpty) {
            APP.ShowToast(FunSDK.TS("Current_channel_not_available"));

            if (!isFullScreen) {
                mBcSplit.setSelection(getPosition());
            }
        }

        return isEmpty;
    }

    private float GetResFromIndex(int index) {
        if (index >= 0 && index <= 20) {
            return DevEncodeSetModel.s_scale[index];
        }
        return (float) (4.0 / 3.0);
    }

    /**
     * Non-IDR devices always pass. For IDR devices the last storage status from the battery report
     * decides: 1 passes, -2 and 2 ask the user to wait, and any other value reports no card.
     */
    private boolean checkSDCard() {
        if (Define.isIDR(mDevTypes[0])) {
            int status = mIDRModel[0].getLastStorageStatus();
            switch (status) {
                case -2:
                case 2:
                    Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
                    return false;
                case 1:
                    break;
                default:
                    Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
                    return false;
            }
        }
        return true;
    }

    /**
     * Dispatches the ButtonCheck controls of both sets; each shared case handles the portrait
     * button and its full-screen twin alike.
     */
    @Override
    public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {

        switch (bc.getId()) {
            case R.id.monitor_type:
            case R.id.monitor_type_scr:
                // 切换码流重新启动
                changeStream();
                break;
            case R.id.monitor_voice:
            case R.id.monitor_voice_scr:
                // IDR devices in two-way mode carry sound over the talk channel. Turning sound off
                // closes it and ends the channel only when the user is not talking; turning it on
                // opens the channel first if needed.
                if (Define.isIDR(mDevTypes[mSurface.getSelectedId()]) && Define.getTalkMode(this, GetCurDevId())) {
                    if (mMonitorPlayers[mSurface.getSelectedId()].isVoice()) {
                        // 先关闭音频再判断是否需要停止对讲
                        mMonitorPlayers[mSurface.getSelectedId()].doubleDirectionSound(false);
                        if (!mMonitorPlayers[mSurface.getSelectedId()].isTalking())
                            mMonitorPlayers[mSurface.getSelectedId()].stopTalkByDoubleDirection();
                    } else {
                        if (!mMonitorPlayers[mSurface.getSelectedId()].isTalking())
                            mMonitorPlayers[mSurface.getSelectedId()].startTalkByDoubleDirection(false);
                        mMonitorPlayers[mSurface.getSelectedId()].doubleDirectionSound(true);
                    }
                } else {
                    //对讲中不允许操作音频
                    if (mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                        // In half-duplex mode sound cannot be toggled while talking.
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Not_Support_Operate"), Toast.LENGTH_SHORT);
                        toast.setMargin(0, 0.15f);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return false;
                    }
                    if (mMonitorPlayers[mSurface.getSelectedId()].isVoice()) {
                        mMonitorPlayers[mSurface.getSelectedId()].closeVoiceBySound();
                        mMonitorPlayers[mSurface.getSelectedId()].closeTalkVoice();
                    } else {
                        mMonitorPlayers[mSurface.getSelectedId()].openVoiceBySound();
                    }
                }
                break;

            case R.id.monitor_scr:
            case R.id.monitor_scr_scr:
                // 全屏切换
                setRequestedOrientation(isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // Only the orientation is requested; onConfigurationChanged switches the layout
                // once it takes effect.
                return false;
            case R.id.monitor_split_scr:
                // 全屏时切换2*2分割
                splitWnd();
                mViewHideManager.hide();
                break;
            case R.id.monitor_snapshot_scr:
            case R.id.monitor_snapshot:
                // onMediaSave closes this loading dialog when the snapshot is saved.
                LoadingDialog.getInstance(this).show();
                mMonitorPlayers[mSurface.getSelectedId()].capture(0, MyApplication.PATH_PHOTO);
                return false;
            case R.id.monitor_view:
                mFragmentSportsFilChoicePopup.onShowPopup();
                return false;
            case R.id.monitor_gsensor_scr:
                //暂停和打开陀螺仪处理
                if (mMonitorPlayers[mSurface.getSelectedId()].isGSensorOpened()) {
                    mMonitorPlayers[mSurface.getSelectedId()].closeGSensor();
                } else {
                    mMonitorPlayers[mSurface.getSelectedId()].openGSensor();
                }
                break;
            case R.id.monitor_tour:
                if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(0) != 0) {//监控当前未在播放则提示正在加载中
                    Toast.makeText(this, FunSDK.TS("waiting_buffering"), Toast.LENGTH_LONG).show();
                    return false;
                }
                toggleTourFragment();
                return false;
            default:
                return false;
        }

        return true;
    }

    /**
     * Cycles the tour panel in fragment_container: it is added on first use under its class name,
     * then shown or hidden on each call, and the tour button's value follows its visibility.
     */
    public void toggleTourFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);

        if (tourFragment == null) {
            tourFragment = TourFragment.newInstance();
        }

        if (fm.findFragmentByTag(TourFragment.class.getName()) == null) {
            ft.add(R.id.fragment_container, tourFragment, TourFragment.class.getName()).commit();
            mMonitorTour.setBtnValue(1);
        } else if (tourFragment.isHidden()) {
            ft.show(tourFragment).commit();
            mMonitorTour.setBtnValue(1);
        } else {
            ft.hide(tourFragment).commit();
            mMonitorTour.setBtnValue(0);
        }
    }

    LinearLayout mMonitorTourLl;
    ButtonCheck mMonitorTour;

    /**
     * The tour button is offered only for device type 7 whose SystemFunction reports PTZ tour
     * support; otherwise the button and any open tour panel are hidden.
     */
    private void checkSupportPtzTour(int devType, SystemFunctionBean sysTemFun) {
        if (devType == 7                        //IPC设备
                && sysTemFun != null
                && sysTemFun.OtherFunction != null
                && sysTemFun.OtherFunction.SupportPTZTour) {
            mMonitorTourLl.setVisibility(View.VISIBLE);
        } else {
            mMonitorTourLl.setVisibility(View.GONE);
            hideTourFragment();
        }
    }

    public void hideTourFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out);

        if (tourFragment != null && !tourFragment.isHidden()) {
            ft.hide(tourFragment).commit();
            mMonitorTour.setBtnValue(0);
        }
    }

    /**
     * Restarts the selected window on the other stream (1 to 0, else to 1), then records every
     * window's current stream per serial so startPlayers reuses the choice after rebuilds and
     * restarts; true marks main stream (0).
     */
    private void changeStream() {
        if (mMonitorPlayers[mSurface.getSelectedId()].getStreamType(0) == 1) {
            mMonitorPlayers[mSurface.getSelectedId()].stop(false);
            mMonitorPlayers[mSurface.getSelectedId()].start(0);
        } else {
            mMonitorPlayers[mSurface.getSelectedId()].stop(false);
            mMonitorPlayers[mSurface.getSelectedId()].start(1);
        }
        if (null == mRecordStreamType) {
            mRecordStreamType = new HashMap<>();
        }
        for (MonitorPlayer player : mMonitorPlayers) {
            mRecordStreamType.put(player.getDevId(), player.getStreamType(0) == 0 ? true : false);
        }
    }

    private Map<String, Boolean> mRecordStreamType;

    /**
     * Releases the models before a layout change: the selected window's model is cleared and the
     * rest destroyed, and every slot is nulled since initPlayer makes new ones.
     */
    private void splitWndIDRHandle() {
        // 释放IDR对象
        for (int i = 0; i < mIDRModel.length; ++i) {
            IDRModel model = mIDRModel[i];
            if (i != mSurface.getSelectedId())
                model.onDestroy();
            else
                model.clear();
            mIDRModel[i] = null;
        }
    }

    /**
     * Toggles between one and four windows by tearing down the overlay, models and players,
     * rebuilding them for the new count and restarting playback. The first switch to four windows
     * shows a tip once, remembered under trans_tip. The light panel and speed label are hidden in
     * four-window layout, and the speed label comes back in one.
     */
    private void splitWnd() {
        // 鱼眼处理层
        mWndLayout.removeView(mSwitchFishEyeView);
        splitWndIDRHandle();
        destroyPlayers();
        if (mWndCount == 1) {
            if (SPUtil.getInstance(this).getSettingParam("trans_tip", true)) {
                Toast toast = Toast.makeText(this, FunSDK.TS("trans_tip"), Toast.LENGTH_LONG);
                toast.setMargin(0, 0.15f);
                toast.show();
                SPUtil.getInstance(this).setSettingParam("trans_tip", false);
            }
            mWndCount = MAX_WND_COUNT;

            mViewHideManager.setAutoHide(true);
            mViewHideManager.show();
            //处理分屏后灯光状态ui问题
            mLightSwitch.setVisibility(View.GONE);
            mExtendViewContain.setVisibility(View.GONE);
            mLightSwitch.setChecked(false);
            if (mBeShowRate) {
                mShowRate.setVisibility(View.GONE);
            }
        } else {
            if (mBeShowRate) {
                mShowRate.setVisibility(View.VISIBLE);
            }
            mWndCount = DEFAULT_WND_COUNT;

            mViewHideManager.setAutoHide(true);
            mViewHideManager.show();

        }

        // 设置窗口个数
        mSurface.setViewCount(mWndCount);
        initPlayer();
        for (MonitorPlayer player : mMonitorPlayers) {
            // 处理鱼眼view
            if (player.getVideo().GetView(0) instanceof VRSoftGLView) {
                if (mWndCount == MAX_WND_COUNT) {
                    //是否启用双击放大及手势动作缩放处理
                    ((VRSoftGLView) player.getVideo().GetView(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) player.getVideo().GetView(0)).setDoubleTap(true);
                }
            }
        }

        initFishLayout();

        // 开始视频
        startPlayers(-1);
        // Portrait restores the saved scale choice; full screen reapplies its sizes to the new
        // players.
        if (!isFullScreen) {
            mBcSplit.setSelection(getPosition());
        }
        if (isFullScreen) {
            setFullScreen();
        }
    }

    /**
     * Landscape enters full-screen layout and portrait leaves it; orientation requests made
     * elsewhere take effect here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            setFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            quitFullScreen();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Switches to the landscape layout: the light panel and portrait title are hidden, the
     * full-screen controls handed to the auto-hide manager, button state copied from the portrait
     * set and the video area set to fill the screen. The portrait surface size is saved only on
     * the first entry, so repeated calls keep the portrait values that quitFullScreen needs.
     */
    private void setFullScreen() {
        if (!isFullScreen) {
            mSurfaceHeight = mSurface.getHeight();
            mSurfaceWidth = mSurface.getWidth();
        }

        isFullScreen = true;
        mExtendViewContain.setVisibility(View.GONE);
        mLightSwitch.setChecked(false);
        mLightSwitch.setVisibility(View.GONE);
        ((XTitleBar) findViewById(R.id.monitor_title)).setVisibility(View.GONE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.BOTTOM);
        mSwitchFishEyeView.setLayoutParams(params);
        mViewHideManager.addView(mFullLayout);
        mViewHideManager.addView(mFullLayoutRight);
        mViewHideManager.addView(findViewById(R.id.monitor_title_scr));
        tipViewScr.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        mViewHideManager.show();

        mBcAudioScr.setBtnValue(mBcAudio.getBtnValue());
        mBcChangeStreamScr.setBtnValue(mBcChangeStream.getBtnValue());

        mWndLP.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mWndLP.width = ViewGroup.LayoutParams.MATCH_PARENT;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mGSensorSwitch.setBtnValue(SPUtil.getInstance(this).getSettingParam("gsensor_switch", 0));
        if (mWndCount == 1) {
            mBcSplitScr.setBtnValue(0);
            // Sizes are passed as screen height then width, because landscape swaps the sides; in
            // four windows each pane gets half of both.
            mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenHeight, mScreenWidth);
        } else {
            mBcSplitScr.setBtnValue(1);
            for (int i = 0; i < 4; i++) {
                mMonitorPlayers[i].changeVideoSize(mScreenHeight / 2, mScreenWidth / 2);
            }
        }
        // The G-sensor view follows the saved gsensor_switch setting only in full screen;
        // quitFullScreen closes it again.
        if (SPUtil.getInstance(getApplicationContext()).getSettingParam("gsensor_switch", 0) == 1) {
            for (MonitorPlayer player : mMonitorPlayers) {
                player.openGSensor();
            }
        }
    }

    private FrameLayout mWndLayout;
    private RelativeLayout.LayoutParams mWndLP;
    private LinearLayout mFullLayout;
    private LinearLayout mFullLayoutRight;

    /**
     * Restores the portrait layout: the full-screen controls leave auto-hide, button state is
     * copied back to the portrait set, the window is made square at screen width and the
     * fullscreen flags are cleared. Position 0 then gives a square screen-width video, and
     * position 1 reapplies each player's ratio within the size saved by setFullScreen.
     */
    private void quitFullScreen() {
        isFullScreen = false;
        ((XTitleBar) findViewById(R.id.monitor_title)).setVisibility(View.VISIBLE);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.BOTTOM);
        mSwitchFishEyeView.setLayoutParams(params);

        mViewHideManager.hide();
        mViewHideManager.removeView(mFullLayout);
        mViewHideManager.removeView(mFullLayoutRight);
        mViewHideManager.removeView(findViewById(R.id.monitor_title_scr));
        tipViewScr.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        mBcChangeStream.setBtnValue(mBcChangeStreamScr.getBtnValue());
        mBcAudio.setBtnValue(mBcAudioScr.getBtnValue());
        if (mWndCount == 1) {
            // The light switch returns only in single-window layout for devices with a cached LED
            // or white-light flag.
            if (SPUtil.getInstance(getApplication()).getSettingParam(mDevIds[mSurface.getSelectedId()] + "_LedAbility", 0) == 1 || SPUtil.getInstance(getApplication()).getSettingParam(mDevIds[mSurface.getSelectedId()] + "_WhiteLight", 0) == 1) {
                mLightSwitch.setVisibility(View.VISIBLE);
            }
        }

        mWndLP.height = (int) ((float) mScreenWidth / 1.f);
        mWndLP.width = mScreenWidth;

        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        if (mWndCount == 1) {
            if (getPosition() == 0) {
                mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenWidth, mScreenWidth);
            } else {
                mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(mMonitorPlayers[mSurface.getSelectedId()].getScale(), 1, mSurfaceWidth, mSurfaceHeight);
            }
        } else {
            mBcSplitScr.setBtnValue(1);
            if (getPosition() == 0) {
                for (int i = 0; i < 4; i++) {
                    mMonitorPlayers[i].changeVideoSize(mScreenWidth / 2, mScreenWidth / 2);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    // Without a saved surface size the fill ratio is not applied.
                    if (mSurfaceWidth != 0 && mSurfaceHeight != 0) {
                        mMonitorPlayers[i].changeSurfaceViewRatio(mMonitorPlayers[i].getScale(), 4, mSurfaceWidth, mSurfaceHeight);
                    }
                }
            }
        }
        if (SPUtil.getInstance(getApplicationContext()).getSettingParam("gsensor_switch", 0) == 1) {
            for (MonitorPlayer player : mMonitorPlayers) {
                player.closeGSensor();
            }
        }
    }

    /**
     * Toggles recording on the selected window. Stopping needs at least 4 cut times on the record
     * button; a returned path sets flag 2 so a tap on the notice shares the video, and the notice
     * shows only for .mp4 files. Starting updates both record buttons only when startRecord
     * succeeds.
     */
    private void montage() {
        if (mMonitorPlayers[mSurface.getSelectedId()].isRecord(0)) {
            if (mBcMontage.getCutTimes() >= 4) {
                mSharePath = mMonitorPlayers[mSurface.getSelectedId()].stopRecord(0);
                if (mSharePath != null) {
                    if (mSharePath.endsWith(".mp4")) {
                        showOperateMsg("montage_notice");
                    }
                    mBcMontage.onStop();
                    mBcMontageScr.onStop();
                    flag = 2;
                }
            } else {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (mMonitorPlayers[mSurface.getSelectedId()].startRecord(0, MyApplication.PATH_VIDEO)) {
                mBcMontage.onStart();
                mBcMontageScr.onStart();
            }
        }
    }

    /**
     * Shows the translated message on the notice banner and hides it again after 5 seconds.
     */
    private void showOperateMsg(String msg) {
        TextView mNoticeMessage = this.mNoticeMessage;
        mNoticeMessage.setText(FunSDK.TS(msg));
        if (mNoticeMessage.getVisibility() == View.GONE)
            ;
        mNoticeMessage.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mNoticeMessage.setVisibility(View.GONE);
            }
        }, 5 * 1000);
    }

    /**
     * A single tap toggles the auto-hidden controls and closes the fish-eye menu.
     */
    @Override
    public boolean onSingleTapConfirmed(View view, MotionEvent arg1) {
        // 单击
        if (mViewHideManager.isVisible()) {
            mViewHideManager.hide();
        } else {
            mViewHideManager.show();
        }
        mSwitchFishEyeView.touchOutSideHidden();
        return false;
    }

    /**
     * Called through MultiWinLayout's listener when the layout leaves or enters single-pane state.
     * Leaving it returns to four windows with the controls kept visible and starts the other
     * windows; entering it pauses every window but the zoomed one.
     */
    @Override
    public void onSingleWnd(int id, boolean isSingleWnd) {
        if (!isSingleWnd) {
            mWndCount = MAX_WND_COUNT;
            mViewHideManager.setAutoHide(false);
            mViewHideManager.show();
            startPlayers(id);
        } else {
            mViewHideManager.setAutoHide(true);
            mViewHideManager.show();

            pausePlayers(id);
        }
    }

    /**
     * Follows the layout's new state after a double tap. In single-pane state mWndCount becomes 1
     * while four players remain, the light controls follow the pane's panel type and the pane is
     * sized; otherwise four-window sizes return and the light and VR controls are hidden.
     */
    @Override
    public boolean onDoubleTap(View view, MotionEvent arg1) {
        if (mSurface.isSingleWnd()) {
            mWndCount = DEFAULT_WND_COUNT;
            mBcSplitScr.setBtnValue(0);
            //灯光控制选择显示
            BaseView mView = mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView();
            if (mView != null) {
                if (mView instanceof WhileLightView) {
                    mLightSwitch.setVisibility(View.VISIBLE);
                } else if (mView instanceof FishEyeBulbView) {
                    supportFishEyeLight();
                }
            } else {
                notSupportLight();
            }
            if (isFullScreen) {
                mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenHeight, mScreenWidth);
            } else {
                if (getPosition() == 0) {
                    mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenWidth, mScreenWidth);
                } else {
                    // The fill position sizes the pane by the player's scale: width 1080 with
                    // scale 16/9 gives height 607.
                    mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenWidth, (int) (mScreenWidth / mMonitorPlayers[mSurface.getSelectedId()].getScale()));
                }
            }
            // The fish-eye overlay moves to the newly zoomed player, and the operated device in
            // DataCenter is updated.
            MulFishEyeModel(mMonitorPlayers[mSurface.getSelectedId()].getChannelId());
            DataCenter.Instance().strOptDevID = mDevIds[mSurface.getSelectedId()];
        } else {
            mWndCount = MAX_WND_COUNT;
            mBcSplitScr.setBtnValue(1);
            mLightSwitch.setVisibility(View.GONE);
            mLightSwitch.setChecked(false);
            mExtendViewContain.setVisibility(View.GONE);
            ((XTitleBar) findViewById(R.id.monitor_title_scr)).setSecondRightIvVisible(View.GONE);
            if (isFullScreen) {
                for (int i = 0; i < 4; i++) {
                    mMonitorPlayers[i].changeVideoSize(mScreenHeight / 2, mScreenWidth / 2);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    if (getPosition() == 0) {
                        mMonitorPlayers[i].changeVideoSize(mScreenWidth / 2, mScreenWidth / 2);
                    } else {
                        // Each of four panes takes half the width: 1080 wide at scale 16/9 gives
                        // 540 by 303.
                        mMonitorPlayers[i].changeVideoSize(mScreenWidth / 2, (int) (mScreenWidth / (2.0F * mMonitorPlayers[i].getScale())));
                    }
                }
            }
            mSwitchFishEyeView.hidden180VR();
            mSwitchFishEyeView.hidden360VR();
        }
        return false;
    }


    @Override
    public void onLongPress(View view, MotionEvent arg1) {

    }

    /***
     * 不支持灯光控制的相关设备UI处理
     */
    private void notSupportLight() {
        mLightSwitch.setVisibility(View.GONE);
        mLightSwitch.setChecked(false);
    }

    /***
     * 支持灯光控制的相关设备ui处理
     */
    private void supportFishEyeLight() {
        mLightSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * On selecting a window, its talk manager is destroyed, the stream icons and button follow its
     * device and stream, the record buttons reset unless it records, and all sound is turned off.
     * For a playing window with a device, the tour and door lock controls use the cached
     * SystemFunction or request it.
     */
    @Override
    public boolean onSelectedWnd(int id, boolean isSelected) {
        if (isSelected) {
            System.out.println("dlm---------------id:   " + id);
            mMonitorPlayers[id].destroyTalk();
            SetStreamTypes(mMonitorPlayers[id].getDevId(), 0);

            // Stream type 1 (sub) shows button value 0; main stream shows 1.
            if (mMonitorPlayers[id].getStreamType(0) == 1) {
                mBcChangeStream.setBtnValue(0);
                mBcChangeStreamScr.setBtnValue(0);
            } else {
                mBcChangeStream.setBtnValue(1);
                mBcChangeStreamScr.setBtnValue(1);
            }

            // The record buttons are reset unless the newly selected window is recording.
            if (!mMonitorPlayers[id].isRecord(0)) {
                mBcMontage.onStop();
                mBcMontageScr.onStop();
            }

            for (MonitorPlayer player : mMonitorPlayers) {
                player.closeVoiceBySound();
            }
            mBcAudio.setBtnValue(0);
            mBcAudioScr.setBtnValue(0);

            if (!isDevSnEmpty(id)) {
                DataCenter.Instance().strOptDevID = mDevIds[id];
                DataCenter.Instance().mDevType = mDevTypes[id];
                if (mMonitorPlayers[id].getPlayState(0) == 0) {
                    SystemFunctionBean sysTemFun = sysTemFunMaps.get(mDevIds[id]);
                    if (null != sysTemFun) {
                        checkSupportPtzTour(mDevTypes[id], sysTemFun);
                        checkSupportDoorlock(mDevIds[id], sysTemFun);
                    } else {
                        getSystemFunction(mDevIds[id]);
                    }
                }
            }

        }

        return false;
    }

    /**
     * Called on play state changes. While the selected window is not playing (state other than 0),
     * any recording is stopped and the record buttons reset when nothing still records. Once it
     * plays in single-window layout, 360 fish-eye video gets its VR overlay and forces spinner
     * position 0, 180 video gets its own overlay, and other video applies the spinner's scale.
     */
    @Override
    public void onState(int mediaType, int chn, int state) {
        // 停止录像
        if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(chn) != 0) {
            if (mMonitorPlayers[mSurface.getSelectedId()].stopRecord(0) == null || !mMonitorPlayers[mSurface.getSelectedId()].isRecord(0)) {
                mBcMontage.onStop();
                mBcMontageScr.onStop();
            }
        }

        // 播放状态改变
        if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(chn) == 0) {
            if (mWndCount == 1) {
                if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW360(chn)) {
                    if (!mSwitchFishEyeView.hasSetFishEyeType()) {
                        mSwitchFishEyeView.show360VR();
                    }
                    mBcSplit.setSelection(0, true);
                } else if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW180(chn)) {
                    if (!mSwitchFishEyeView.hasSetFishEyeType()) {
                        mSwitchFishEyeView.show180VR();
                    }
                } else {
                    if (SPUtil.getInstance(this).getSettingParam("is_distortion_cm" + mDevIds[mSurface.getSelectedId()], false) || SPUtil.getInstance(this).getSettingParam("is_fish_hw" + mDevIds[mSurface.getSelectedId()], false)) {
                        if (mBcSplit.getSelectedItemPosition() == 1) {       // 铺满
                            changeViewScale4();
                        } else if (mBcSplit.getSelectedItemPosition() == 0) { // 原比例
                            changeViewScale1();
                        }
                    } else {
                        if (mBcSplit.getSelectedItemPosition() == 1) {       // 铺满
                            changeViewScale4();
                        } else if (mBcSplit.getSelectedItemPosition() == 0) { // 原比例
                            changeViewScale1();
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebinds the fish-eye overlay to the selected player: a new overlay is made when the old one
     * belongs to another player, otherwise the same one is re-added, and then the matching VR menu
     * is shown for playing fish-eye video.
     */
    public void MulFishEyeModel(int chn) {
        // 多窗口的鱼眼处理
        mWndLayout.removeView(mSwitchFishEyeView);
        if (!mSwitchFishEyeView.getPlayer().equals(mMonitorPlayers[mSurface.getSelectedId()])) {
            initFishLayout();
        } else {
            // 事件处理层
            mWndLayout.addView(mSwitchFishEyeView);
        }

        if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(chn) == 0) {
            if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW180(chn)) {
                mSwitchFishEyeView.show180VR();
            } else if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW360(chn)) {
                mSwitchFishEyeView.show360VR();
            }
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.START | Gravity.BOTTOM);
            mSwitchFishEyeView.setLayoutParams(params);
        }
    }

    /**
     * Drives talk from both intercom buttons. IDR devices in two-way mode toggle on each press:
     * the first press opens two-way talk, turns sound on and holds the button down, and the next
     * press ends it. Other devices use push-to-talk: half-duplex talk runs while pressed with
     * sound off, and sound comes back on at release. The orientation is pinned during the press
     * and released to the sensor on release when auto-rotate is on.
     */
    public View.OnTouchListener mIntercomTouchLs = new View.OnTouchListener() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Without microphone permission both buttons reset and the touch is not consumed.
            if (!checkPermission(FunSDK.TS("No_Permission_RECORD_AUDIO"), Manifest.permission.RECORD_AUDIO)) {
                mBcIntercom.clearState();
                mBcIntercomScr.clearState();
                return false;
            }
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mViewHideManager.setAutoHide(false);
                    mViewHideManager.show();
                    if (Define.isIDR(mDevTypes[mSurface.getSelectedId()]) && Define.getTalkMode(DoorLockMonitorActivity.this, GetCurDevId())) {
                        if (!mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                            Log.d(TAG, "双向对讲开启");
                            mBcAudio.setBtnValue(1);
                            mBcAudioScr.setBtnValue(1);
                            mMonitorPlayers[mSurface.getSelectedId()].startTalkByDoubleDirection(true);
                            // 需要手动保持按钮选中的状态
                            mBcIntercom.setUpGestureEnable(false);
                            mBcIntercomScr.setUpGestureEnable(false);
                            mBcIntercomScr.actionDown();
                            mBcIntercom.actionDown();
                            mMonitorPlayers[mSurface.getSelectedId()].setTalking(true);
                        } else {
                            // With sound on, only the upload half of the channel stops, so sound
                            // keeps playing; otherwise the whole channel closes.
                            if (mMonitorPlayers[mSurface.getSelectedId()].isVoice())
                                mMonitorPlayers[mSurface.getSelectedId()].doubleDirectionUploadTalk(false);
                            else
                                mMonitorPlayers[mSurface.getSelectedId()].stopTalkByDoubleDirection();
                            mIDRTalkHandler.removeCallbacksAndMessages(null);
                            Log.d(TAG, "双向对讲关闭");
                            mBcIntercom.clearState();
                            mBcIntercomScr.clearState();
                            mMonitorPlayers[mSurface.getSelectedId()].setTalking(false);
                        }
                    } else {
                        mMonitorPlayers[mSurface.getSelectedId()].startTalkByHalfDuplex();
                        Log.d(TAG, "单向对讲开启");
                        mBcAudio.setBtnValue(0);
                        mBcAudioScr.setBtnValue(0);
                    }
                    if (!isFullScreen) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (!Define.isIDR(mDevTypes[mSurface.getSelectedId()]) || !Define.getTalkMode(DoorLockMonitorActivity.this, GetCurDevId())) {
                        mViewHideManager.setAutoHide(true);
                        mViewHideManager.show();
                        mMonitorPlayers[mSurface.getSelectedId()].stopTalkByHalfDuplex();
                        Log.d(TAG, "单向对讲关闭");
                        mBcAudio.setBtnValue(1);
                        mBcAudioScr.setBtnValue(1);
                    }
                    if (getSystemSettingAccelerometer() == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Other touch actions are consumed as well, keeping the button's gesture here.
            return true;
        }
    };

    /**
     * Opens the time picker with the light panel's values, unless it is already shown.
     */
    @Override
    public void updateTime(int hour, int min, boolean isOpenTime) {
        if (!mNumberPickDialog.isAdded()) {
            mNumberPickDialog.show(getSupportFragmentManager(), "mNumberPickDialog");
            mNumberPickDialog.updateTime(hour, min, isOpenTime);
        }
    }

    /**
     * Passes the picked time to the selected window's light panel and closes the picker.
     */
    @Override
    public void setTime(int hour, int min, boolean isOpenTime) {
        mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setTime(hour, min, isOpenTime);
        mNumberPickDialog.dismiss();
    }

    // spinner的选择事件
    // select：原比例、铺满、分割
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Acts only after a touch on the spinner, or on the first selection since SpinnerIsTouched
        // starts true; the flag is dropped afterwards, so programmatic setSelection calls are
        // ignored.
        if (SpinnerIsTouched == true) {
            if (parent.getId() == R.id.monitor_split) {

                if (isFirstSelect) {
                    // The first selection is replaced by the device's default position, which is
                    // also applied to the spinner.
                    position = getDefaultPosition();
                    isFirstSelect = false;
                    mBcSplit.setSelection(position, true);
                }

                switch (position) {
                    case 0: // 原比例
                        changeViewScale1();
                        // The scale choice is saved under the first device, which getPosition
                        // reads.
                        SPUtil.getInstance(this).setSettingParam("video_scale" + mDevIds[0], true);
                        break;
                    case 1:// 铺满
                        changeViewScale4();
                        SPUtil.getInstance(this).setSettingParam("video_scale" + mDevIds[0], false);
                        break;
                    case 2:// -- 分割
                        // Split needs more than one device.
                        if (mDevIds.length == 1) {
                            Toast.makeText(getApplication(), FunSDK.TS("Direct_Link_Not_Support"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        splitWnd();
                        break;
                }
            }
            SpinnerIsTouched = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private Spinner mBcSplit;

    /**
     * Original ratio: 1.0 on the selected window, or on all four in split layout; ignored in full
     * screen.
     */
    private void changeViewScale1() {
        if (!isFullScreen) {
            if (mWndCount == 1) {
                mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(1.0F);
            } else {
                for (int i = 0; i < 4; i++) {
                    mMonitorPlayers[i].changeSurfaceViewRatio(1.0F);
                }
            }
        }
    }

    private RippleButton mBcIntercom;
    private RippleButton mBcIntercomScr;
    private ButtonCheck mBcFullScreen;
    private ButtonCheck mBcFullScreenScr;
    private ButtonCheck mBcSplitScr;
    private ButtonCheck mBcChangeStream;
    private ButtonCheck mBcChangeStreamScr;
    private RingProgressView mBcMontage;
    private RingProgressView mBcMontageScr;
    private ButtonCheck mBcSnapshot;
    private ButtonCheck mBcView;
    private MultiWinLayout mSurface;
    private SwitchFishEyeView mSwitchFishEyeView;
    private ButtonCheck mGSensorSwitch;
    private Button mBtnLowLux;
    private TextView mShowRate;
    private TextView mTxtSD;
    private BatteryView mBatteryView;

    /**
     * Fill: each window uses its player's scale, and split panes also pass the layout size;
     * ignored in full screen.
     */
    private void changeViewScale4() {
        if (!isFullScreen) {
            if (mWndCount == 1) {
                mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(mMonitorPlayers[mSurface.getSelectedId()].getScale());
            } else {
                for (int i = 0; i < 4; i++) {
                    mMonitorPlayers[i].changeSurfaceViewRatio(mMonitorPlayers[i].getScale(), 4, mSurface.getWidth(), mSurface.getHeight());
                }
            }
        }
    }

    private ButtonCheck mBcAudioScr;
    private ButtonCheck mBcAudio;

    /**
     * Set by a touch on the spinner and cleared by onItemSelected; it starts true so the first
     * selection is handled.
     */
    private boolean SpinnerIsTouched = true;

    /**
     * Spinner position from the first device's saved scale: true (original ratio) gives 0, false
     * or unset gives 1 (fill).
     */
    private int getPosition() {
        boolean scale = SPUtil.getInstance(this).getSettingParam("video_scale" + mDevIds[0], false);
        if (scale) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Like getPosition for the selected device, except that software 360 fish-eye devices and type
     * 5 always start at 0.
     */
    private int getDefaultPosition() {
        boolean scale;
        if (SPUtil.getInstance(this).getSettingParam("is_fish_sw_360" + mDevIds[mSurface.getSelectedId()], false) || mDevTypes[mSurface.getSelectedId()] == 5) {
            scale = true;
        } else {
            scale = SPUtil.getInstance(this).getSettingParam("video_scale" + mDevIds[mSurface.getSelectedId()], false);
        }

        if (scale) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Back first leaves landscape; only in portrait does it close the screen, opening MainActivity
     * first when launched from the network switch screen.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if ("SwitchNetWorkActivity".equals(fromActivity)) {
                DataCenter.Instance().setLoginSType(1);
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }


    /**
     * Runs when a stream ends buffering and starts playing; ex.sender is that window's play
     * handle. For that window it detects and caches light abilities, updates the mobile-data tip,
     * checks LED support, reapplies the scale, requests SystemInfo and Wi-Fi signal with the play
     * handle as sequence, applies the sound button and sets wall mount for IDR devices. Finally
     * SystemFunction is requested for the selected device.
     */
    @Override
    public void videoBufferEnd(MsgContent ex) {
        // 设备缓冲结束进入播放状态
        for (MonitorPlayer player : mMonitorPlayers) {
            //处理鱼眼view
            if (player.getVideo().GetView(0) instanceof VRSoftGLView) {
                if (mWndCount == MAX_WND_COUNT) {
                    //是否启用双击放大及手势动作缩放处理
                    ((VRSoftGLView) player.getVideo().GetView(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) player.getVideo().GetView(0)).setDoubleTap(true);
                }
            }
            if (ex.sender == player.getlPlayHandle()) {
                // 判断设备是否支持基础白光灯
                if (0 == SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "_WhiteLight", 0)) {
                    // A white-light flag of 0 means unknown, so the ability is read from FunSDK
                    // and cached; later buffer ends only rebuild the panel from the cached flags,
                    // while an unsupported device stays at 0 and is checked again next time.
                    if (FunSDK.GetDevAbility(player.getDevId(), "OtherFunction/SupportCameraWhiteLight") > 0) {
                        Log.d(TAG, "支持基础白光灯");
                        SPUtil.getInstance(getApplication()).setSettingParam(player.getDevId() + "_WhiteLight", 1);
                        // 是否支持双光灯
                        if (FunSDK.GetDevAbility(player.getDevId(), "OtherFunction/SupportDoubleLightBulb") > 0) {
                            Log.d(TAG, "支持双光      " + player.getDevId());
                            SPUtil.getInstance(getApplication()).setSettingParam(player.getDevId() + "_support_double_light", 1);
                            player.setExtendFunctionView(new DoubleLight(this, player.getDevId()));
                        } else if (FunSDK.GetDevAbility(player.getDevId(), "OtherFunction/SupportDoubleLightBoxCamera") > 0) {
                            Log.d(TAG, "支持双光枪机   " + player.getDevId());
                            SPUtil.getInstance(getApplication()).setSettingParam(player.getDevId() + "SupportDoubleLightBoxCamera", 1);
                            player.setExtendFunctionView(new DoubleLightBoxCameraView(this, player.getDevId()));
                        } else if (FunSDK.GetDevAbility(player.getDevId(), "OtherFunction/SupportMusicLightBulb") > 0) {
                            Log.d(TAG, "支持音乐灯     " + player.getDevId());
                            SPUtil.getInstance(getApplication()).setSettingParam(player.getDevId() + "support_music_light", 1);
                            player.setExtendFunctionView(new MusicLightView(this, player.getDevId()));
                        } else {
                            //支援基础灯光显示
                            Log.d(TAG, "支持白光灯     " + player.getDevId());
                            player.setExtendFunctionView(new WhileLightView(this, player.getDevId()));
                        }

                        if (mWndCount == 1) {
                            mLightSwitch.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (player.getExtendFunctionView() == null) {
                        if (1 == SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "SupportDoubleLightBoxCamera", 0)) {
                            player.setExtendFunctionView(new DoubleLightBoxCameraView(this, player.getDevId()));
                        } else if (1 == SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "_support_double_light", 0)) {
                            player.setExtendFunctionView(new DoubleLight(this, player.getDevId()));
                        } else if (1 == SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "support_music_light", 0)) {
                            player.setExtendFunctionView(new MusicLightView(this, player.getDevId()));
                        } else {
                            //支援基础灯光显示
                            player.setExtendFunctionView(new WhileLightView(this, player.getDevId()));
                        }
                    }
                    if (mWndCount == 1) {
                        mLightSwitch.setVisibility(View.VISIBLE);
                    }
                }

                if (mWndCount == 1) {

                    //该SN号为鱼眼开关切换回调刷新
                    mSwitchFishEyeView.setFishShow(player.getDevId());

                    // The tip is for mobile data only: shown for 10 seconds when the stream button
                    // shows 1 (main stream) and the device has no tip record.
                    if (currentNetWorkType == ConnectivityManager.TYPE_MOBILE) {//移动网络下显示提示
                        // 已记录过的设备不再提示
                        if (!TipManager.getInstance().getTipRecord(player.getDevId())) {
                            if (isFullScreen) {
                                if (mBcChangeStreamScr.getBtnValue() == 1) {
                                    tipViewScr.showViewAndDelayDisappear(10 * 1000);
                                    tipView.setVisibility(View.GONE);
                                } else {
                                    tipView.setVisibility(View.GONE);
                                    tipViewScr.setVisibility(View.GONE);
                                }
                            } else {
                                if (mBcChangeStream.getBtnValue() == 1) {
                                    tipView.showViewAndDelayDisappear(10 * 1000);
                                    tipViewScr.setVisibility(View.GONE);
                                } else {
                                    tipView.setVisibility(View.GONE);
                                    tipViewScr.setVisibility(View.GONE);
                                }
                            }
                        }
                        //非移动网络不显示
                    } else {
                        tipView.setVisibility(View.GONE);
                        tipViewScr.setVisibility(View.GONE);
                    }
                }

                //控光灯状态处理
                if (0 == SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "_LedAbility", 0)) {
                    // An LED flag of 0 means unknown and sends the FishEyePlatform query, whose
                    // reply in OnFunSDKResult stores 1 or -1; a flag of 1 adds the bulb panel
                    // directly.
                    FunSDK.DevCmdGeneral(GetId(), player.getDevId(), 1360, "FishEyePlatform", 1024, 5000, HandleConfigData.getSendData("FishEyePlatform", "0x01", null).getBytes(), 0, player.getlPlayHandle());
                } else if (1 == SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "_LedAbility", 0)) {
                    Log.d(TAG, "支持鱼眼灯泡");
                    initControlLight(player);
                }
                if (mBcSplit.getSelectedItemPosition() == 1) {       //铺满
                    if (mWndCount == 1) {
                        if (!isFullScreen) {
                            player.changeSurfaceViewRatio(player.getScale());
                        }
                    } else {
                        player.changeSurfaceViewRatio(player.getScale(), 4, mSurface.getWidth(), mSurface.getHeight());
                    }
                } else if (mBcSplit.getSelectedItemPosition() == 0) { // 原比例
                    changeViewScale1();
                }
                FunSDK.DevGetConfigByJson(GetId(), player.getDevId(), "SystemInfo", 1 * 1024, -1, 5000, player.getlPlayHandle());
                if (FunSDK.GetDevAbility(player.getDevId(), "NetServerFunction/WifiRouteSignalLevel") > 0) {
                    FunSDK.DevCmdGeneral(GetId(), player.getDevId(), 1020, "WifiRouteInfo", -1, 5000, null, 0, player.getlPlayHandle());
                }

                // Only the selected window follows the sound button: 0 closes sound, 1 opens it.
                if (mMonitorPlayers[mSurface.getSelectedId()].equals(player)) {
                    if (mBcAudio.getBtnValue() == 0) //0为关闭 1为开启
                        player.closeVoiceBySound();
                    else
                        player.openVoiceBySound();
                }

                // 门铃设备拉流处理壁装
                if (Define.isIDR(DataCenter.Instance().getDeviceType(player.getDevId()))) {
                    player.setDoorBellWallMode(true);
                    player.setMount(1);
                }
            }
        }
        getSystemFunction(mDevIds[mSurface.getSelectedId()]);
    }

    /**
     * Flashes the PTZ arrow for a direction code (0 down, 1 right, 2 up, 3 left), only in
     * single-window layout and for devices DeviceTypeUtil reports as turnable from their cached
     * SystemInfo.
     */
    @Override
    public void showDirectionArrow(int direction) {
        if (mWndCount != 1) {
            return;
        }
        if (!DeviceTypeUtil.IsTurnRoundDevice(DataCenter.Instance().strOptDevID, DataCenter
                .Instance().getSystemInfoBeanMap())) {
            return;
        }

        switch (direction) {
            case 0:
                ptz_down_arrow.setVisibility(View.VISIBLE);
                ptz_down_arrow.startAnimation(getAnimation(ptz_down_arrow));
                break;
            case 1:
                ptz_right_arrow.setVisibility(View.VISIBLE);
                ptz_right_arrow.startAnimation(getAnimation(ptz_right_arrow));
                break;
            case 2:
                ptz_up_arrow.setVisibility(View.VISIBLE);
                ptz_up_arrow.startAnimation(getAnimation(ptz_up_arrow));
                break;
            case 3:
                ptz_left_arrow.setVisibility(View.VISIBLE);
                ptz_left_arrow.startAnimation(getAnimation(ptz_left_arrow));
                break;
        }
    }

    /**
     * Passes the direction to the arrow view, only in single-window layout.
     */
    @Override
    public void showDirectionArrow(ArrowView.Direction direction) {
        if (mWndCount != 1) {
            return;
        }

        if (mArrowView != null) {
            mArrowView.setDirection(direction);
        }

    }

    /**
     * Fades the view from full to half opacity over one second, showing it at the start and hiding
     * it at the end.
     */
    public Animation getAnimation(final View view) {
        AlphaAnimation animation = new AlphaAnimation(1, 0.5f);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

        });
        return animation;
    }

    private CheckBox mLightSwitch;
    private ImageView ptz_up_arrow;
    private ImageView ptz_down_arrow;
    private ImageView ptz_right_arrow;
    private ImageView ptz_left_arrow;
    private SystemFunctionBean mSystemFunction;
    private FishEyePlatformBean mFishEyePlatform;
    private LinearLayout mExtendViewContain;
    private CameraParamExBean mCameraParamEx;
    private FragmentSportsFilChoicePopup mFragmentSportsFilChoicePopup;

    /**
     * For message id 2 with cached fish-eye frame data for the device, finds the device name in
     * the DataCenter list by serial and renames every window playing that device; an empty name
     * leaves the labels unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event != null) {
            switch (event.getMessageId()) {
                case 2:
                    SDK_FishEyeFrame fishLensParam = FishEyeParamsCache.getInstance().getFishFrame(event.devId);
                    if (fishLensParam != null) {
                        String devname = "";
                        for (SDBDeviceInfo deviceInfo : DataCenter.Instance().GetDevList()) {
                            if (G.ToString(deviceInfo.st_0_Devmac).equals(event.devId)) {
                                devname = G.ToString(deviceInfo.st_1_Devname);
                                break;
                            }
                        }
                        for (MonitorPlayer player : mMonitorPlayers) {
                            if (((MonitorPlayerAttribute) player.getVideo().GetObject(0)).devId.equals(event.devId)) {
                                if (!TextUtils.isEmpty(devname)) {
                                    ((MonitorPlayerAttribute) player.getVideo().GetObject(0)).devName = devname;
                                    player.getVideo().setChnName(0, devname);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * When the speed label is on, reads the rate from the matching window's info string: it must
     * split on ';' into exactly two parts, and the number after '=' in the second part is parsed
     * and shown through FormetFileSize with /S. For "x;y=2048" the value 2048 is passed.
     */
    @Override
    public void OnPlayInfo(Message msg, MsgContent ex) {
        if (mBeShowRate) {
            for (MonitorPlayer player : mMonitorPlayers) {
                if (ex.sender == player.getlPlayHandle()) {
                    String[] str = ex.str.split(";");
                    if (str.length == 2) {
                        String value = str[1].substring(str[1].indexOf("=") + 1, str[1].length());
                        mShowRate.setText(FileUtils.FormetFileSize(Long.parseLong(value)) + "/S");
                    }
                }
            }
        }
    }

    /**
     * Only user presses act, so the setChecked calls in setFullScreen, splitWnd and onDoubleTap do
     * not open or close the panel. Checking shows the selected window's light panel in the
     * container with this activity as its state and time listener; unchecking hides the container.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.isPressed()) {
            if (buttonView.getId() == R.id.light_switch) {
                if (isChecked) {
                    mExtendViewContain.setVisibility(View.VISIBLE);
                    // 初始化向父容器添加视图
                    if (mExtendViewContain.getChildCount() > 0) {
                        mExtendViewContain.removeAllViews();
                    }
                    if (mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView() != null) {
                        mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setStateChangeListener(this);
                        mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setTimeSettingListener(this);
                        mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().showView(mExtendViewContain, null);

                        Animation a = AnimationUtils.loadAnimation(this, R.anim.popshow_anim);
                        mExtendViewContain.setAnimation(a);
                    } else {
                        Log.d(TAG, "当前设备没有拓展功能");
                    }

                } else {
                    mExtendViewContain.setVisibility(View.GONE);
                    Animation a = AnimationUtils.loadAnimation(this, R.anim.pophidden_anim);
                    mExtendViewContain.setAnimation(a);
                }
            }
        }
    }

    /**
     * Called by the light panels, which get this activity as their StateChangeListener.
     */
    @Override
    public void showWaitDialog() {
        LoadingDialog.getInstance(this).show();
    }

    @Override
    public void dismissDialog() {
        LoadingDialog.getInstance(this).dismiss();
    }

    /**
     * Reapplies the spinner's scale when a frame arrives: fill only for a single window in
     * portrait, original ratio through changeViewScale1; bufType is not used.
     */
    @Override
    public void onFrameCallBack(int bufType) {
        if (mBcSplit.getSelectedItemPosition() == 1) {       //铺满
            if (mWndCount == 1) {
                if (!isFullScreen) {
                    mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(mMonitorPlayers[mSurface.getSelectedId()].getScale());
                }
            }
        } else if (mBcSplit.getSelectedItemPosition() == 0) { // 原比例
            changeViewScale1();
        }
    }

    /**
     * Called when a snapshot is saved: it closes the loading dialog, remembers the path and, for a
     * non-empty path with a non-negative file type, shows the notice with flag 1 so a tap shares
     * the picture.
     */
    @Override
    public void onMediaSave(int filetype, String filename, int chl) {
        LoadingDialog.getInstance(this).dismiss();
        mSharePath = filename;

        if (StringUtils.isNotEmpty(mSharePath) && 0 <= filetype) {
            showOperateMsg("snapshot_notice");
            flag = 1;
        }
    }

    @Override
    protected void permissionResult(boolean isSuccess, Permission permission) {

    }

    @Override
    protected void permissionGranted(Permission permission) {

    }

    @Override
    protected void permissionForbidden(Permission permission) {

    }

    /**
     * A surface update reapplies the scale through onFrameCallBack.
     */
    @Override
    public void updateCallBack() {
        onFrameCallBack(-1);
    }

    private NetworkChangeBroadcastReceiver mNetworkChangeBroadcastReceiver;

    /**
     * Watches the system auto-rotate setting, posting its work to mHandler; playAll starts it and
     * onDestroy stops it.
     */
    class RotationObserver extends ContentObserver {
        ContentResolver mResolver;

        public RotationObserver(Handler handler) {
            super(handler);
            mResolver = getContentResolver();
        }

        /**
         * Turning auto-rotate off forces portrait and leaves full screen at once; turning it on
         * lets the sensor choose.
         */
        @Override
        public void onChange(boolean selfChange) {
            DoorLockMonitorActivity.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getSystemSettingAccelerometer() == 1) {    //参数1表示屏幕方向自由切换
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

                    } else { //屏幕方向被固定
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        isFullScreen = false;
                        quitFullScreen();
                    }
                }
            });
        }

        public void startObserver() {
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void stopObserver() {
            mResolver.unregisterContentObserver(this);
        }
    }

    /**
     * Returns the auto-rotate setting, 1 for on and 0 for off; a missing setting counts as 0.
     */
    private int getSystemSettingAccelerometer() {
        int value = 0;
        try {
            value = android.provider.Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Type of the active network from the last connectivity broadcast, -1 before any;
     * videoBufferEnd compares it with TYPE_MOBILE.
     */
    private int currentNetWorkType = -1;

    /**
     * Tracks the active network and, after the first broadcast, reconnects playback when a network
     * is connected again.
     */
    class NetworkChangeBroadcastReceiver extends BroadcastReceiver {
        private boolean isInit = true;

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Bursts of connectivity broadcasts collapse into one run, because each broadcast
            // drops the network tasks still queued on mHandler, tagged with this receiver.
            mHandler.removeCallbacksAndMessages(this);
            mHandler.postAtTime(new Runnable() {

                @Override
                public void run() {
                    // 获取连接管理器
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        // 获取网络连接信息
                        NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
                        // 获取网络连接状态
                        if (netWorkInfo != null) {
                            currentNetWorkType = netWorkInfo.getType();
                            // The first broadcast, delivered when the sticky connectivity action
                            // is registered, only records the network type.
                            if (isInit) {
                                isInit = false;
                            } else {
                                // 判断网络连接状态
                                if (netWorkInfo.isConnected() && netWorkInfo.isAvailable()) {
                                    // 重新连接门铃
                                    if (Define.isIDR(mDevTypes[0])) {
                                        // IDR devices are stopped, logged out and woken again
                                        // through mRestartCallBack, but only while their model is
                                        // resumed; other devices restart every window.
                                        mMonitorPlayers[0].stop();
                                        FunSDK.DevLogout(-1, mDevIds[0], 0);
                                        if (mIDRModel[0].isResumed()) {
                                            boolean isSuccess = mIDRModel[0].onRestart(mRestartCallBack);
                                            if (isSuccess) {
                                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                                mIDRModel[0].showWait(DoorLockMonitorActivity.this);
                                            }
                                        }

                                    } else {
                                        for (MonitorPlayer player : mMonitorPlayers) {
                                            player.stop();
                                            player.start();
                                        }
                                    }
                                } else {

                                    Toast.makeText(getApplicationContext(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {//无任何网络连接的情况 eg:飞行模式下
                            Toast.makeText(getApplicationContext(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            }, this, SystemClock.uptimeMillis());
        }
    }

    /**
     * Shows the door lock panel for devices whose SystemFunction reports door lock support and an
     * added lock, and removes it for unsupported devices.
     */
    private void checkSupportDoorlock(String devId, SystemFunctionBean sysTemFun) {
        if ((null != sysTemFun)
                && (null != sysTemFun.OtherFunction)
                && sysTemFun.OtherFunction.SupportDoorLock) {
            // 已缓存门锁添加状态则直接使用，否则向设备查询
            if (null != doorLockAddedMaps.get(devId)) {
                if (doorLockAddedMaps.get(devId).ADD)
                    toggleDoorLockBottomView(devId, true);
                else
                    toggleDoorLockBottomView(devId, false);
            } else {
                getLoadingDlg().show();
                // The reply arrives in OnFunSDKResult, which caches it, closes the dialog and
                // calls toggleDoorLockBottomView.
                FunSDK.DevGetConfigByJson(GetId(), devId, "Consumer.IsDoorLockAdded", 8 * 1024, -1, 5000, 0);
            }
        } else {
            toggleDoorLockBottomView(devId, false);
        }
    }

    // 显示或移除门锁底部视图
    private void toggleDoorLockBottomView(String devId, boolean add) {
        // The panel fragment is created once and reused for every device.
        FragmentManager fm = getSupportFragmentManager();

        if (doorLockFragment == null) {
            doorLockFragment = DoorLockFragment.newInstance(true);
        }

        // Adding replaces whatever fragment_container holds, the tour panel included, and commits
        // allowing state loss because it runs from an asynchronous reply. The panel then gets the
        // first lock id from the cached reply, so that reply must be cached before this call.
        if (add) {
            fm.beginTransaction().setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out)
                    .replace(R.id.fragment_container, doorLockFragment, DoorLockFragment.class.getName()).commitAllowingStateLoss();
            doorLockFragment.update(devId, doorLockAddedMaps.get(devId).DoorLockID.get(0));
        } else {
            // Removal is skipped when the panel was never added.
            if (fm.findFragmentByTag(DoorLockFragment.class.getName()) != null) {
                fm.beginTransaction().setCustomAnimations(R.anim.quick_left_in, R.anim.quick_left_out).remove(doorLockFragment).commit();
            }
        }
    }

}
