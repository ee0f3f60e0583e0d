/*
 * Plays live video from one device, or from up to four in a grid, and wraps it in controls for
 * sound, intercom, stream quality, recording, snapshots, full screen, window split, fish-eye
 * views, light panels, PTZ tour and door lock panels. MyOnCreate reads parallel id and type arrays
 * from the intent and builds one MonitorPlayer and one IDRModel per window. For IDR devices it
 * first wakes the device through IDRModel callbacks, which then call playAll. SDK replies arrive
 * in OnFunSDKResult and videoBufferEnd, which fill per-device caches and SPUtil flags that later
 * calls read back. Changing the window count destroys and rebuilds both arrays together, because
 * they are indexed by window id.
 */
package com.sydevia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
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
import com.mobile.main.DeviceInfo;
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
import com.ui.libs.R;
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
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.IDR.IDRMainSetActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.devset.tour.view.TourFragment;
import com.sydevia.dialog.NumberPickDialog;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.AutoHideManager;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.manager.SysAbilityManager;
import com.sydevia.manager.TalkManager;
import com.sydevia.manager.TipManager;
import com.sydevia.media.RetryPassResult;
import com.sydevia.media.monitor.MonitorPlayer;
import com.sydevia.media.monitor.MonitorPlayerAttribute;
import com.sydevia.model.DevEncodeSetModel;
import com.sydevia.popup.FragmentSportsFilChoicePopup;
import com.sydevia.service.AlarmPushService;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MonitorActivity extends BasePermissionActivity implements
        ButtonCheck.OnButtonClickListener, MultiWinLayout.OnMultiWndListener, OnPlayStateListener, AdapterView.OnItemSelectedListener, VideoBufferEndListener, PtzControlListener, VideoPlayInfoListener, CompoundButton.OnCheckedChangeListener, StateChangeListener, TimeSettingListener, OnUserFrameListener, OnMediaSaveListener, OnUpdateSurfaceViewListener {

    private static final String TAG = "zyy--------       ";
    /**
     * Number of windows in split mode. The split-mode resize and rescale loops run over exactly
     * this many player indexes.
     */
    private static final int MAX_WND_COUNT = 4;
    private static final int DEFAULT_WND_COUNT = 1;
    /**
     * Current number of windows, 1 or 4. initPlayer sizes both arrays from it, and many branches
     * check it so that single-window controls such as the light switch appear only when one window
     * is shown.
     */
    private int mWndCount = DEFAULT_WND_COUNT;
    private MultiWinLayout mSurface;

    private FishEyePlatformBean mFishEyePlatform;
    /**
     * Each control without the Scr suffix has a full-screen copy with it. setFullScreen and
     * quitFullScreen copy the button values between the two so both show the same state.
     */
    private ButtonCheck mBcAudio, mBcChangeStream, mBcFullScreen, mBcAudioScr,
            mBcChangeStreamScr, mBcFullScreenScr, mBcSnapshot, mGSensorSwitch;
    private RingProgressView mBcMontage, mBcMontageScr;
    private RippleButton mBcIntercom, mBcIntercomScr;
    private Spinner mBcSplit;
    private ButtonCheck mBcSplitScr, mBcView;
    private TextView mNoticeMessage;

    private FrameLayout mWndLayout;
    /**
     * Set by setFullScreen and cleared by quitFullScreen, both of which run from configuration
     * changes. Scale and size code reads it to choose between portrait and landscape sizing.
     */
    private boolean isFullScreen = false;
    private LinearLayout mFullLayout, mFullLayoutRight;
    private RelativeLayout.LayoutParams mWndLP;
    /**
     * Records what the last saved media was: 1 after a snapshot (onMediaSave), 2 after a recording
     * (montage). A tap on the notice shares a picture or a video based on this value.
     */
    private int flag = 0;
    /**
     * Main-thread handler shared by the notice auto-hide, the rotation observer and the network
     * receiver. The receiver tags its tasks with itself, so clearing them leaves the other posts
     * alone.
     */
    public final Handler mHandler = new Handler();
    /**
     * True until the split spinner's first selection is handled. That first selection is replaced
     * by the stored default position.
     */
    private boolean isFirstSelect;
    private Button mBtnLowLux;

    /**
     * mMonitorPlayers, mIDRModel, mDevTypes and mDevIds are parallel: index i is window i. Code
     * that reads one at mSurface.getSelectedId() expects the others to hold the same device at
     * that index.
     */
    private MonitorPlayer[] mMonitorPlayers;
    private IDRModel[] mIDRModel;
    private int[] mDevTypes;
    private String[] mDevIds;
    /**
     * Play handles passed in the intent so players can attach to streams already open. The field
     * is set to null right after the first initPlayer, so later rebuilds create fresh players.
     */
    private int[] mReviewHandle;
    /**
     * Shared parser. getObj returns whatever getDataObj parsed last, so each reply handler reads
     * it right after parsing.
     */
    private HandleConfigData<Object> mConfigData;

    /**
     * Filled from the Camera.ParamEx reply. The low-lux button edits its LowLuxMode in place and
     * sends the whole object back.
     */
    private CameraParamExBean mCameraParamEx;
    private AutoHideManager mViewHideManager;
    /**
     * Path of the last snapshot or recording. The notice tap shares it.
     */
    private String mSharePath;
    private FragmentSportsFilChoicePopup mFragmentSportsFilChoicePopup;

    private TextView mShowRate;
    private boolean mBeShowRate = false;
    private NumberPickDialog mNumberPickDialog;
    private LinearLayout mExtendViewContain;
    private CheckBox mLightSwitch;
    /**
     * Null until the user switches stream once. After that it maps each device id to true when
     * that player was on stream 0, and startPlayers uses it instead of the default stream rule.
     */
    private Map<String, Boolean> mRecordStreamType;
    private SwitchFishEyeView mSwitchFishEyeView;
    private RotationObserver mObserver;
    /**
     * Surface size captured when full screen is entered. quitFullScreen uses it to restore the
     * aspect ratio; it stays 0 if full screen was never entered.
     */
    private int mSurfaceWidth = 0;
    private int mSurfaceHeight = 0;
    private ArrowView mArrowView;
    private TextView mTxtSD;
    private String fromActivity = null;
    private TipView tipView, tipViewScr;
    /**
     * SystemFunction replies cached per device id, so reselecting a window can apply the tour and
     * door-lock checks without asking the device again.
     */
    private Map<String, SystemFunctionBean> sysTemFunMaps = new HashMap<>();
    private SpinnerAdapter adapter;
    ButtonCheck mMonitorTour;
    LinearLayout mMonitorTourLl;

    private ImageView ptz_up_arrow;
    private ImageView ptz_down_arrow;
    private ImageView ptz_left_arrow;
    private ImageView ptz_right_arrow;
    private SystemFunctionBean mSystemFunction;
    /**
     * Door-lock state cached per device. It is cleared on onRestart, so the state is fetched again
     * after the screen returns.
     */
    private Map<String, DoorLockAdded> doorLockAddedMaps = new HashMap<>();
    TourFragment tourFragment;
    private DoorLockFragment doorLockFragment;
    /**
     * Holds the 60-second long-talk reminder. Stop, destroy, new intent and talk shutdown all
     * clear it.
     */
    private Handler mIDRTalkHandler = new Handler();
    /**
     * Starts true so the first spinner selection is handled. It is reset after each handled
     * selection and set true again only on a touch, so onItemSelected ignores setSelection calls
     * made from code.
     */
    private boolean SpinnerIsTouched = true;
    /**
     * Connectivity type from the last network broadcast, or -1 before one arrives. videoBufferEnd
     * compares it with TYPE_MOBILE to decide on the mobile-data tip.
     */
    private int currentNetWorkType = -1;


    /**
     * Builds the screen. The order matters: initView reads mDevIds[0] and mDevTypes[0],
     * initFishLayout needs the players made by initPlayer, and mObserver must exist before playAll
     * starts it. Then it either wakes the first device or plays at once, depending on the review
     * handles.
     */
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTheme(R.style.SampleTheme);
        setContentView(com.xm.csee.R.layout.activity_monitor);
        // Keeps the screen on and lets the activity turn the screen on and show over the lock
        // screen.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Portrait screen size is cached here. Full-screen sizing later passes the height as the
        // width, for example 2200x1080 on a 1080x2200 screen.
        mScreenHeight = XUtils.getScreenHeightNoStateBar(this);
        mScreenWidth = XUtils.getScreenWidth(this);
        isFirstSelect = true;

        // devIds and devTypes are parallel arrays. The first entry is the device that IDR waking,
        // stream icons and several preferences refer to.
        mDevIds = getIntent().getStringArrayExtra("devIds");
        mDevTypes = getIntent().getIntArrayExtra("devTypes");
        fromActivity = getIntent().getStringExtra("fromActivity");
        mReviewHandle = getIntent().getIntArrayExtra("reviewHandles");
        mConfigData = new HandleConfigData<>();
        // initView, initPlayer and initFishLayout must run in this order, since each one uses what
        // the previous one built.
        initView();
        initPlayer();
        initFishLayout();
        EventBus.getDefault().register(this);
        // The first broadcast the receiver gets only records the network type (see isInit), so
        // registering does not restart playback.
        IntentFilter networkChangeIntentFilter = new IntentFilter();
        networkChangeIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mNetworkChangeBroadcastReceiver = new NetworkChangeBroadcastReceiver();
        registerReceiver(mNetworkChangeBroadcastReceiver, networkChangeIntentFilter);
        mObserver = new RotationObserver(mHandler);

        // With no review handle, or a first handle of 0, the first device is woken through
        // IDRModel.onCreate, and mCreateCallBack starts playback once it succeeds. The wait dialog
        // is shown only if the request was accepted.
        if (mReviewHandle == null || mReviewHandle[0] == 0) {
            boolean isSuccess = mIDRModel[0].onCreate(mCreateCallBack);
            if (isSuccess) mIDRModel[0].showWait(MonitorActivity.this);
        } else {
            // A non-zero handle means the stream is already open. The code only sets up waking and
            // battery reporting, then plays and checks low-lux support directly.
            mIDRModel[0].initWeakUp();
            mIDRModel[0].receiveBatteryInfo(mOnBatteryLevelListener);
            playAll();
            isSupportLowLuxMode();
        }
        // Cleared so that later initPlayer calls from splitWnd or reInit do not reuse stale
        // handles.
        mReviewHandle = null;
    }

    /**
     * EventBus handler on the main thread. When a password-retry result names the first device and
     * that device is IDR, it subscribes to battery info again. The guards skip it until the arrays
     * and the first model exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverRetryPass(RetryPassResult retryPassResult) {
        com.xm.device.idr.define.Log.weakLog(retryPassResult.getSn());
        if (!TextUtils.isEmpty(retryPassResult.getSn()) && mDevIds != null && mDevIds.length > 0 &&
                mIDRModel != null && mIDRModel.length > 0 && mIDRModel[0] != null) {
            if (retryPassResult.getSn().equals(mDevIds[0])) {
                if (Define.isIDR(mDevTypes[0])) {
                    mIDRModel[0].receiveBatteryInfo(mOnBatteryLevelListener);
                }
            }
        }
    }

    /**
     * Receives the result of waking the first device. On success it follows the same order as the
     * already-awake path: battery subscription, closing the wait dialog, playAll, then the low-lux
     * query.
     */
    private CallBack mCreateCallBack = new CallBack() {
        @Override
        public void onSuccess(Object o) {
            mIDRModel[0].receiveBatteryInfo(mOnBatteryLevelListener);
            mIDRModel[0].dismissWait();
            playAll();
            isSupportLowLuxMode();
        }

        @Override
        public void onFail(int errCode) {

        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            mIDRModel[0].dismissWait();
            // Error -11301 opens the password dialog, whose retry wakes the device again. Any
            // other error on an IDR device shows a toast and closes the screen; on other devices
            // only the wait dialog is closed.
            if (msg.arg1 == -11301) {
                passError(msg);
            } else if (Define.isIDR(mDevTypes[0])) {
                Toast.makeText(getApplicationContext(),
                        FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
    };

    /**
     * Shows the password-error dialog for the first device. A resend runs IDRModel.onCreate again
     * with mCreateCallBack, so another -11301 reopens this dialog.
     */
    private void passError(Message msg) {
        XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(mDevIds[0]), msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
            @Override
            public void onSendMsg(int what) {
                boolean isSuccess = mIDRModel[0].onCreate(mCreateCallBack);
                if (isSuccess) mIDRModel[0].showWait(MonitorActivity.this);
            }
        });
    }

    /**
     * Starts every player (-1 excludes none) and registers the auto-rotate observer. It then
     * attaches a light panel to each player that lacks one, using flags stored by earlier ability
     * checks in this priority: box camera, double light, music light, plain white light, else the
     * fish-eye bulb if the LED flag is set. Finally it sets the orientation and mutes the selected
     * player.
     */
    private void playAll() {
        startPlayers(-1);
        mObserver.startObserver();
        // Players that already have an extension view keep it. Only missing panels are created
        // from the stored flags.
        for (MonitorPlayer player : mMonitorPlayers) {
            if (player.getExtendFunctionView() == null) {
                if (SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "_WhiteLight", 0) == 1) {
                    if (SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "SupportDoubleLightBoxCamera", 0) == 1) {
                        player.setExtendFunctionView(new DoubleLightBoxCameraView(this, player.getDevId()));
                    } else
                    if (SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "_support_double_light", 0) == 1) {
                        player.setExtendFunctionView(new DoubleLight(this, player.getDevId()));
                    } else if (SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "support_music_light", 0) == 1) {
                        player.setExtendFunctionView(new MusicLightView(this, player.getDevId()));
                    } else {
                        player.setExtendFunctionView(new WhileLightView(this, player.getDevId()));
                    }

                    // The light switch is shown only in single-window mode. splitWnd hides it
                    // again for the grid.
                    if (mWndCount == 1) {
                        mLightSwitch.setVisibility(View.VISIBLE);
                    }
                } else if (SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "_LedAbility", 0) == 1) {
                    initControlLight(player);
                }
            }
        }
        mViewHideManager.show();

        mBcAudio.setBtnValue(0);
        mBcAudioScr.setBtnValue(0);
        // With system auto-rotate off (0) the screen stays in portrait; otherwise it follows the
        // sensor.
        if (getSystemSettingAccelerometer() == 0) {
            MonitorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            MonitorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        // Resets the player's sound flag to off so it agrees with the audio buttons just set to 0.
        mMonitorPlayers[mSurface.getSelectedId()].setVoice(false);
    }

    /**
     * Requests the SystemFunction config with seq 0. The 5128 reply stores it under the device
     * selected when the reply arrives, not under devId.
     */
    private void getSystemFunction(String devId) {
        FunSDK.DevGetConfigByJson(GetId(), devId, "SystemFunction", 8 * 1024, 0,
                5000, 0);
    }


    private void isSupportLowLuxMode() {
        // -1 means the device's flag was never stored, which sends command 1042. Any stored value
        // fetches Camera.ParamEx directly.
        if (SPUtil.getInstance(this).getSettingParam("is_low_lux" + GetCurDevId(), -1) == -1) {
            // The reply comes back as 5131 SystemFunction. That handler stores is_low_lux as 1 or
            // 0 and, when it is 1, requests Camera.ParamEx.
            FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1042, "SystemFunction",
                    -1, 5000, null, -1, 0);
        } else {
            // The reply comes back as 5128 Camera.ParamEx. The handler shows the low-lux button
            // only when the stored flag is 1.
            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Camera.ParamEx", 1024,
                    -1, 5000, 0);
        }
    }

    /**
     * Looks up every control and wires the activity as its listener, then fills the split spinner
     * and positions the mobile-data tips. It reads mDevIds and mDevTypes, so MyOnCreate must load
     * them first.
     */
    private void initView() {
        mBatteryView = (BatteryView) findViewById(com.xm.csee.R.id.batteryView);
        mViewHideManager = new AutoHideManager();
        XTitleBar xTitleBar = (XTitleBar) findViewById(com.xm.csee.R.id.monitor_title);
        xTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // When the screen was opened from SwitchNetWorkActivity, leaving it sets login
                // type 1 and starts MainActivity before finishing.
                if ("SwitchNetWorkActivity".equals(fromActivity)) {
                    DataCenter.Instance().setLoginSType(1);
                    startActivity(new Intent(MonitorActivity.this, MainActivity.class));
                }
                finish();
            }
        });
        // The portrait and the full-screen title bars open the same settings.
        final XTitleBar.OnRightClickListener openSettings = new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Stores the selected window's device as the operated device before any settings
                // screen is opened.
                DataCenter.Instance().strOptDevID = mDevIds[mSurface
                        .getSelectedId()];
                if (Define.isIDR(mDevTypes[mSurface.getSelectedId()])) {
                    // IDR devices of this exact type open the door-lock settings; other IDR
                    // devices open the IDR settings with the last storage status of the first
                    // model.
                    if (mDevTypes[mSurface.getSelectedId()] == 286326823) {
                        startActivity(new Intent(MonitorActivity.this,
                                DoorLockMainSetActivity.class));
                    } else {
                        IDRMainSetActivity.actionStart(MonitorActivity.this,
                                mIDRModel[0].getLastStorageStatus(), 0);
                    }
                } else
                    startActivity(new Intent(MonitorActivity.this, DevSettingActivity.class));
            }
        };
        xTitleBar.setRightIvClick(openSettings);
        XTitleBar xTitleBarScr = (XTitleBar) findViewById(com.xm.csee.R.id.monitor_title_scr);
        xTitleBarScr.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // The full-screen back button only rotates to portrait. The layout change itself
                // happens in onConfigurationChanged.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        xTitleBarScr.setRightIvClick(openSettings);
        mSurface = (MultiWinLayout) findViewById(com.xm.csee.R.id.mywndviews);

        mSurface.setViewCount(1);

        mBcAudio = (ButtonCheck) findViewById(com.xm.csee.R.id.monitor_voice);
        mBcAudio.setOnButtonClick(this);

        mBcChangeStream = (ButtonCheck) findViewById(com.xm.csee.R.id.monitor_type);
        mBcChangeStream.setOnButtonClick(this);

        mBcSplitScr = (ButtonCheck) findViewById(com.xm.csee.R.id.monitor_split_scr);
        mBcSplitScr.setOnButtonClick(this);

        mBcSplit = (Spinner) findViewById(com.xm.csee.R.id.monitor_split);
        int[] dm;
        // Non-IDR devices outside login type 3 get three spinner entries. Position 0 is square
        // scale, 1 is native scale and 2 splits into four windows. Otherwise only the first two
        // exist, and the full-screen split button and the hide view are removed.
        if (!Define.isIDR(mDevTypes[0]) && DataCenter.Instance().getLoginSType(this) != 3) {
            dm = new int[]{com.xm.csee.R.drawable.video_win1_sel, com.xm.csee.R.drawable.video_win3_sel, com.xm.csee.R.drawable.video_win4_sel};
        } else {
            dm = new int[]{com.xm.csee.R.drawable.video_win1_sel, com.xm.csee.R.drawable.video_win3_sel};
            mBcSplitScr.setVisibility(View.GONE);
            findViewById(com.xm.csee.R.id.hide).setVisibility(View.GONE);
        }
        adapter = new SpinnerAdapter(this, dm);
        mBcSplit.setAdapter(adapter);
        mBcSplit.setOnItemSelectedListener(this);
        // The touch listener arms SpinnerIsTouched, so only selections that follow a real touch
        // are acted on.
        mBcSplit.setOnTouchListener(this);
        mBcMontage = (RingProgressView) findViewById(com.xm.csee.R.id.monitor_montage);
        mBcMontage.setOnClickListener(this);

        mBcFullScreen = (ButtonCheck) findViewById(com.xm.csee.R.id.monitor_scr);
        mBcFullScreen.setOnButtonClick(this);

        mBcAudioScr = (ButtonCheck) findViewById(com.xm.csee.R.id.monitor_voice_scr);
        mBcAudioScr.setOnButtonClick(this);

        mBcChangeStreamScr = (ButtonCheck) findViewById(com.xm.csee.R.id.monitor_type_scr);
        mBcChangeStreamScr.setOnButtonClick(this);
        mBcMontageScr = (RingProgressView) findViewById(com.xm.csee.R.id.monitor_montage_scr);
        mMonitorTourLl = (LinearLayout) findViewById(com.xm.csee.R.id.monitor_tour_ll);
        mMonitorTour = (ButtonCheck) findViewById(com.xm.csee.R.id.monitor_tour);
        mMonitorTour.setOnButtonClick(this);
        if (MacroUtils.recordDisplayAsWord(this)) {
            mBcMontage.setImageResource(com.xm.csee.R.drawable.record_selector_word);
            mBcMontageScr.setImageResource(com.xm.csee.R.drawable.record_selector_word);
        }
        mBcMontageScr.setOnClickListener(this);

        mBcFullScreenScr = (ButtonCheck) findViewById(com.xm.csee.R.id.monitor_scr_scr);
        mBcFullScreenScr.setOnButtonClick(this);

        mBcView = (ButtonCheck) findViewById(com.xm.csee.R.id.monitor_view);
        mBcView.setOnButtonClick(this);

        mBcIntercom = (RippleButton) findViewById(com.xm.csee.R.id.monitor_talk);
        mBcIntercom.setOnTouchListener(mIntercomTouchLs);

        mBcSnapshot = (ButtonCheck) findViewById(com.xm.csee.R.id.monitor_snapshot);
        mBcSnapshot.setOnButtonClick(this);

        mBcIntercomScr = (RippleButton) findViewById(com.xm.csee.R.id.monitor_talk_scr);
        mBcIntercomScr.setOnTouchListener(mIntercomTouchLs);

        mGSensorSwitch = (ButtonCheck) findViewById(com.xm.csee.R.id.monitor_gsensor_scr);
        mGSensorSwitch.setOnButtonClick(this);

        ButtonCheck bcSnapshotScr = (ButtonCheck) findViewById(com.xm.csee.R.id.monitor_snapshot_scr);
        bcSnapshotScr.setOnButtonClick(this);

        mNoticeMessage = (TextView) findViewById(com.xm.csee.R.id.show_notice_message);
        // Alpha 76 of 255 gives a black background about 30% opaque behind the notice text.
        mNoticeMessage.setBackgroundColor(Color.argb(76, 0, 0, 0));
        mNoticeMessage.setOnClickListener(this);

        mWndLayout = (FrameLayout) findViewById(com.xm.csee.R.id.layout_wnd);
        mWndLayout.setOnClickListener(this);
        mWndLP = (RelativeLayout.LayoutParams) mWndLayout.getLayoutParams();
        // Dividing by 1.0f keeps the window square in portrait, for example 1080 wide gives 1080
        // tall.
        mWndLP.height = (int) ((float) mScreenWidth / 1.0f);
        mFullLayout = (LinearLayout) findViewById(com.xm.csee.R.id.monitor_controls_layout_scr);
        mFullLayoutRight = (LinearLayout) findViewById(com.xm.csee.R.id.monitor_controls_right_scr);
        mBtnLowLux = (Button) findViewById(com.xm.csee.R.id.low_lux);
        mBtnLowLux.setOnClickListener(this);

        mFragmentSportsFilChoicePopup = new FragmentSportsFilChoicePopup(this);
        mFragmentSportsFilChoicePopup.setOnClickListener(this);

        ptz_up_arrow = (ImageView) findViewById(com.xm.csee.R.id.ptz_up_arrow);
        ptz_down_arrow = (ImageView) findViewById(com.xm.csee.R.id.ptz_down_arrow);
        ptz_right_arrow = (ImageView) findViewById(com.xm.csee.R.id.ptz_right_arrow);
        ptz_left_arrow = (ImageView) findViewById(com.xm.csee.R.id.ptz_left_arrow);

        mBeShowRate = MacroUtils.networkSpeedRateDisplay(this);
        mShowRate = (TextView) findViewById(com.xm.csee.R.id.show_network_speed);
        mTxtSD = (TextView) findViewById(com.xm.csee.R.id.txtSD);
        if (mBeShowRate) {
            mShowRate.setVisibility(View.VISIBLE);
        } else {
            mShowRate.setVisibility(View.GONE);
        }

        mExtendViewContain = (LinearLayout) findViewById(com.xm.csee.R.id.extend_view_content);
        mLightSwitch = (CheckBox) findViewById(com.xm.csee.R.id.light_switch);
        mLightSwitch.setOnCheckedChangeListener(this);
        mNumberPickDialog = new NumberPickDialog();
        mNumberPickDialog.setTimeSettingListener(this);
        mArrowView = (ArrowView) findViewById(com.xm.csee.R.id.arrow_view);
        tipView = (TipView) findViewById(com.xm.csee.R.id.tip_view);
        tipViewScr = (TipView) findViewById(com.xm.csee.R.id.tip_view_src);
        tipView.setText(FunSDK.TS("4G_Network_Tips"));
        tipViewScr.setText(FunSDK.TS("4G_Network_Tips"));
        tipView.setOnClickListener(this);
        tipViewScr.setOnClickListener(this);
        ViewTreeObserver vto = mBcChangeStream.getViewTreeObserver();
        // Runs on every layout pass and points the tip's triangle at the horizontal centre of the
        // stream button. For example, x=300 with width 120 puts it at 360.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                mBcChangeStream.getLocationInWindow(location);
                int width = mBcChangeStream.getWidth();
                tipView.setTriangleTopPositionInWindow(location[0] + width / 2, location[1]);
            }
        });
        ViewTreeObserver vtoSy = mBcChangeStreamScr.getViewTreeObserver();
        vtoSy.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The full-screen tip is repositioned only while its stream button is visible.
                if (mBcChangeStreamScr.getVisibility() == View.VISIBLE) {
                    int[] location = new int[2];
                    mBcChangeStreamScr.getLocationInWindow(location);
                    int width = mBcChangeStreamScr.getWidth();
                    tipViewScr.setTriangleTopPositionInWindow(location[0] + width / 2, location[1]);
                }
            }
        });

        // Stream icons start from channel 0 of the first device. onSelectedWnd updates them when
        // another window is selected.
        SetStreamTypes(mDevIds[0], 0);
    }

    /**
     * Reads the stream ability bitmask, where bits 0 to 7 match the eight icons from smooth to 4K.
     * Scanning from bit 7 down, the first set bit becomes nMax, the second becomes nMin, and the
     * loop stops. For example, ability 0b0110 gives nMax 2 (hd) and nMin 1 (sd). With a single set
     * bit, nMin stays 0 (smooth). An empty id returns without changing anything.
     */
    void SetStreamTypes(String sDevId, int nChannel) {
        if (sDevId == null || sDevId.length() == 0)
            return;

        int abitity = FunSDK.GetDSSAbility(sDevId, nChannel);
        int[] nIconType = new int[]{com.xm.csee.R.drawable.smooth, com.xm.csee.R.drawable.sd,
                com.xm.csee.R.drawable.hd, com.xm.csee.R.drawable.fhd, com.xm.csee.R.drawable.super_d,
                com.xm.csee.R.drawable.video_2k, com.xm.csee.R.drawable.video_3k, com.xm.csee.R.drawable.video_4k};
        int nMax = 0;
        int nMin = 0;
        // The test nMax == 0 stands for "not found yet". Bit 0 is checked last, so it can set nMax
        // only when no higher bit is set.
        for (int i = 7; i >= 0; i--) {
            if (nMax == 0 && (((1 << i) & abitity) != 0))
                nMax = i;
            else if (nMin == 0 && (((1 << i) & abitity) != 0)) {
                nMin = i;
                break;
            }
        }

        // The normal background shows the lower quality and the selected one the higher. Button
        // value 1 goes with stream 0 in startPlayers.
        mBcChangeStreamScr.setNormalBg(nIconType[nMin]);
        mBcChangeStreamScr.setSelectedBg(nIconType[nMax]);
        mBcChangeStream.setNormalBg(nIconType[nMin]);
        mBcChangeStream.setSelectedBg(nIconType[nMax]);
        mBcChangeStream.invalidate();
    }

    /**
     * Creates a new fish-eye switch view bound to the selected player and pins it to the
     * bottom-start of the window layout. Callers remove the previous view first; otherwise a
     * second one would be stacked on top.
     */
    private void initFishLayout() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        mSwitchFishEyeView = new SwitchFishEyeView(getApplication(), mMonitorPlayers[mSurface.getSelectedId()]);
        mSwitchFishEyeView.setLayoutParams(params);
        mWndLayout.addView(mSwitchFishEyeView);
    }

    /**
     * Handles the intercom buttons. For IDR devices in double-direction mode a press toggles a
     * continuous talk. For everything else it is push-to-talk: half-duplex talk runs from press
     * until release or cancel.
     */
    public View.OnTouchListener mIntercomTouchLs = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Without microphone permission the buttons are reset and false is returned, so the
            // touch is not consumed and no talk starts.
            if (!checkPermission(FunSDK.TS("No_Permission_RECORD_AUDIO"), Manifest.permission.RECORD_AUDIO)) {
                mBcIntercom.clearState();
                mBcIntercomScr.clearState();
                return false;
            }
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mViewHideManager.setAutoHide(false);
                    mViewHideManager.show();

                    // Double-direction mode applies only when the selected device is IDR and its
                    // stored talk mode is set; the release branch below uses the same test.
                    if (Define.isIDR(mDevTypes[mSurface.getSelectedId()])
                            && Define.getTalkMode(MonitorActivity.this, GetCurDevId())) {

                        // Starting a talk turns the speaker buttons on and starts the talk with
                        // upload (true). It also disables the release gesture so lifting the
                        // finger does not end the talk, and marks the player as talking.
                        if (!mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                            Log.d(TAG, "双向对讲开启");
                            mBcAudio.setBtnValue(1);
                            mBcAudioScr.setBtnValue(1);
                            mMonitorPlayers[mSurface.getSelectedId()].startTalkByDoubleDirection(true);
                            mBcIntercom.setUpGestureEnable(false);
                            mBcIntercomScr.setUpGestureEnable(false);

                            mBcIntercomScr.actionDown();
                            mBcIntercom.actionDown();
                            mMonitorPlayers[mSurface.getSelectedId()].setTalking(true);
                        } else {
                            // Stopping a talk while listening only stops the upload and keeps the
                            // sound. Otherwise the whole double-direction talk is closed. Either
                            // way the pending power reminder is cancelled.
                            if (mMonitorPlayers[mSurface.getSelectedId()].isVoice()) {
                                mMonitorPlayers[mSurface.getSelectedId()].doubleDirectionUploadTalk(false);
                            } else {
                                mMonitorPlayers[mSurface.getSelectedId()].stopTalkByDoubleDirection();
                            }

                            mIDRTalkHandler.removeCallbacksAndMessages(null);
                            Log.d(TAG, "双向对讲关闭");
                            mBcIntercom.clearState();
                            mBcIntercomScr.clearState();
                            mMonitorPlayers[mSurface.getSelectedId()].setTalking(false);
                        }
                    } else {
                        // Half-duplex talk shows the speaker buttons as off while it runs. The
                        // release branch sets them back to 1.
                        mMonitorPlayers[mSurface.getSelectedId()].startTalkByHalfDuplex();
                        Log.d(TAG, "单向对讲开启");
                        mBcAudio.setBtnValue(0);
                        mBcAudioScr.setBtnValue(0);
                    }

                    // Orientation is locked to the current mode during the press so a rotation
                    // cannot interrupt the talk.
                    if (!isFullScreen) {
                        MonitorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        MonitorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Releasing ends only half-duplex talk and turns auto-hide back on. A
                    // double-direction talk keeps running until the next press.
                    if (!(Define.isIDR(mDevTypes[mSurface.getSelectedId()])
                            && Define.getTalkMode(MonitorActivity.this, GetCurDevId()))) {
                        mViewHideManager.setAutoHide(true);
                        mViewHideManager.show();
                        mMonitorPlayers[mSurface.getSelectedId()].stopTalkByHalfDuplex();
                        Log.d(TAG, "单向对讲关闭");
                        mBcAudio.setBtnValue(1);
                        mBcAudioScr.setBtnValue(1);
                    }
                    // Sensor orientation is restored only when system auto-rotate is on; otherwise
                    // the lock from the press stays.
                    if (getSystemSettingAccelerometer() == 1) {
                        MonitorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns true once permission is granted, so the button gets the whole gesture.
            // Exceptions thrown above are only logged.
            return true;
        }
    };

    /**
     * Attaches a fish-eye bulb panel if the player has none. In single-window mode it shows the
     * light switch and hides both intercom buttons; INVISIBLE keeps their space in the layout.
     */
    public void initControlLight(MonitorPlayer player) {
        if (player.getExtendFunctionView() == null) {
            player.setExtendFunctionView(new FishEyeBulbView(this, player.getDevId()));
        }
        if (mWndCount == 1) {
            mLightSwitch.setVisibility(View.VISIBLE);
            mBcIntercomScr.setVisibility(View.INVISIBLE);
            mBcIntercom.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the screen as a single window for the devices of a new intent; onNewIntent has
     * already replaced mDevIds and mDevTypes. Models, players and the fish-eye switch view are
     * torn down and created again, and the full-screen layout is reapplied if needed. It does not
     * start the players.
     */
    private void reInit() {
        mBatteryView.setVisibility(View.GONE);
        mWndLayout.removeView(mSwitchFishEyeView);
        // A model whose serial matches the new first device is only cleared. Every other model is
        // destroyed. All slots are then nulled for initPlayer to refill.
        for (int i = 0; i < mIDRModel.length; i++) {
            IDRModel idrModel = mIDRModel[i];
            if (mDevIds[0].equals(idrModel.getSN())) {
                idrModel.clear();
            } else {
                idrModel.onDestroy();
            }
            mIDRModel[i] = null;
        }

        // The old players must be destroyed before initPlayer replaces the array, or their streams
        // would stay open with no reference.
        destroyPlayers();
        if (mBeShowRate) {
            mShowRate.setVisibility(View.VISIBLE);
        }
        // The count is forced back to 1 before initPlayer, so the new arrays hold one window.
        mWndCount = 1;
        mViewHideManager.setAutoHide(true);
        mViewHideManager.show();
        mSurface.setViewCount(mWndCount);
        initPlayer();
        // Double tap on GL views is turned off only in four-window mode, matching the same loop in
        // splitWnd.
        for (MonitorPlayer player : mMonitorPlayers) {
            if (player.getVideo().GetView(0) instanceof VRSoftGLView) {
                if (mWndCount == 4) {
                    ((VRSoftGLView) player.getVideo().GetView(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) player.getVideo().GetView(0)).setDoubleTap(true);
                }

            }
        }
        initFishLayout();
        // The stream buttons show the main-stream state until startPlayers sets the real value.
        mBcChangeStream.setBtnValue(1);
        mBcChangeStreamScr.setBtnValue(1);
        // In portrait the spinner returns to the stored scale position. In landscape the
        // full-screen sizing is applied to the new players instead.
        if (!isFullScreen) {
            mBcSplit.setSelection(getPosition());
        }
        if (isFullScreen) {
            setFullScreen();
        }
        // The spinner entries are rebuilt for the new first device: two for IDR devices, three
        // otherwise. The existing adapter is refreshed when there is one.
        int[] dm;
        if (Define.isIDR(mDevTypes[0])) {
            dm = new int[]{com.xm.csee.R.drawable.video_win1_sel, com.xm.csee.R.drawable.video_win3_sel};
            mBcSplitScr.setVisibility(View.GONE);
            findViewById(com.xm.csee.R.id.hide).setVisibility(View.GONE);
        } else {
            dm = new int[]{com.xm.csee.R.drawable.video_win1_sel, com.xm.csee.R.drawable.video_win3_sel, com.xm.csee.R.drawable.video_win4_sel};
        }
        if (adapter == null) {
            adapter = new SpinnerAdapter(this, dm);
            mBcSplit.setAdapter(adapter);
        } else {
            adapter.refresh(dm);
        }
    }

    /**
     * Handles a new device list sent to the existing activity. It closes the extension panel and
     * the talk reminder, stores the new intent so getIntent returns it, then reads the extras
     * again and rebuilds through reInit.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        mLightSwitch.setVisibility(View.GONE);
        mExtendViewContain.removeAllViews();
        mExtendViewContain.setVisibility(View.GONE);
        mIDRTalkHandler.removeCallbacksAndMessages(null);
        // setIntent must come first, because the lines below read the extras through getIntent.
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
     * Runs when the screen comes back from stopped. Every model is resumed and the devices are
     * registered as playing again. A single window asks the selected model to wake again and plays
     * from mRestartCallBack; a grid plays right away. The door-lock cache is dropped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        for (IDRModel model : mIDRModel) {
            model.onResume();
        }

        if (mWndCount == 1) {
            // With one window but more than one player, a grid window is zoomed in by double tap.
            // The other players are restarted here and the selected one waits for the wake result.
            if (mMonitorPlayers.length > 1) {
                startPlayers(mSurface.getSelectedId());
            }
            String[] devId = new String[mIDRModel.length];
            // Each model's pending sleep delay is removed before the devices are registered as
            // playing.
            for (int i = 0; i < mIDRModel.length; i++) {
                mIDRModel[i].removeSleepDelay();
                devId[i] = mDevIds[i];
            }
            Define.addToPlayDevices(devId);
            // The wake request goes to the selected model, but the wait dialog is shown on model
            // 0.
            boolean isSuccess = mIDRModel[mSurface.getSelectedId()].onRestart(mRestartCallBack);
            if (isSuccess) {
                MonitorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mIDRModel[0].showWait(MonitorActivity.this);
            }
            if (Define.getTalkMode(this, mMonitorPlayers[mSurface.getSelectedId()].getDevId())
                    && Define.isIDR(mDevTypes[mSurface.getSelectedId()])) {
                mBcIntercom.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                mBcIntercomScr.setTabText(FunSDK.TS("Double_direction_TalkBack"));
            } else {
                mBcIntercom.setTabText(FunSDK.TS("monitor_intercom"));
                mBcIntercomScr.setTabText(FunSDK.TS("monitor_intercom"));
            }
        } else {
            // In the four-window grid, the devices are registered as playing and playAll restarts
            // them without a wake request.
            String[] devId = new String[mIDRModel.length];
            for (int i = 0; i < mIDRModel.length; i++) {
                mIDRModel[i].removeSleepDelay();
                devId[i] = mDevIds[i];
            }
            Define.addToPlayDevices(devId);
            playAll();
        }
        // The door-lock cache is cleared, so the door-lock state is fetched again after returning.
        doorLockAddedMaps.clear();
    }

    /**
     * Resumes every model. For an IDR first device it marks that device so call screens are not
     * shown while the monitor is visible; onStop clears the mark.
     */
    @Override
    protected void onResume() {
        super.onResume();

        for (IDRModel model : mIDRModel) {
            model.onResume();
        }

        if (Define.isIDR(mDevTypes[0])) {
            Define.setNotShowCall(mDevIds[0]);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Cancels the talk reminder, stops every player, resets the intercom buttons and the talking
     * flag, and stops every model. The work happens before super.onStop.
     */
    @Override
    protected void onStop() {
        mIDRTalkHandler.removeCallbacksAndMessages(null);
        stopPlayers(-1);

        mBcIntercom.clearState();
        mBcIntercomScr.clearState();
        mMonitorPlayers[mSurface.getSelectedId()].setTalking(false);

        for (IDRModel model : mIDRModel) {
            model.onStop();
        }

        if (Define.isIDR(mDevTypes[0])) {
            Define.clearNotShowCall();
        }

        super.onStop();
    }

    /**
     * For an IDR first device it posts the final wake state on EventBus, reporting 10000 as 10003.
     * It then destroys models and players and unregisters EventBus, the network receiver and the
     * rotation observer.
     */
    @Override
    public void onDestroy() {
        mIDRTalkHandler.removeCallbacksAndMessages(null);
        if (Define.isIDR(mDevTypes[0])) {
            int mCurrStatus = mIDRModel[0].getWeakUpState();
            if (mCurrStatus == 10000) {
                mCurrStatus = 10003;
            }
            EventBus.getDefault().post(new IDRStateResult(mDevIds[0], mCurrStatus));
        }

        for (IDRModel model : mIDRModel) {
            model.onDestroy();
        }
        destroyPlayers();
        EventBus.getDefault().unregister(this);
        if (mNetworkChangeBroadcastReceiver != null)
            unregisterReceiver(mNetworkChangeBroadcastReceiver);
        mObserver.stopObserver();
        // When opened from the alarm push service, it creates a keyguard lock under this
        // activity's name and re-enables the keyguard.
        if (StringUtils.contains(fromActivity, AlarmPushService.class.getSimpleName())) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            String name = getLocalClassName();
            KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock(name);
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }
        }

        super.onDestroy();
    }

    /**
     * Creates mWndCount players and models and wires this activity as every player listener. It
     * registers the device ids as playing and binds the players into the window layout. With fewer
     * ids than windows, the extra slots stay null.
     */
    private void initPlayer() {
        mMonitorPlayers = new MonitorPlayer[mWndCount];
        mIDRModel = new IDRModel[mWndCount];
        String[] devId = new String[mWndCount];
        for (int i = 0; i < mWndCount && i < mDevIds.length; i++) {
            // While review handles are present, each player attaches to its existing handle
            // instead of opening a new one.
            if (mReviewHandle != null) {
                mMonitorPlayers[i] = new MonitorPlayer(this, 1, mDevIds[i],
                        mDevTypes[i], i, mReviewHandle[i]);
            } else {
                mMonitorPlayers[i] = new MonitorPlayer(this, 1, mDevIds[i],
                        mDevTypes[i], i);
            }
            mMonitorPlayers[i].setOnPlayStateListener(this);
            mMonitorPlayers[i].setVideoBufferEndListener(this);
            mMonitorPlayers[i].setDirectionListener(this);
            mMonitorPlayers[i].setVideoPlayInfoListener(this);
            mMonitorPlayers[i].setFrameCallBack(this);
            mMonitorPlayers[i].setMediaSaveListener(this);
            mMonitorPlayers[i].setUpdateSurfaceViewListener(this);
            // Talk callbacks for this player. They always act on the currently selected player,
            // not on the one the listener was created for.
            mMonitorPlayers[i].createTalk(new TalkManager.OnTalkButtonListener() {
                @Override
                public void onUpdateUI() {
                }

                @Override
                public void OnCreateLinkResult(int result) {
                    // After a successful talk link on an IDR device, a reminder is scheduled for
                    // 1000*60 = 60000 ms later. It shows only if the selected player is still
                    // talking.
                    if (result == TalkManager.TALK_SUCCESS) {

                        if (Define.isIDR(mDevTypes[0])) {
                            mIDRTalkHandler.removeCallbacksAndMessages(null);
                            // Earlier reminders are removed before posting, so only one is pending
                            // at a time.
                            mIDRTalkHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                                        Toast.makeText(getApplicationContext(), FunSDK.TS("Long_Time_Notice_Power_Consumption"), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, 1000 * 60);
                        }
                        Log.d(TAG, "对讲创建连接成功");
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Open_Talk_Success"), Toast.LENGTH_SHORT);
                        toast.setMargin(0f, 0.15f);
                        toast.setGravity(Gravity.BOTTOM, 0, 0);
                        toast.show();
                    } else if (result == TalkManager.TALK_FAILED) {
                        Log.d(TAG, "对讲创建连接失败");
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Open_Talk_Failed"), Toast.LENGTH_SHORT);
                        toast.setMargin(0f, 0.15f);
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
                public void OnCloseTalkResult(int result) {
                }

                @Override
                public boolean isPressed() {
                    return false;
                }

                @Override
                public void OnVoiceOperateResult(int type, int result) {
                    // Only a successful operation of type 1 changes state here: it marks the
                    // selected player's sound as on.
                    if (type == 1) {
                        if (result == TalkManager.TALK_SUCCESS) {
                            mMonitorPlayers[mSurface.getSelectedId()].setVoice(true);
                        }
                    }
                }
            });
            // Each window gets its own model, resumed right away so it is ready before playback
            // starts.
            mIDRModel[i] = new IDRModel(this, mDevTypes[i], mDevIds[i]);
            mIDRModel[i].onResume();
            devId[i] = mDevIds[i];

            // In single-window mode the intercom label follows the first device's talk mode.
            if (mWndCount == 1) {
                if (Define.isIDR(mDevTypes[0])
                        && Define.getTalkMode(MonitorActivity.this, mMonitorPlayers[0].getDevId())) {
                    mBcIntercom.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                    mBcIntercomScr.setTabText(FunSDK.TS("Double_direction_TalkBack"));
                } else {
                    mBcIntercom.setTabText(FunSDK.TS("monitor_intercom"));
                    mBcIntercomScr.setTabText(FunSDK.TS("monitor_intercom"));
                }
            }
        }
        // Registers all ids at once after the loop. Unfilled slots are passed as null.
        Define.addToPlayDevices(devId);
        mSurface.bindingPlayer(mMonitorPlayers);
        mSurface.setOnMultiWndListener(this);
    }


    /**
     * Receives the result of waking the selected device again in onRestart or after a network
     * change. A true success subscribes to battery info again and calls playAll; a false success
     * does nothing.
     */
    private CallBack mRestartCallBack = new CallBack<Boolean>() {
        @Override
        public void onSuccess(Boolean obj) {
            if (obj) {
                mIDRModel[0].reReceiveBatteryInfo(mOnBatteryLevelListener);
                mIDRModel[0].dismissWait();
                playAll();
            }
        }

        @Override
        public void onFail(int errCode) {
            // Failure code 3 shows a toast, returns to MainActivity and closes this screen. Other
            // failure codes are ignored.
            if (errCode == 3) {
                Toast.makeText(MonitorActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                openActivity(MainActivity.class);
                finish();
            }
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            mIDRModel[0].dismissWait();
            if (msg.arg1 == -11301) {
                passError(msg);
            } else if (Define.isIDR(mDevTypes[0])) {
                Toast.makeText(getApplicationContext(),
                        FunSDK.TS("Wake_Up_DoorBell"), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * Picks the default stream, 0 or 1, before the user has chosen one. When the current device
     * info has connection type 2 the result is 0.
     */
    private int getDefStreamType(String sDevSN, int nType) {
        int nChl = 0;

        byte[] stLogDevSearch = new byte[244];
        DeviceInfo info = DataCenter.Instance().GetDevInfo();
        // With no device info, or any other connection type, it decides between the search result
        // and the manifest meta-data.
        if (info == null || info.nNetConnnectType != 2) {
            // A device not found by local search, not flagged as fish-eye and not of type 10, 9,
            // 17 or 5 gets stream 1. For example, a remote ordinary camera starts on stream 1.
            if (FunSDK.DevIsSearched(sDevSN, stLogDevSearch) != 1
                    && !(SPUtil.getInstance(this).getSettingParam("is_fish" + sDevSN, false))
                    && nType != 10 && nType != 9 && nType != 17 && nType != 5) {
                nChl = 1;
            } else {
                try {
                    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    // Otherwise the STREAM_TYPE_IN_LAN meta-data decides: "Main" keeps 0 and any
                    // other value gives 1. If the package lookup fails, the result stays 0.
                    String sStreamTypeInLAN = appInfo.metaData.getString("STREAM_TYPE_IN_LAN");
                    if (!sStreamTypeInLAN.equals("Main")) {
                        nChl = 1;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return nChl;
    }

    /**
     * Starts every player except index id; -1 starts all. Stream 0 goes with button value 1, so
     * the stream buttons end up showing the last player started.
     */
    private void startPlayers(int id) {
        for (int i = 0; i < mMonitorPlayers.length; i++) {
            if (id != i) {
                String sn = mMonitorPlayers[i].getDevId();
                int devType = mMonitorPlayers[i].getDevType();
                // Before any manual switch the default rule decides each stream.
                if (mRecordStreamType == null) {
                    if (getDefStreamType(sn, devType) == 0) {
                        mBcChangeStream.setBtnValue(1);
                        mBcChangeStreamScr.setBtnValue(1);
                        mMonitorPlayers[i].start(0);
                    } else {
                        mBcChangeStream.setBtnValue(0);
                        mBcChangeStreamScr.setBtnValue(0);
                        mMonitorPlayers[i].start(1);
                    }
                } else {
                    // After a switch the remembered choice is used. A device not in the map starts
                    // on stream 1.
                    Boolean isHD = mRecordStreamType.get(sn);
                    if (isHD == null) {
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
    }

    /**
     * Pauses every window except id. It loops to mWndCount, not to the array length.
     */
    private void pausePlayers(int id) {
        for (int i = 0; i < mWndCount; i++) {
            if (id != i) {
                mMonitorPlayers[i].pause();
            }
        }
    }

    private void stopPlayers(int id) {
        for (int i = 0; i < mMonitorPlayers.length; i++) {
            if (id != i) {
                mMonitorPlayers[i].stop();
            }
        }
    }

    /**
     * Stops the recording ring animations, turns the audio buttons off and destroys every player.
     * The array still holds the destroyed players until initPlayer replaces it.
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

    /**
     * Click dispatch for the plain views: notice sharing, tip acknowledgement, the low-lux toggle,
     * recording, and the entries of the playback popup.
     */
    @Override
    public void OnClicked(int vid) {
        switch (vid) {
            case com.xm.csee.R.id.show_notice_message:
                // The notice shares the last saved media as a picture when flag is 1, as a video
                // when it is 2, and does nothing for 0.
                if (this.flag == 1) {
                    ShareToPlatform.getInstance(this)
                            .sharePicture(mSharePath);
                }
                if (this.flag == 2) {
                    ShareToPlatform.getInstance(this)
                            .shareVideo(mSharePath);
                }
                break;
            case com.xm.csee.R.id.tip_view:
            case com.xm.csee.R.id.tip_view_src:
                // Records the tip for the selected device. videoBufferEnd checks getTipRecord
                // before showing it again.
                TipManager.getInstance().insertTipRecord(mMonitorPlayers[mSurface.getSelectedId()].getDevId());
                break;
            case com.xm.csee.R.id.low_lux:
                // Toggles LowLuxMode between 0 and 1 and swaps the icon at once, before the device
                // confirms.
                if (mCameraParamEx.LowLuxMode == 1) {
                    mCameraParamEx.LowLuxMode = 0;
                    mBtnLowLux.setBackgroundResource(com.xm.csee.R.drawable.starlight_nor);
                } else {
                    mCameraParamEx.LowLuxMode = 1;
                    mBtnLowLux.setBackgroundResource(com.xm.csee.R.drawable.starlight_sel);
                }
                // Sends the whole edited Camera.ParamEx back for the operated channel, with a 5000
                // ms timeout and seq 1010.
                FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "Camera.ParamEx",
                        HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.ParamEx", 0), "0x01",
                                mCameraParamEx), DataCenter.Instance().nOptChannel, 5000, 1010);
                break;
            case com.xm.csee.R.id.monitor_montage:
            case com.xm.csee.R.id.monitor_montage_scr:
                montage();
                break;
            case com.xm.csee.R.id.popup_record:
                // For IDR devices, playback and album require the storage status check to pass.
                // Other devices pass it without a check.
                if (!checkSDCard()) {
                    return;
                }
                Intent it = new Intent(this, PlayBackActivity.class);
                it.putExtra("devId", mDevIds[mSurface.getSelectedId()]);
                it.putExtra("devType", mDevTypes[mSurface.getSelectedId()]);
                it.putExtra("idrStartPlay", 0);
                startActivity(it);

                mFragmentSportsFilChoicePopup.onDissmiss();
                break;
            case com.xm.csee.R.id.popup_album:
                if (!checkSDCard()) {
                    return;
                }
                openActivity(DeviceMediaActivity.class);
                mFragmentSportsFilChoicePopup.onDissmiss();
                break;
            case com.xm.csee.R.id.popup_cloud:
                Intent intent = new Intent(this, CloudWebActivity.class);
                startActivity(intent);
                mFragmentSportsFilChoicePopup.onDissmiss();
                break;
            case com.xm.csee.R.id.popup_cancel:
                mFragmentSportsFilChoicePopup.onDissmiss();
                break;
        }
    }

    /**
     * Central SDK reply handler. A negative arg1 is an error; otherwise msg.what and the config
     * name in ex.str choose the branch. Requests that passed a play handle as seq come back with
     * it in ex.seq, which is how replies are matched to players. It returns 0 on every path.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {

        // Errors close the loading dialog. A 5128 error other than -11301 is shown to the user,
        // and a 5129 error shows a save-failed toast.
        if (msg.arg1 < 0) {
            getLoadingDlg().dismiss();

            if (msg.what == 5128 && msg.arg1 != -11301) {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                Log.e("预览报错", "msg.what:" + msg.what + "  msg.arg1:" + msg.arg1 + "  ex.str:" + ex.str);
            } else if (msg.what == 5129) {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
            }
            return 0;
        } else {
            switch (msg.what) {
                case 5128:
                    // Camera.ParamEx reply: the low-lux button is shown only when the stored
                    // is_low_lux flag is 1, and its icon reflects LowLuxMode.
                    if ("Camera.ParamEx".equals(ex.str)) {
                        if (ex.pData != null
                                && mConfigData.getDataObj(G.ToString(ex.pData),
                                CameraParamExBean.class)) {
                            mCameraParamEx = (CameraParamExBean) mConfigData.getObj();
                            if (mCameraParamEx != null) {
                                mBtnLowLux.setVisibility(SPUtil.getInstance(this).getSettingParam("is_low_lux" + GetCurDevId(), 0) == 1 ? View.VISIBLE : View.GONE);
                                if (mCameraParamEx.LowLuxMode == 1) {
                                    mBtnLowLux.setBackgroundResource(com.xm.csee.R.drawable.starlight_sel);
                                } else {
                                    mBtnLowLux.setBackgroundResource(com.xm.csee.R.drawable.starlight_nor);
                                }
                            }
                        }
                    } else if ("SystemInfo".equals(ex.str)) {
                        if (ex.pData != null
                                && mConfigData.getDataObj(G.ToString(ex.pData),
                                SystemInfoBean.class)) {
                            // SystemInfo reply, requested in videoBufferEnd with the play handle
                            // as seq. It is stored for each player whose handle matches.
                            SystemInfoBean systemInfo = (SystemInfoBean) mConfigData.getObj();
                            for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                                if (ex.seq == monitorPlayer.getlPlayHandle()) {
                                    DataCenter.Instance().getSystemInfoBeanMap().put(monitorPlayer.getDevId(), systemInfo);
                                }
                            }
                            SpecialFunction.getInstance()
                                    .checkDontDewarpDevice(systemInfo.getHardWare(), systemInfo.getBuildTime(), systemInfo.getSerialNo());
                            // For devices listed as not to be dewarped, the first player with that
                            // serial is switched to general video parameters.
                            if (SpecialFunction.getInstance().isDontDewarp(systemInfo.getSerialNo())) {
                                for (int i = 0; i < mWndCount; i++) {
                                    if (systemInfo.getSerialNo().equals(mMonitorPlayers[i].getDevId())) {
                                        FishEyeParams fishEyeParams = new FishEyeParams(FishEyeVidType.GENERAL_VIDEO);
                                        mMonitorPlayers[i].setFishEyeParams(fishEyeParams);
                                        break;
                                    }
                                }
                            }
                        }
                    } else if ("SystemFunction".equals(ex.str)) {
                        // SystemFunction reply to getSystemFunction. It is cached under the
                        // selected device, then the tour and door-lock checks run unless that
                        // device id is empty.
                        if (null != ex.pData) {
                            if (mConfigData.getDataObj(G.ToString(ex.pData),
                                    SystemFunctionBean.class)) {
                                SystemFunctionBean sysTemFun = (SystemFunctionBean) mConfigData.getObj();
                                sysTemFunMaps.put(mDevIds[mSurface.getSelectedId()], sysTemFun);
                                // isDevSnEmpty shows a toast and resets the spinner when the
                                // selected window has no device id.
                                if (isDevSnEmpty()) return 0;
                                checkSupportPtzTour(mDevTypes[mSurface.getSelectedId()], sysTemFun);
                                checkSupportDoorlock(mDevIds[mSurface.getSelectedId()], sysTemFun);
                            }
                        }
                    } else if ("Consumer.IsDoorLockAdded".equals(ex.str)) {
                        // Door-lock reply: it closes the loading dialog opened by
                        // checkSupportDoorlock, caches the result and shows or removes the panel.
                        getLoadingDlg().dismiss();
                        if (null != ex.pData && mConfigData.getDataObj(G.ToString(ex.pData), DoorLockAdded.class)) {
                            DoorLockAdded doorLockAdded = (DoorLockAdded) mConfigData.getObj();
                            doorLockAddedMaps.put(mDevIds[mSurface.getSelectedId()], doorLockAdded);
                            toggleDoorLockBottomView(mDevIds[mSurface.getSelectedId()], doorLockAdded.ADD);
                        }
                    }
                    break;
                case 5129:
                    getLoadingDlg().dismiss();
                    break;
                case 5131:
                    // FishEyePlatform reply to command 1360 from videoBufferEnd, matched to its
                    // player by handle.
                    if ("FishEyePlatform".equals(ex.str)) {
                        if (ex.pData != null) {
                            HandleConfigData<FishEyePlatformBean> newdata = new HandleConfigData<>();
                            if (newdata.getDataObj(G.ToString(ex.pData), FishEyePlatformBean.class)) {
                                mFishEyePlatform = newdata.getObj();
                                if (mFishEyePlatform != null) {
                                    for (MonitorPlayer player : mMonitorPlayers) {
                                        if (ex.seq == player.getlPlayHandle()) {
                                            // The LED flag takes three values: 0 means not asked
                                            // yet, 1 supported, -1 not supported. Storing -1 stops
                                            // videoBufferEnd, which sends the command only while
                                            // the flag is 0, from asking again.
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
                                // SystemFunction reply to command 1042 from isSupportLowLuxMode.
                                // It stores is_low_lux as 1 or 0, and on 1 fetches Camera.ParamEx
                                // so the button can be shown. A reply without data shows a
                                // get-config-failed toast.
                                if (mSystemFunction.OtherFunction.SupportLowLuxMode) {
                                    SPUtil.getInstance(this).setSettingParam("is_low_lux" + GetCurDevId(), 1);
                                    FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Camera.ParamEx",
                                            1024, -1, 5000, 0);
                                } else {
                                    SPUtil.getInstance(this).setSettingParam("is_low_lux" + GetCurDevId(), 0);
                                }
                            }
                        } else {
                            Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                        }
                    } else if ("WifiRouteInfo".equals(ex.str)) {
                        if (ex.pData != null) {
                            JSONObject jsonObject = (JSONObject) JSONObject.parse(G.ToString(ex.pData));
                            // Ret 100 is required. The signal values sit in a nested object whose
                            // key is given by the Name field.
                            if (jsonObject.getInteger("Ret") == 100) {
                                jsonObject = jsonObject.getJSONObject(jsonObject.getString("Name"));
                                if (jsonObject != null) {
                                    Drawable drawable;
                                    int SignalLevel = jsonObject.getInteger("SignalLevel");
                                    // Bands: 80 and up strong, 60-79 general, 40-59 weak, 5-39
                                    // weaker, below 5 none. For example, 65 gives the general
                                    // icon.
                                    if (SignalLevel >= 80) {
                                        drawable = getResources().getDrawable(com.xm.csee.R.drawable.device_wifi_strong);
                                    } else if (SignalLevel >= 60) {
                                        drawable = getResources().getDrawable(com.xm.csee.R.drawable.device_wifi_general);
                                    } else if (SignalLevel >= 40) {
                                        drawable = getResources().getDrawable(com.xm.csee.R.drawable.device_wifi_weak);
                                    } else if (SignalLevel >= 5) {
                                        drawable = getResources().getDrawable(com.xm.csee.R.drawable.device_wifi_weak_more);
                                    } else {
                                        drawable = getResources().getDrawable(com.xm.csee.R.drawable.device_wifi_none);
                                    }
                                    // The icon goes only to the player whose handle was sent as
                                    // the seq of command 1020.
                                    for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                                        if (ex.seq == monitorPlayer.getlPlayHandle()) {
                                            monitorPlayer.setWifiSignal(drawable);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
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
     * True when window id has no device id. It then shows a toast and, in portrait, resets the
     * spinner to the stored position, so callers stop without using that window.
     */
    private boolean isDevSnEmpty(int id) {
        if (TextUtils.isEmpty(mDevIds[id])) {
            APP.ShowToast(FunSDK.TS("Current_channel_not_available"));
            if (!isFullScreen) {
                mBcSplit.setSelection(getPosition());
            }
            return true;
        }
        return false;
    }

    /**
     * Indexes 0 to 20 read the scale table in DevEncodeSetModel. Any other index gives 4:3, about
     * 1.333.
     */
    private float GetResFromIndex(int index) {
        if (index >= 0 && index <= 20) {
            return DevEncodeSetModel.s_scale[index];
        } else {
            return 4.0f / 3.0f;
        }
    }

    /**
     * Checked only for an IDR first device, using model 0's last storage status. Status 1 passes;
     * -2 and 2 show a wait-for-load toast; anything else shows a no-card toast. Other devices
     * pass.
     */
    private boolean checkSDCard() {
        if (Define.isIDR(mDevTypes[0])) {
            int status = mIDRModel[0].getLastStorageStatus();
            switch (status) {
                case 1:
                    return true;
                case -2:
                case 2:
                    Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
                    return false;
                default:
                    Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
                    return false;
            }
        }

        return true;
    }

    /**
     * Toggle-button dispatch. It returns true after changing audio, stream, split or g-sensor
     * state, and false where the click was refused or only opened something.
     */
    @Override
    public boolean onButtonClick(ButtonCheck v, boolean checked) {
        switch (v.getId()) {
            case com.xm.csee.R.id.monitor_tour:
                // The tour panel opens only while the selected player reports play state 0.
                // Otherwise a buffering toast is shown.
                if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(0) != 0) {
                    Toast.makeText(this, FunSDK.TS("waiting_buffering"), Toast.LENGTH_LONG).show();
                    return false;
                }
                toggleTourFragment();
                return false;
            case com.xm.csee.R.id.monitor_voice:
            case com.xm.csee.R.id.monitor_voice_scr:
                // In IDR double-direction mode the speaker is part of the talk session. Turning it
                // off while not talking closes the session; turning it on while not talking first
                // opens one without upload.
                if (Define.isIDR(mDevTypes[mSurface.getSelectedId()])
                        && Define.getTalkMode(this, GetCurDevId())) {
                    if (mMonitorPlayers[mSurface.getSelectedId()].isVoice()) {
                        mMonitorPlayers[mSurface.getSelectedId()].doubleDirectionSound(false);
                        if (!mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                            mMonitorPlayers[mSurface.getSelectedId()].stopTalkByDoubleDirection();
                        }
                    } else {
                        if (!mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                            mMonitorPlayers[mSurface.getSelectedId()].startTalkByDoubleDirection(false);
                        }
                        mMonitorPlayers[mSurface.getSelectedId()].doubleDirectionSound(true);
                    }
                } else {
                    // In the normal mode the speaker cannot be toggled during a talk. Otherwise it
                    // switches the player's sound, and turning it off also closes the talk audio.
                    if (mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                        Toast toast = Toast.makeText(getApplication(), FunSDK.TS("Not_Support_Operate"), Toast.LENGTH_SHORT);
                        toast.setMargin(0f, 0.15f);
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
                return true;
            case com.xm.csee.R.id.monitor_type:
            case com.xm.csee.R.id.monitor_type_scr:
                changeStream();
                return true;
            case com.xm.csee.R.id.monitor_split_scr:
                // Splitting needs more than one device id; a single directly linked device shows a
                // not-supported toast.
                if (mDevIds.length == 1) {
                    Toast.makeText(getApplication(), FunSDK.TS("Direct_Link_Not_Support"), Toast.LENGTH_SHORT).show();
                    return false;
                }
                splitWnd();
                mViewHideManager.hide();
                return true;
            case com.xm.csee.R.id.monitor_view:
                // The cloud entry is shown or hidden when the asynchronous ability answer arrives.
                // The popup opens without waiting for it.
                SysAbilityManager.getInstance().isSupport(GetCurDevId(), "xmc.service.support", true, new SysAbilityManager.OnSysAbilityResultLisener<Boolean>() {
                    @Override
                    public void onSupportResult(Boolean isSupport) {
                        mFragmentSportsFilChoicePopup.setPopupCloudVisiable(isSupport);
                    }
                });
                mFragmentSportsFilChoicePopup.onShowPopup();
                return false;
            case com.xm.csee.R.id.monitor_scr:
            case com.xm.csee.R.id.monitor_scr_scr:
                // Only requests the orientation. onConfigurationChanged then enters or leaves full
                // screen.
                MonitorActivity.this
                        .setRequestedOrientation(!isFullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            case com.xm.csee.R.id.monitor_gsensor_scr:
                if (mMonitorPlayers[mSurface.getSelectedId()].isGSensorOpened()) {
                    mMonitorPlayers[mSurface.getSelectedId()].closeGSensor();
                } else {
                    mMonitorPlayers[mSurface.getSelectedId()].openGSensor();
                }
                return true;
            case com.xm.csee.R.id.monitor_snapshot:
            case com.xm.csee.R.id.monitor_snapshot_scr:
                // The loading dialog stays up until onMediaSave reports the capture result.
                LoadingDialog.getInstance(this).show();
                mMonitorPlayers[mSurface.getSelectedId()].capture(0, MyApplication.PATH_PHOTO);
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Adds the tour fragment by tag on first use, then shows or hides the same instance on later
     * calls. The tour button value follows its visibility.
     */
    public void toggleTourFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(com.xm.csee.R.anim.quick_left_in, com.xm.csee.R.anim.quick_left_out);
        if (tourFragment == null) {
            tourFragment = TourFragment.newInstance();
        }
        if (fm.findFragmentByTag(TourFragment.class.getName()) == null) {
            ft
                    .add(com.xm.csee.R.id.fragment_container, tourFragment, TourFragment.class.getName())
                    .commit();
            mMonitorTour.setBtnValue(1);
        } else {
            if (tourFragment.isHidden()) {
                ft.show(tourFragment).commit();
                mMonitorTour.setBtnValue(1);
            } else {
                ft.hide(tourFragment).commit();
                mMonitorTour.setBtnValue(0);
            }
        }
    }

    /**
     * The tour row is shown only for device type 7 whose SystemFunction reports SupportPTZTour. In
     * every other case the row and any open tour panel are hidden.
     */
    private void checkSupportPtzTour(int deviceType, SystemFunctionBean sysTemFun) {
        if (deviceType == 7 && sysTemFun != null && sysTemFun.OtherFunction != null
                && sysTemFun.OtherFunction.SupportPTZTour) {
            mMonitorTourLl.setVisibility(View.VISIBLE);
        } else {
            mMonitorTourLl.setVisibility(View.GONE);
            hideTourFragment();
        }
    }

    /**
     * Hides the tour panel if one exists and is visible, and turns the tour button off.
     */
    public void hideTourFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(com.xm.csee.R.anim.quick_left_in, com.xm.csee.R.anim.quick_left_out);

        if (tourFragment != null && !tourFragment.isHidden()) {
            ft.hide(tourFragment).commit();
            mMonitorTour.setBtnValue(0);
        }
    }

    /**
     * Flips the selected player between stream 1 and stream 0 by stopping it and starting it
     * again. Then it records every player's current stream, true for stream 0. For example, a
     * player on stream 1 restarts on 0 and its device maps to true, so later startPlayers calls
     * keep that stream.
     */
    private void changeStream() {
        if (mMonitorPlayers[mSurface.getSelectedId()].getStreamType(0) == 1) {
            mMonitorPlayers[mSurface.getSelectedId()].stop(false);
            mMonitorPlayers[mSurface.getSelectedId()].start(0);
        } else {
            mMonitorPlayers[mSurface.getSelectedId()].stop(false);
            mMonitorPlayers[mSurface.getSelectedId()].start(1);
        }
        if (mRecordStreamType == null) {
            mRecordStreamType = new HashMap<>();
        }
        // Every player is recorded, not just the one switched, so a rebuild restarts each on its
        // current stream.
        for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
            mRecordStreamType.put(monitorPlayer.getDevId(), monitorPlayer.getStreamType(0) == 0);
        }
    }

    /**
     * Releases the models before a window-count change: the selected one is cleared and the others
     * destroyed. Every slot is nulled for initPlayer to refill.
     */
    private void splitWndIDRHandle() {
        for (int i = 0; i < mIDRModel.length; i++) {
            IDRModel idrModel = mIDRModel[i];
            if (i != mSurface.getSelectedId()) {
                idrModel.onDestroy();
            } else {
                idrModel.clear();
            }
            mIDRModel[i] = null;
        }
    }

    /**
     * Switches between one and four windows by tearing everything down and building it again. It
     * removes the fish-eye switch view, releases the models, destroys the players, changes the
     * count, recreates both arrays, and starts all players.
     */
    private void splitWnd() {
        mWndLayout.removeView(mSwitchFishEyeView);
        splitWndIDRHandle();
        destroyPlayers();
        if (mWndCount == 1) {
            // The transfer tip is shown only on the first split ever; the preference is then set
            // to false.
            if (SPUtil.getInstance(this).getSettingParam("trans_tip", true)) {
                Toast toast = Toast.makeText(this, FunSDK.TS("trans_tip"), Toast.LENGTH_LONG);
                toast.setMargin(0f, 0.15f);
                toast.show();
                SPUtil.getInstance(this).setSettingParam("trans_tip", false);
            }
            mWndCount = MAX_WND_COUNT;
            mViewHideManager.setAutoHide(true);
            mViewHideManager.show();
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
        // Runs after the count changes, so the layout, initPlayer and initFishLayout all use the
        // new count.
        mSurface.setViewCount(mWndCount);
        initPlayer();
        for (MonitorPlayer player : mMonitorPlayers) {
            if (player.getVideo().GetView(0) instanceof VRSoftGLView) {
                if (mWndCount == 4) {
                    ((VRSoftGLView) player.getVideo().GetView(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) player.getVideo().GetView(0)).setDoubleTap(true);
                }
            }
        }
        initFishLayout();
        startPlayers(-1);
        if (!isFullScreen) {
            mBcSplit.setSelection(getPosition());
        }
        if (isFullScreen) {
            setFullScreen();
        }
    }

    /**
     * Orientation decides the layout: landscape enters full screen and portrait leaves it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            quitFullScreen();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hides the portrait title and extension panel, puts the full-screen bars under auto-hide,
     * copies button states, and makes the window fill the screen. Players are then resized for one
     * window or for the grid.
     */
    private void setFullScreen() {
        // The portrait surface size is saved only on the first entry, so repeated calls from
        // reInit or splitWnd keep the portrait values.
        if (!isFullScreen) {
            mSurfaceHeight = mSurface.getHeight();
            mSurfaceWidth = mSurface.getWidth();
        }
        isFullScreen = true;
        mExtendViewContain.setVisibility(View.GONE);
        mLightSwitch.setChecked(false);
        mLightSwitch.setVisibility(View.GONE);
        ((XTitleBar) findViewById(com.xm.csee.R.id.monitor_title)).setVisibility(View.GONE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        mSwitchFishEyeView.setLayoutParams(params);
        // The full-screen bars join the auto-hide group; quitFullScreen removes them.
        mViewHideManager.addView(mFullLayout);
        mViewHideManager.addView(mFullLayoutRight);
        mViewHideManager.addView(findViewById(com.xm.csee.R.id.monitor_title_scr));
        tipViewScr.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        mViewHideManager.show();
        // Full-screen buttons take the portrait buttons' values so both show the same state.
        mBcAudioScr.setBtnValue(mBcAudio.getBtnValue());
        mBcChangeStreamScr.setBtnValue(mBcChangeStream.getBtnValue());
        // -1 is MATCH_PARENT, so the window fills the screen.
        mWndLP.height = -1;
        mWndLP.width = -1;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mGSensorSwitch.setBtnValue(SPUtil.getInstance(this).getSettingParam("gsensor_switch", 0));
        // One window uses the portrait height as its width, for example 2200x1080. In the grid
        // each player gets half of each, for example 1100x540.
        if (mWndCount == 1) {
            mBcSplitScr.setBtnValue(0);
            mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenHeight, mScreenWidth);

        } else {
            mBcSplitScr.setBtnValue(1);
            for (int i = 0; i < MAX_WND_COUNT; i++) {
                mMonitorPlayers[i].changeVideoSize(mScreenHeight / 2, mScreenWidth / 2);
            }
        }

        // When the stored g-sensor switch is 1, every player's g-sensor is opened; quitFullScreen
        // closes them.
        if (SPUtil.getInstance(getApplicationContext()).getSettingParam("gsensor_switch", 0) == 1) {
            for (MonitorPlayer player : mMonitorPlayers) {
                player.openGSensor();
            }
        }
    }

    /**
     * Undoes setFullScreen: the portrait title comes back, the full-screen bars leave auto-hide,
     * button states are copied back, the window is square again and the full-screen window flags
     * are cleared. Players are resized for the stored scale position.
     */
    private void quitFullScreen() {
        isFullScreen = false;
        ((XTitleBar) findViewById(com.xm.csee.R.id.monitor_title)).setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
        mSwitchFishEyeView.setLayoutParams(params);
        mViewHideManager.hide();
        mViewHideManager.removeView(mFullLayout);
        mViewHideManager.removeView(mFullLayoutRight);
        mViewHideManager.removeView((XTitleBar)findViewById(com.xm.csee.R.id.monitor_title_scr));
        tipViewScr.setVisibility(View.GONE);
        tipView.setVisibility(View.GONE);
        mBcChangeStream.setBtnValue(mBcChangeStreamScr.getBtnValue());
        mBcAudio.setBtnValue(mBcAudioScr.getBtnValue());
        // In single-window mode the light switch comes back when the selected device has the LED
        // or white-light flag stored.
        if (mWndCount == 1 && (SPUtil.getInstance(getApplication())
                .getSettingParam(mDevIds[mSurface.getSelectedId()] + "_LedAbility", 0) == 1 ||
                SPUtil.getInstance(getApplication())
                        .getSettingParam(mDevIds[mSurface.getSelectedId()] + "_WhiteLight", 0) == 1)) {
            mLightSwitch.setVisibility(View.VISIBLE);
        }
        // Restores the square portrait window, for example 1080x1080.
        mWndLP.height = (int) ((float) mScreenWidth / 1.0f);
        mWndLP.width = mScreenWidth;
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // FLAG_FULLSCREEN is cleared by editing the window attributes; FLAG_LAYOUT_NO_LIMITS is
        // cleared as well.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        if (mWndCount == 1) {
            // Position 0 gives a square picture. Otherwise the player's scale is applied inside
            // the surface size saved on entry.
            if (getPosition() == 0) {
                mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenWidth, mScreenWidth);
            } else{
                mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(mMonitorPlayers[mSurface.getSelectedId()].getScale(), 1, mSurfaceWidth, mSurfaceHeight);
            }
        } else {
            mBcSplitScr.setBtnValue(1);
            if (getPosition() == 0) {
                for (int i = 0; i < MAX_WND_COUNT; i++) {
                    mMonitorPlayers[i].changeVideoSize(mScreenWidth / 2, mScreenWidth / 2);
                }
            } else {
                for (int i = 0; i < MAX_WND_COUNT; i++) {
                    // In the grid the saved size is used only when it is non-zero, that is, when
                    // full screen was entered before.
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
     * Toggles recording on the selected player. Stopping needs a ring count of at least 4; a
     * successful stop keeps the path for sharing and sets flag to 2. Starting turns on both ring
     * animations only if startRecord succeeds.
     */
    private void montage() {
        if (mMonitorPlayers[mSurface.getSelectedId()].isRecord(0)) {
            // With a count below 4 the recording continues and a minimum-time toast is shown.
            if (mBcMontage.getCutTimes() >= 4) {
                mSharePath = mMonitorPlayers[mSurface.getSelectedId()].stopRecord(0);
                if (mSharePath != null) {
                    if (mSharePath.endsWith(".mp4")) {
                        showOperateMsg("montage_notice");
                    }
                    mBcMontage.onStop();
                    mBcMontageScr.onStop();
                    this.flag = 2;
                }
            } else {
                Toast.makeText(getBaseContext(), FunSDK.TS("Minimum_recording_time"), Toast.LENGTH_SHORT).show();
            }
        } else if (mMonitorPlayers[mSurface.getSelectedId()].startRecord(0, MyApplication.PATH_VIDEO)) {
            mBcMontage.onStart();
            mBcMontageScr.onStart();
        }
    }

    /**
     * Shows the translated message and hides it 5000 ms later.
     */
    private void showOperateMsg(String msg) {
        mNoticeMessage.setText(FunSDK.TS(msg));
        TextView textView = mNoticeMessage;
        if (mNoticeMessage.getVisibility() == View.GONE) {

        }
        textView.setVisibility(View.VISIBLE);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNoticeMessage.setVisibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * A single tap toggles the auto-hide controls and closes the fish-eye switch menu.
     */
    @Override
    public boolean onSingleTapConfirmed(View v, MotionEvent e) {
        if (mViewHideManager.isVisible()) {
            mViewHideManager.hide();
		} else {
		    mViewHideManager.show();
		}
        mSwitchFishEyeView.touchOutSideHidden();
        return false;
    }

    /**
     * Window layout callback. Leaving single view restarts every player except nHandle; entering
     * single view pauses every player except nHandle.
     */
    @Override
    public void onSingleWnd(int nHandle, boolean bSingle) {
        if (!bSingle) {
            mWndCount = MAX_WND_COUNT;
            mViewHideManager.setAutoHide(false);
            mViewHideManager.show();
            startPlayers(nHandle);
        } else {
            mViewHideManager.setAutoHide(true);
            mViewHideManager.show();
            pausePlayers(nHandle);
        }
    }

    /**
     * Runs after a double tap changes the grid. In single view it restores the selected device's
     * light controls, sizes its picture and rebinds the fish-eye switch view. In grid view it
     * hides the light controls and sizes each player to half the screen.
     */
    @Override
    public boolean onDoubleTap(View v, MotionEvent e) {
        // The layout has already changed, so isSingleWnd reports the new state.
        if (mSurface.isSingleWnd()) {
            mWndCount = DEFAULT_WND_COUNT;
            mBcSplitScr.setBtnValue(0);
            BaseView mView = mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView();
            if (mView != null) {
                // A white-light panel brings back the switch and intercom, a fish-eye bulb shows
                // the switch but hides intercom, and no panel hides the switch. Other panel types
                // leave the controls as they are.
                if (mView instanceof WhileLightView) {
                    mLightSwitch.setVisibility(View.VISIBLE);
                    mBcIntercom.setVisibility(View.VISIBLE);
                    mBcIntercomScr.setVisibility(View.VISIBLE);
                } else if (mView instanceof FishEyeBulbView) {
                    supportFishEyeLight();
                }
            } else
                notSupportLight();

            if (isFullScreen) {
                mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenHeight, mScreenWidth);
            } else {
                if (getPosition() == 0) {
                    mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenWidth, mScreenWidth);
                } else {
                    // Native scale keeps the full width and derives the height, for example 1080 /
                    // 1.778 is about 607.
                    mMonitorPlayers[mSurface.getSelectedId()].changeVideoSize(mScreenWidth, (int) ((float) mScreenWidth / mMonitorPlayers[mSurface.getSelectedId()].getScale()));
                }
            }
            // Rebinds the fish-eye switch view to the newly selected player and shows its VR menu.
            MulFishEyeModel(mMonitorPlayers[mSurface.getSelectedId()]
                    .getChannelId());

            DataCenter.Instance().strOptDevID = mDevIds[mSurface.getSelectedId()];
        } else {
            // In grid view the light controls and the full-screen second title icon are hidden,
            // because they belong to a single device.
            mWndCount = MAX_WND_COUNT;
            mBcSplitScr.setBtnValue(1);

            mLightSwitch.setVisibility(View.GONE);
            mLightSwitch.setChecked(false);
            mExtendViewContain.setVisibility(View.GONE);
            ((XTitleBar) findViewById(com.xm.csee.R.id.monitor_title_scr)).setSecondRightIvVisible(View.GONE);
            if (isFullScreen) {
                for (int i = 0; i < MAX_WND_COUNT; i++) {
                    mMonitorPlayers[i].changeVideoSize(mScreenHeight / 2, mScreenWidth / 2);
                }
            } else {
                for (int i = 0; i < MAX_WND_COUNT; i++) {
                    if (getPosition() == 0) {
                        mMonitorPlayers[i].changeVideoSize(mScreenWidth / 2, mScreenWidth / 2);
                    } else {
                        // Half width, with height scaled the same way, for example 1080 / (2 x
                        // 1.778) is about 303.
                        mMonitorPlayers[i].changeVideoSize(mScreenWidth / 2, (int) (mScreenWidth / (2.0f * mMonitorPlayers[i].getScale())));
                    }
                }
            }
            mSwitchFishEyeView.hidden180VR();
            mSwitchFishEyeView.hidden360VR();
        }
        return false;
    }

    @Override
    public void onLongPress(View v, MotionEvent e) {

    }

    private void notSupportLight() {
        mLightSwitch.setVisibility(View.GONE);
        mLightSwitch.setChecked(false);
        mBcIntercom.setVisibility(View.VISIBLE);
        mBcIntercomScr.setVisibility(View.VISIBLE);
    }

    private void supportFishEyeLight() {
        mLightSwitch.setVisibility(View.VISIBLE);
        mBcIntercom.setVisibility(View.INVISIBLE);
        mBcIntercomScr.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs when a window is selected. It closes that player's talk, updates the stream icons and
     * button, mutes every player, and makes the device the operated one. If the device is playing,
     * it applies the cached SystemFunction or requests it. If not, videoBufferEnd requests it once
     * the stream plays.
     */
    @Override
    public boolean onSelectedWnd(int id, boolean bSelected) {
        if (bSelected) {
            System.out.println("zyy---------------id:   " + id);
            // Ends any talk on the newly selected player, so talk state does not carry into a new
            // selection.
            mMonitorPlayers[id].destroyTalk();
            SetStreamTypes(mMonitorPlayers[id].getDevId(), 0);
            // Stream 1 maps to button value 0, matching startPlayers.
            if (mMonitorPlayers[id].getStreamType(0) == 1) {
                mBcChangeStream.setBtnValue(0);
                mBcChangeStreamScr.setBtnValue(0);
            } else {
                mBcChangeStream.setBtnValue(1);
                mBcChangeStreamScr.setBtnValue(1);
            }
            if (mMonitorPlayers[id].isRecord(0)) {
            } else {
                mBcMontage.onStop();
                mBcMontageScr.onStop();
            }
            // Selecting a window turns off sound on every player and sets the audio buttons to 0.
            for (MonitorPlayer player : mMonitorPlayers) {
                player.closeVoiceBySound();
            }
            mBcAudio.setBtnValue(0);
            mBcAudioScr.setBtnValue(0);


            // An empty device id stops the method after the UI reset, so the operated device is
            // left unchanged.
            if (isDevSnEmpty(id)) {
                return false;
            }
            DataCenter.Instance().strOptDevID = mDevIds[id];
            DataCenter.Instance().mDevType = mDevTypes[id];

            // The SystemFunction checks run only while the player is in play state 0; the cache is
            // tried first.
            if (mMonitorPlayers[id].getPlayState(0) == 0) {
                SystemFunctionBean sysTemFun = sysTemFunMaps.get(mDevIds[id]);
                if (sysTemFun != null) {
                    checkSupportPtzTour(mDevTypes[id], sysTemFun);
                    checkSupportDoorlock(mDevIds[id], sysTemFun);
                } else {
                    getSystemFunction(mDevIds[id]);
                }
            }
        }
        return false;
    }

    /**
     * Play-state callback for the selected player. When the state is not 0, stopRecord ends any
     * recording, and the ring animation is kept only if a path came back and isRecord is still
     * true. When the state is 0 in single-window mode, it picks the fish-eye menu or reapplies the
     * spinner's scale.
     */
    @Override
    public void onState(int iType, int iChannel, int iParam) {
        if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(iChannel) != 0) {
            if ((mMonitorPlayers[mSurface.getSelectedId()].stopRecord(0) != null)
                    && (mMonitorPlayers[mSurface.getSelectedId()].isRecord(0))) {
            } else {
                mBcMontage.onStop();
                mBcMontageScr.onStop();
            }
        }
        if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(iChannel) == 0
                && mWndCount == 1) {
            // A 360 fish-eye stream shows its VR menu unless a type is already chosen, and forces
            // the spinner to square scale.
            if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW360(iChannel)) {
                if (!mSwitchFishEyeView.hasSetFishEyeType()) {
                    mSwitchFishEyeView.show360VR();
                }
                mBcSplit.setSelection(0, true);
            } else if (mMonitorPlayers[mSurface.getSelectedId()]
                    .isFishSW180(iChannel)) {
                if (!mSwitchFishEyeView.hasSetFishEyeType()) {
                    mSwitchFishEyeView.show180VR();
                }
            } else {
                if (SPUtil.getInstance(this).getSettingParam("is_distortion_cm" + mDevIds[mSurface.getSelectedId()], false) || SPUtil.getInstance(this).getSettingParam("is_fish_hw" + mDevIds[mSurface.getSelectedId()], false)) {
                    if (mBcSplit.getSelectedItemPosition() == 1) {
                        changeViewScale4();
                    } else if (mBcSplit.getSelectedItemPosition() == 0) {
                        changeViewScale1();
                    }
                } else {
                    if (mBcSplit.getSelectedItemPosition() == 1) {
                        changeViewScale4();
                    } else if (mBcSplit.getSelectedItemPosition() == 0) {
                        changeViewScale1();
                    }
                }
            }
        }
    }

    /**
     * Re-adds the fish-eye switch view for the selected player. If the view is bound to another
     * player a new one is built; otherwise the same view goes back in. It then shows the 180 or
     * 360 menu when the stream is playing.
     */
    public void MulFishEyeModel(int chn) {
        mWndLayout.removeView(mSwitchFishEyeView);
        // The view was just removed above, so only one of these branches adds it back.
        if (!mSwitchFishEyeView.getPlayer().equals(mMonitorPlayers[mSurface.getSelectedId()])) {
            initFishLayout();
        } else {
            mWndLayout.addView(mSwitchFishEyeView);
        }
        if (mMonitorPlayers[mSurface.getSelectedId()].getPlayState(chn) == 0) {
            if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW180(chn)) {
                mSwitchFishEyeView.show180VR();
            } else if (mMonitorPlayers[mSurface.getSelectedId()].isFishSW360(chn)) {
                mSwitchFishEyeView.show360VR();
            }
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM);
            mSwitchFishEyeView.setLayoutParams(params);
        }
    }

    /**
     * Called from an extension panel to open the time picker. isAdded prevents showing the dialog
     * twice.
     */
    @Override
    public void updateTime(int hour, int min, boolean isOpen) {
        if (!mNumberPickDialog.isAdded()) {
            mNumberPickDialog.show(getSupportFragmentManager(), "mNumberPickDialog");
            mNumberPickDialog.updateTime(hour, min, isOpen);
        }
    }

    /**
     * Passes the picked time to the selected player's extension panel, then closes the picker.
     */
    @Override
    public void setTime(int hour, int min, boolean isOpen) {
        mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setTime(hour, min, isOpen);
        mNumberPickDialog.dismiss();
    }

    /**
     * Handles the split spinner only after a touch or on its first selection; SpinnerIsTouched is
     * then reset. Position 0 applies square scale and 1 native scale, each saved as video_scale
     * for the first device. Position 2 splits into four windows.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        if (SpinnerIsTouched) {
            if (parent.getId() == com.xm.csee.R.id.monitor_split) {
                // The first selection is replaced by getDefaultPosition. The spinner is moved
                // there, and SpinnerIsTouched is still true while this call runs.
                if (isFirstSelect) {
                    pos = getDefaultPosition();
                    isFirstSelect = false;
                    mBcSplit.setSelection(pos, true);
                }
                // Positions 0 and 1 save the choice under the first device id, which is where
                // getPosition reads it.
                switch (pos) {
                    case 0:
                        changeViewScale1();
                        SPUtil.getInstance(MonitorActivity.this).setSettingParam("video_scale" + mDevIds[0], true);
                        break;
                    case 1:
                        changeViewScale4();
                        SPUtil.getInstance(MonitorActivity.this).setSettingParam("video_scale" + mDevIds[0], false);
                        break;
                    case 2:
                        if (mDevIds.length == 1) {
                            Toast.makeText(getApplication(), FunSDK.TS("Direct_Link_Not_Support"), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            splitWnd();
                        }
                        break;
                }
            }
            SpinnerIsTouched = false;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A touch-down on the spinner allows the next selection through. During a talk the touch is
     * consumed and a toast shown, so the dropdown does not open.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                switch (view.getId()) {
                    case com.xm.csee.R.id.monitor_split:
                        SpinnerIsTouched = true;
                        if (mMonitorPlayers[mSurface.getSelectedId()].isTalking()) {
                            Toast.makeText(getApplication(), FunSDK.TS("Is_Talking_Not_Support_Other_Operate"), Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        break;
                    default:
                        break;
                }
        }
        return false;
    }

    /**
     * Square scale in portrait only, applied to the selected player or to all four. In full screen
     * nothing changes.
     */
    private void changeViewScale1() {
        if (!isFullScreen) {
            if (mWndCount == 1) {
                mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(1f);
            } else {
                for (int i = 0; i < MAX_WND_COUNT; i++) {
                    mMonitorPlayers[i].changeSurfaceViewRatio(1f);
                }
            }
        }
    }

    /**
     * Native scale in portrait only. In the grid each player is fitted to a quarter of the
     * surface's current size.
     */
    private void changeViewScale4() {
        if (!isFullScreen) {
            if (mWndCount == 1) {
                mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(mMonitorPlayers[mSurface.getSelectedId()].getScale());
            } else {
                for (int i = 0; i < MAX_WND_COUNT; i++) {
                    mMonitorPlayers[i].changeSurfaceViewRatio(mMonitorPlayers[i].getScale(), 4, mSurface.getWidth(), mSurface.getHeight());
                }
            }
        }
    }

    /**
     * The default is square (0) for a device with the 360 fish-eye flag or device type 5.
     * Otherwise the stored video_scale of the selected device decides, and a missing value gives
     * native (1).
     */
    private int getDefaultPosition() {
        boolean bool;
        if (SPUtil.getInstance(this).getSettingParam("is_fish_sw_360" + mDevIds[mSurface.getSelectedId()], false)
                || mDevTypes[mSurface.getSelectedId()] == 5) {
            bool = true;
        } else {
            bool = SPUtil.getInstance(this).getSettingParam("video_scale" + mDevIds[mSurface.getSelectedId()], false);
        }
        return bool ? 0 : 1;
    }

    /**
     * Returns the scale position saved for the first device: 0 square, 1 native when nothing is
     * saved.
     */
    private int getPosition() {
        boolean bool = SPUtil.getInstance(MonitorActivity.this)
                .getSettingParam("video_scale" + mDevIds[0], false);
        return bool ? 0 : 1;
    }

    /**
     * In landscape, back only rotates to portrait. Otherwise it leaves, starting MainActivity
     * first when opened from SwitchNetWorkActivity.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if ("SwitchNetWorkActivity".equals(fromActivity)) {
                DataCenter.Instance().setLoginSType(1);
                startActivity(new Intent(MonitorActivity.this, MainActivity.class));
            }
            finish();
        }
    }

    /**
     * Runs when a stream finishes buffering; ex.sender is that player's handle. For the matching
     * player it detects lights, shows the mobile-data tip, queries LED ability, applies the scale,
     * requests SystemInfo and Wi-Fi signal, and syncs the sound. At the end it requests
     * SystemFunction for the selected device.
     */
    @Override
    public void videoBufferEnd(MsgContent ex) {
        // The double-tap setting is refreshed on every player, not only on the one that buffered.
        for (MonitorPlayer player : mMonitorPlayers) {
            if (player.getVideo().GetView(0) instanceof VRSoftGLView) {
                if (mWndCount == 4) {
                    ((VRSoftGLView) player.getVideo().GetView(0)).setDoubleTap(false);
                } else {
                    ((VRSoftGLView) player.getVideo().GetView(0)).setDoubleTap(true);
                }
            }
            if (ex.sender == player.getlPlayHandle()) {
                // White-light flag 0 means unknown, so the ability is read. A supported device is
                // stored as 1 and checked for its subtype in this order: double bulb, box camera,
                // music light, else plain white light. An unsupported device keeps 0 and is
                // checked again on the next buffer end.
                if (SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "_WhiteLight", 0) == 0) {
                    int supportWhiteLight = FunSDK.GetDevAbility(player.getDevId(), "OtherFunction/SupportCameraWhiteLight");
                    if (supportWhiteLight > 0) {
                        Log.d(TAG, "支持基础白光灯");
                        SPUtil.getInstance(getApplication()).setSettingParam(player.getDevId() + "_WhiteLight", 1);
                        // Each supported subtype is stored under its own key, so playAll can
                        // rebuild the same panel next time without asking the device.
                        int supportLightBulb = FunSDK.GetDevAbility(player.getDevId(), "OtherFunction/SupportDoubleLightBulb");
                        if (supportLightBulb > 0) {
                            Log.d(TAG, "支持双光      " + player.getDevId());
                            SPUtil.getInstance(getApplication()).setSettingParam(player.getDevId() + "_support_double_light", 1);
                            player.setExtendFunctionView(new DoubleLight(this, player.getDevId()));
                        } else
                        if (FunSDK.GetDevAbility(player.getDevId(), "OtherFunction/SupportDoubleLightBoxCamera") > 0) {
                            Log.d(TAG, "支持双光枪机   " + player.getDevId());
                            SPUtil.getInstance(getApplication()).setSettingParam(player.getDevId() + "SupportDoubleLightBoxCamera", 1);
                            player.setExtendFunctionView(new DoubleLightBoxCameraView(this, player.getDevId()));
                        } else if (FunSDK.GetDevAbility(player.getDevId(), "OtherFunction/SupportMusicLightBulb") > 0) {
                            Log.d(TAG, "支持音乐灯     " + player.getDevId());
                            SPUtil.getInstance(getApplication()).setSettingParam(player.getDevId() + "support_music_light", 1);
                            player.setExtendFunctionView(new MusicLightView(this, player.getDevId()));
                        } else {
                            Log.d(TAG, "支持白光灯     " + player.getDevId());
                            player.setExtendFunctionView(new WhileLightView(this, player.getDevId()));
                        }
                        if (mWndCount == 1) {
                            mLightSwitch.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // With the flag already stored, a panel is built from the stored subtype flags
                    // only if the player has none.
                    if (player.getExtendFunctionView() == null) {
                        if (SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "SupportDoubleLightBoxCamera", 0) == 1) {
                            player.setExtendFunctionView(new DoubleLightBoxCameraView(this, player.getDevId()));
                        } else
                        if (SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "_support_double_light", 0) == 1) {
                            player.setExtendFunctionView(new DoubleLight(this, player.getDevId()));
                        } else if (SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "support_music_light", 0) == 1) {
                            player.setExtendFunctionView(new MusicLightView(this, player.getDevId()));
                        } else {
                            player.setExtendFunctionView(new WhileLightView(this, player.getDevId()));
                        }
                    }
                    if (mWndCount == 1) {
                        mLightSwitch.setVisibility(View.VISIBLE);
                    }
                }

                if (mWndCount == 1) {
                    mSwitchFishEyeView.setFishShow(player.getDevId());
                    // On mobile data, a tip not yet acknowledged for the device is shown for
                    // 10*1000 = 10000 ms, and only while the main stream (button value 1) is
                    // selected. It appears in the bar for the current mode.
                    if (currentNetWorkType == ConnectivityManager.TYPE_MOBILE) {
                        if (!TipManager.getInstance().getTipRecord(player.getDevId())) {
                            if (isFullScreen) {
                                // In full screen the landscape tip is used; in portrait the
                                // portrait tip. The other one is hidden.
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
                    } else {
                        tipView.setVisibility(View.GONE);
                        tipViewScr.setVisibility(View.GONE);
                    }
                }

                // An LED flag of 0 sends command 1360 with the play handle as seq, answered as
                // 5131 FishEyePlatform. A flag of 1 attaches the bulb panel directly; -1 does
                // neither.
                if (SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "_LedAbility", 0) == 0) {
                    FunSDK.DevCmdGeneral(GetId(), player.getDevId(), 1360, "FishEyePlatform", 1024, 5000,
                            HandleConfigData.getSendData("FishEyePlatform", "0x01", null).getBytes(), 0, player.getlPlayHandle());
                } else if (SPUtil.getInstance(getApplication()).getSettingParam(player.getDevId() + "_LedAbility", 0) == 1) {
                    Log.d(TAG, "支持鱼眼灯泡");
                    initControlLight(player);
                }
                // Reapplies the spinner's scale to this player so the new stream shows with the
                // right shape.
                if (mBcSplit.getSelectedItemPosition() == 1) {
                    if (mWndCount == 1) {
                        if (!isFullScreen) {
                            player.changeSurfaceViewRatio(player.getScale());
                        }
                    } else {
                        player.changeSurfaceViewRatio(player.getScale(), 4, mSurface.getWidth(), mSurface.getHeight());
                    }
                } else if (mBcSplit.getSelectedItemPosition() == 0) {
                    changeViewScale1();
                }
                // The SystemInfo request carries the play handle as seq so the 5128 reply can be
                // matched to this player.
                FunSDK.DevGetConfigByJson(GetId(), player.getDevId(), "SystemInfo", 1024,
                        -1, 5000, player.getlPlayHandle());
                // The Wi-Fi signal is requested only when the device reports the
                // WifiRouteSignalLevel ability. The reply is 5131 WifiRouteInfo.
                if (FunSDK.GetDevAbility(player.getDevId(), "NetServerFunction/WifiRouteSignalLevel") > 0) {
                    FunSDK.DevCmdGeneral(GetId(), player.getDevId(), 1020, "WifiRouteInfo", -1,
                            5000, null, 0, player.getlPlayHandle());
                }
                if (mMonitorPlayers[mSurface.getSelectedId()].equals(player)) {
                    if (mBcAudio.getBtnValue() == 0) {
                        player.closeVoiceBySound();
                    } else {
                        player.openVoiceBySound();
                    }
                }

                // IDR devices switch to doorbell wall mode with mount 1.
                if (Define.isIDR(DataCenter.Instance().getDeviceType(player.getDevId()))) {
                    player.setDoorBellWallMode(true);
                    player.setMount(1);
                }
            }
        }
        // Runs once per buffer end, for whichever window is selected.
        getSystemFunction(mDevIds[mSurface.getSelectedId()]);
    }

    /**
     * Flashes one PTZ arrow: 0 down, 1 right, 2 up, 3 left. It does this only in single-window
     * mode, for a device that DeviceTypeUtil reports as turn-round; other values are ignored.
     */
    @Override
    public void showDirectionArrow(int direction) {
        if (mWndCount == 1 && DeviceTypeUtil.IsTurnRoundDevice(DataCenter.Instance().strOptDevID, DataCenter.Instance().getSystemInfoBeanMap())) {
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
                default:
                    break;
            }
        }
    }

    /**
     * Passes the direction to the arrow view only in single-window mode.
     */
    @Override
    public void showDirectionArrow(ArrowView.Direction direction) {
        if (mWndCount == 1 && mArrowView != null) {
            mArrowView.setDirection(direction);
        }
    }

    /**
     * Builds a fade from full to half opacity over 1000 ms. No repeat count is set, so it runs
     * once. The listener shows the view at the start and hides it at the end, so each arrow shows
     * only for the length of the animation.
     */
    public Animation getAnimation(View view) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.5f);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return alphaAnimation;
    }

    /**
     * Handles EventBus messages with id 2 on the main thread. When a fish-eye frame is cached for
     * the device, it copies the device name from the device list onto the matching players'
     * channel labels.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (null != event && event.getMessageId() == 2) {
            SDK_FishEyeFrame fishLensParam = FishEyeParamsCache.getInstance().getFishFrame(event.devId);
            if (null != fishLensParam) {
                String devname = "";
                List<SDBDeviceInfo> list = DataCenter.Instance().GetDevList();
                // A device is matched by MAC and the first match supplies the name. With no match
                // the name stays empty and no label is changed.
                for (SDBDeviceInfo mDeviceInfo : list) {
                    if (G.ToString(mDeviceInfo.st_0_Devmac).equals(event.devId)) {
                        devname = G.ToString(mDeviceInfo.st_1_Devname);
                        break;
                    }
                }
                for (MonitorPlayer player : mMonitorPlayers) {
                    // Only players whose attribute devId equals the event's device get the new
                    // name.
                    if (((MonitorPlayerAttribute) player.getVideo().GetObject(0)).devId.equals(event.devId) && devname != null && !devname.isEmpty()) {
                        ((MonitorPlayerAttribute) player.getVideo().GetObject(0)).devName = devname;
                        player.getVideo().setChnName(0, devname);
                    }
                }
            }
        }
    }

    /**
     * Shows the network rate when the rate display is enabled. The play-info string must split
     * into exactly two parts on ';', and the text after '=' in the second part is read as a byte
     * count. For example "a;r=2048" gives FormetFileSize(2048) plus "/S".
     */
    @Override
    public void OnPlayInfo(Message msg, MsgContent ex) {

        if (mBeShowRate) {
            for (MonitorPlayer player : mMonitorPlayers) {
                if (ex.sender == player.getlPlayHandle()) {
                    // Any other number of parts is ignored. With several matching players the last
                    // one written stays on screen.
                    String[] strs = ex.str.split(";");
                    if (strs.length == 2) {
                        String strRate = strs[1].substring(strs[1].indexOf("=") + 1, strs[1].length());
                        mShowRate.setText(FileUtils.FormetFileSize(Long.parseLong(strRate)) + "/S");
                    }
                }
            }
        }
    }

    /**
     * Opens or closes the selected player's extension panel with the light switch. The isPressed
     * check ignores setChecked calls from code, such as the ones in splitWnd and setFullScreen.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only real presses on the switch reach the panel logic.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case com.xm.csee.R.id.light_switch:
                    if (isChecked) {
                        mExtendViewContain.setVisibility(View.VISIBLE);
                        // Old children are removed before the selected player's panel is drawn
                        // into the container.
                        if (mExtendViewContain.getChildCount() > 0) {
                            mExtendViewContain.removeAllViews();
                        }
                        if (mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView() != null) {
                            mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setStateChangeListener(this);
                            mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().setTimeSettingListener(this);
                            mMonitorPlayers[mSurface.getSelectedId()].getExtendFunctionView().showView(mExtendViewContain, null);

                            Animation a = AnimationUtils.loadAnimation(this, com.xm.csee.R.anim.popshow_anim);
                            mExtendViewContain.setAnimation(a);
                        } else {
                            Log.d(TAG, "当前设备没有拓展功能");
                        }
                    } else {
                        mExtendViewContain.setVisibility(View.GONE);

                        Animation a = AnimationUtils.loadAnimation(this, com.xm.csee.R.anim.pophidden_anim);
                        mExtendViewContain.setAnimation(a);
                    }
                    break;
            }
        }
    }

    /**
     * Panel callback that shows the shared loading dialog.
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
     * Per-frame resize hook. Native scale resizes only a single window in portrait; square scale
     * reapplies ratio 1.
     */
    @Override
    public void onFrameCallBack(int frameType) {
        if (mBcSplit.getSelectedItemPosition() == 1) {
            if (mWndCount == 1 && !isFullScreen) {
                mMonitorPlayers[mSurface.getSelectedId()].changeSurfaceViewRatio(mMonitorPlayers[mSurface.getSelectedId()].getScale());
            }
        } else if (mBcSplit.getSelectedItemPosition() == 0) {
            changeViewScale1();
        }
    }


    /**
     * Snapshot save result. A non-negative code with a non-empty path shows the notice and sets
     * flag to 1 so a tap shares a picture. The loading dialog from the snapshot click is closed in
     * every case.
     */
    @Override
    public void onMediaSave(int arg1, String arg2, int handle) {
        LoadingDialog.getInstance(this).dismiss();
        mSharePath = arg2;
        if (StringUtils.isNotEmpty(mSharePath) && arg1 >= 0) {
            showOperateMsg("snapshot_notice");
            this.flag = 1;
        }
    }

    /**
     * Watches connectivity changes. When a network connects, it wakes the IDR device again or
     * restarts the players; when there is no network, it shows a toast.
     */
    class NetworkChangeBroadcastReceiver extends BroadcastReceiver {
        /**
         * The first delivery, which arrives on registration, only records the network type.
         */
        private boolean isInit = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the network tasks still pending on the shared mHandler, tagged with this
            // receiver. A burst of connectivity changes therefore collapses into one run.
            mHandler.removeCallbacksAndMessages(this);
            // Runs at the current uptime and is tagged with this receiver, so
            // removeCallbacksAndMessages(this) can cancel it.
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (null != connectivityManager) {
                        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                        if (null != activeNetInfo) {
                            currentNetWorkType = activeNetInfo.getType();
                            if (isInit) {
                                isInit = false;
                                return;
                            }
                            // A connected network restarts playback. When it is not connected, or
                            // there is no active network, a toast is shown.
                            if (activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
                                // For an IDR first device it stops the first player and logs out
                                // that device. It wakes the device again through mRestartCallBack
                                // only while the model is resumed.
                                if (Define.isIDR(mDevTypes[0])) {
                                    mMonitorPlayers[0].stop();
                                    FunSDK.DevLogout(-1, mDevIds[0], 0);
                                    if (mIDRModel[0].isResumed()) {
                                        boolean isSuccess = mIDRModel[0].onRestart(mRestartCallBack);
                                        if (isSuccess) {
                                            MonitorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                            mIDRModel[0].showWait(MonitorActivity.this);
                                        }
                                    }
                                } else {
                                    for (MonitorPlayer monitorPlayer : mMonitorPlayers) {
                                        monitorPlayer.stop();
                                        monitorPlayer.start();
                                    }
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), FunSDK.TS("network_not_connected"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, this, SystemClock.uptimeMillis());
        }
    }

    @Override
    protected void permissionResult(boolean isSuccess, Permission permission) {

    }

    /**
     * Hidden by reInit and shown by the battery listener once a charge state other than 3 arrives.
     */
    private BatteryView mBatteryView;
    private NetworkChangeBroadcastReceiver mNetworkChangeBroadcastReceiver;

    @Override
    protected void permissionGranted(Permission p) {

    }

    @Override
    protected void permissionForbidden(Permission p) {

    }

    /**
     * Surface update callback. It reuses the frame resize path with -1 as the frame type.
     */
    @Override
    public void updateCallBack() {
        onFrameCallBack(-1);
    }

    /**
     * Watches the system auto-rotate setting. playAll registers it and onDestroy unregisters it.
     */
    class RotationObserver extends ContentObserver {
        ContentResolver mResolver = getContentResolver();

        public RotationObserver(Handler handler) {
            super(handler);
        }

        /**
         * Posts to the main handler. Auto-rotate on follows the sensor; auto-rotate off returns to
         * portrait and leaves full screen.
         */
        @Override
        public void onChange(boolean selfChange) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getSystemSettingAccelerometer() == 1) {
                        MonitorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        MonitorActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        isFullScreen = false;
                        quitFullScreen();
                    }
                }
            });
        }

        /**
         * Listens only to ACCELEROMETER_ROTATION; false skips changes to descendant URIs.
         */
        public void startObserver() {
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
        }

        public void stopObserver() {
            mResolver.unregisterContentObserver(this);
        }
    }

    /**
     * Returns the system auto-rotate value, 1 when on and 0 when off. A missing setting is logged
     * and treated as 0.
     */
    private int getSystemSettingAccelerometer() {
        int value = 0;
        try {
            value = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Shows or removes the door-lock panel for deviceId. Devices whose SystemFunction lacks
     * SupportDoorLock lose the panel.
     */
    private void checkSupportDoorlock(String deviceId, SystemFunctionBean mSystemFunctionBean) {
        if (mSystemFunctionBean == null || mSystemFunctionBean.OtherFunction == null || !mSystemFunctionBean.OtherFunction.SupportDoorLock) {
            toggleDoorLockBottomView(deviceId, false);
        } else {
            // A device of this type is treated as its own lock: a record with its own id as the
            // only lock id is cached and shown without a request.
            if (mDevTypes[mSurface.getSelectedId()] == 286326823) {
                DoorLockAdded doorLockAdded = new DoorLockAdded();
                doorLockAdded.ADD = true;
                doorLockAdded.DoorLockID = new ArrayList<>();
                doorLockAdded.DoorLockID.add(deviceId);
                doorLockAddedMaps.put(deviceId, doorLockAdded);
                toggleDoorLockBottomView(deviceId, true);
            } else {
                if (doorLockAddedMaps.get(deviceId) != null) {
                    if (doorLockAddedMaps.get(deviceId).ADD) {
                        toggleDoorLockBottomView(deviceId, true);
                    } else {
                        toggleDoorLockBottomView(deviceId, false);
                    }
                } else {
                    // With nothing cached, it shows the loading dialog and requests
                    // Consumer.IsDoorLockAdded. The 5128 reply closes the dialog and calls
                    // toggleDoorLockBottomView.
                    getLoadingDlg().show();
                    FunSDK.DevGetConfigByJson(GetId(), deviceId, "Consumer.IsDoorLockAdded", 8 * 1024, -1, 5000, 0);
                }
            }
        }
    }

    /**
     * Uses one lazily created door-lock fragment in the shared fragment container. A true add
     * replaces the container's contents; false removes the fragment only if it is attached.
     */
    private void toggleDoorLockBottomView(String SN, boolean add) {
        FragmentManager fm = getSupportFragmentManager();
        if (doorLockFragment == null) {
            doorLockFragment = DoorLockFragment.newInstance(false);
        }
        if (add) {
            // replace removes whatever the container holds, the tour panel included.
            // commitAllowingStateLoss does not throw if the state was already saved.
            fm.beginTransaction()
                    .setCustomAnimations(com.xm.csee.R.anim.quick_left_in, com.xm.csee.R.anim.quick_left_out)
                    .replace(com.xm.csee.R.id.fragment_container, doorLockFragment, DoorLockFragment.class.getName())
                    .commitAllowingStateLoss();
            // Requires a cached record for SN with at least one lock id. The fragment is given the
            // first one.
            doorLockFragment.update(SN, doorLockAddedMaps.get(SN).DoorLockID.get(0));
        } else if (!add && fm.findFragmentByTag(DoorLockFragment.class.getName()) != null) {
            fm.beginTransaction()
                    .setCustomAnimations(com.xm.csee.R.anim.quick_left_in, com.xm.csee.R.anim.quick_left_out)
                    .remove(doorLockFragment)
                    .commit();
        }
    }

    /**
     * Receives SD-card and battery reports for the first device. SD status -2 hides the text, 2
     * shows loading, -1 or 0 show no card, and 1 requests the storage size.
     */
    private DevBatteryManager.OnBatteryLevelListener mOnBatteryLevelListener
            = new DevBatteryManager.OnBatteryLevelListener() {

        // Keeps the low-battery toast to once per listener instance.
        private boolean mLowPowPrompted = false;

        @Override
        public void onBatteryLevel(int sdCardStatue, int chargeState, int level) {
            if (sdCardStatue == -2) {
                mTxtSD.setVisibility(View.GONE);
            } else if (sdCardStatue == 2) {
                mTxtSD.setText(FunSDK.TS("Loading"));
            } else if (sdCardStatue == -1 || sdCardStatue == 0) {
                mTxtSD.setVisibility(View.VISIBLE);
                mTxtSD.setText(FunSDK.TS("no_sd"));
            } else if (sdCardStatue == 1) {
                mIDRModel[0].requestStorageSize(mStorageSizeCallBack);
            }
            // 3 means the device reports no battery
            if (chargeState != 3) {
                if (mBatteryView.getVisibility() != View.VISIBLE)
                    mBatteryView.setVisibility(View.VISIBLE);
                mBatteryView.setCharging(chargeState == 1);
                mBatteryView.setLevel(level);

                // The low-battery toast needs all of these: not charging, level 0 to 2, not shown
                // before, and low-battery push enabled for the device.
                if (chargeState != 1 &&
                        (level >= 0 && level <= 2) && !mLowPowPrompted && Define.getLowBatteryPush(MonitorActivity.this, GetCurDevId())) {
                    mLowPowPrompted = true;
                    Toast.makeText(MonitorActivity.this, FunSDK.TS("Door_Bell_Low_Electric"), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Shows the SD storage size from the storage list once the request succeeds. Failures leave
     * the text as it was.
     */
    private CallBack<List<StorageInfo>> mStorageSizeCallBack = new CallBack<List<StorageInfo>>() {

        @Override
        public void onSuccess(List<StorageInfo> lists) {
            mTxtSD.setText(SDStorage.getSize(lists));
            mTxtSD.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFail(int errCode) {
        }

        @Override
        public void onError(Message msg, MsgContent ex) {

        }
    };
}
