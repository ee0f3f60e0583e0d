/*
 * Shows a device's settings menu: it wakes the device through IDRModel, then asks BaseRepository
 * for SystemFunction and shows or hides menu rows according to what the device reports. Startup
 * runs MyOnCreate, then initData wakes the device and mCreateCallBack fetches the config. A
 * successful config sets up the cloud storage status, battery prompts and a master-account query,
 * whose reply is handled in OnFunSDKResult. The lifecycle methods forward to the same IDRModel,
 * and onRestart wakes the device again. When the screen is launched with idrStartPlay 1, it also
 * drives low-power prompts and, on destroy, queues the device for sleep and posts its wake state
 * over EventBus.
 */
package com.sydevia.devset.IDR;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.SystemFunctionBean;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.ui.base.APP;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.BatteryStorageResult;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.model.IDRModel;
import com.xm.device.idr.model.LowPowerPrompt;
import com.sydevia.MainActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.devset.DevAboutSettingActivity;
import com.sydevia.devset.DevStorageSettingActivity;
import com.sydevia.devset.IDR.BasicSet.BasicSetActivity;
import com.sydevia.devset.IDR.HumanDetection.HumanDetectionActivity;
import com.sydevia.devset.IDR.advanced.AdvancedActivity;
import com.sydevia.devset.IDR.intervalManager.IntervalManagerActivity;
import com.sydevia.devset.IDR.keyManager.KeyManagerActivity;
import com.sydevia.devset.IDR.nodisturb.NoDisturbActivity;
import com.sydevia.devset.IDR.notice.NoticeActivity;
import com.sydevia.devset.IDR.reservation.CallListActivity;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.manager.SysAbilityManager;
import com.sydevia.utils.CheckNetWork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IDRMainSetActivity extends BaseActivity {

    private ListSelectItem lsiBasic;
    private ListSelectItem lsiStorage;
    private ListSelectItem lsiAdvanced;
    private ListSelectItem lsiAlarm;
    private ListSelectItem lsiCall;
    /**
     * Retry hook given to ErrorManager when the config request fails: it shows the loading dialog
     * again and repeats getConfig.
     */
    private PwdErrorManager.OnRepeatSendMsgListener onRepeatSendMsgListener = new PwdErrorManager.OnRepeatSendMsgListener() {
        @Override
        public void onSendMsg(int nSeq) {
            getLoadingDlg().show();
            getConfig();
        }
    };
    private ListSelectItem lsiPassword;
    private ListSelectItem lsiAbout;
    private List<ListSelectItem> lsis;
    private BatteryStorageResult mBatteryStorageResult;
    private ListSelectItem lsiNoDisturb;
    /**
     * Tapping a row's right-side image runs the row's own click, so it behaves like tapping the
     * row itself.
     */
    private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {
        public void onClick(ListSelectItem item, View view) {
            item.performClick();
        }
    };
    /**
     * Result of the first wake-up in initData, and of a retry from passError; success moves on to
     * getConfig.
     */
    private CallBack<Boolean> mCreateCallBack = new CallBack<Boolean>() {

        @Override
        public void onSuccess(Boolean aBoolean) {
            // The loading dialog is closed here only for login types 2 and 3; otherwise it stays
            // up through getConfig until a later result or failure dismisses it.
            if (DataCenter.Instance().getLoginSType(IDRMainSetActivity.this) == 2 ||
                    3 == DataCenter.Instance().getLoginSType(IDRMainSetActivity.this)) {
                getLoadingDlg().dismiss();
            }
            getConfig();
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            getLoadingDlg().dismiss();
            // An arg1 of -11301 is handled as a password problem: the password dialog lets the
            // user retry the wake-up, while any other error just shows a wake-failure toast.
            if (msg.arg1 == -11301) {
                passError(msg);
            } else {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFail(int i) {
            getLoadingDlg().dismiss();
        }
    };
    /**
     * Result of the repeated wake-up in onRestart; unlike mCreateCallBack, it does not reload the
     * config.
     */
    private CallBack<Boolean> mRestartCallBack = new CallBack<Boolean>() {

        @Override
        public void onSuccess(Boolean aBoolean) {
            getLoadingDlg().dismiss();
            // Battery prompts are only set up when the screen was opened with idrStartPlay 1.
            if (getIntent().getIntExtra("idrStartPlay", 0) == 1)
                mIDRModel.reReceiveBatteryInfo(new LowPowerPrompt(IDRMainSetActivity.this, mIDRModel.getSN()));
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            getLoadingDlg().dismiss();
            if (msg.arg1 == -11301) {
                passError(msg);
            } else {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFail(int i) {
            getLoadingDlg().dismiss();
            // Only a fail code of 3 leaves the screen: it shows the sleep message, opens
            // MainActivity and finishes, while other codes just close the loading dialog.
            if (i == 3) {
                Toast.makeText(IDRMainSetActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                openActivity(MainActivity.class);
                finish();
            }
        }
    };

    /**
     * Entry point: storage is an optional starting storage status for checkSDCard, and
     * idrStartPlay 1 turns on battery prompts and the sleep hand-off in onDestroy.
     */
    public static void actionStart(Context context, int storage, int idrStartPlay) {
        Intent intent = new Intent(context, IDRMainSetActivity.class);
        intent.putExtra("storage", storage);
        intent.putExtra("idrStartPlay", idrStartPlay);
        context.startActivity(intent);
    }

    @Override
    public void MyOnCreate(Bundle bundle) {
        setContentView(R.layout.idrset_main_act);
        // Registered before any request so that receiverStorageBttery catches storage updates;
        // onDestroy unregisters it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        this.initView();
        this.initData();
    }

    private void initData() {
        getLoadingDlg().show(FunSDK.TS("Waking_up"));
        // The model must exist before any later lifecycle callback, since onRestart, onResume,
        // onStop and onDestroy all use it without a null check.
        mIDRModel = new IDRModel(this, 21, GetCurDevId());
        mIDRModel.onCreate(mCreateCallBack);
        // Integer.MIN_VALUE marks a missing extra; mBatteryStorageResult then stays null until an
        // EventBus update arrives, and checkSDCard falls back to the model's last status.
        int storage = getIntent().getIntExtra("storage", Integer.MIN_VALUE);
        if (storage != Integer.MIN_VALUE)
            mBatteryStorageResult = new BatteryStorageResult(storage);

    }

    private IDRModel mIDRModel;
    private ListSelectItem mListCloudStorage;
    private ListSelectItem lsiCallReservation;
    private ListSelectItem lsiMotionDetection;
    private ListSelectItem lsiKeyMananger;
    private ListSelectItem lsiIntervalManager;
    private ListSelectItem lsiHumanDetection;
    private ListSelectItem lsiSensoryInteraction;

    private void initView() {
        XTitleBar title = findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        // Every row in lsis gets the activity as its click listener and the shared right-image
        // listener, so a new row must be added here to respond.
        lsis = new ArrayList<>();
        lsis.add(lsiBasic = findViewById(R.id.basic_set));
        lsis.add(lsiPassword = findViewById(R.id.pwd_set));
        lsis.add(lsiAdvanced = findViewById(R.id.advanced_set));
        lsis.add(lsiStorage = findViewById(R.id.storage_set));
        lsis.add(lsiAlarm = findViewById(R.id.alarm_set));
        lsis.add(lsiCall = findViewById(R.id.call_set));
        lsis.add(lsiHumanDetection = findViewById(R.id.human_detection_set));
        lsis.add(lsiMotionDetection = findViewById(R.id.motion_detection_set));
        lsis.add(lsiSensoryInteraction = findViewById(R.id.sensory_interaction_set));

        lsis.add(lsiNoDisturb = findViewById(R.id.no_disturb));
        lsis.add(lsiAbout = findViewById(R.id.about_set));

        lsis.add(mListCloudStorage = findViewById(R.id.storage_cloud));

        lsis.add(lsiIntervalManager = findViewById(R.id.interval_manager));
        lsis.add(lsiCallReservation = findViewById(R.id.notice_call_reservation));
        lsis.add(lsiKeyMananger = findViewById(R.id.key_mananger));


        for (int i = 0; i < lsis.size(); i++) {
            lsis.get(i).setOnClickListener(this);
            lsis.get(i).setOnRightClick(onRightImageClickListener);
        }

    }

    private void checkIsMasterAccount() {
        final boolean isMaster = ((FunSDK.SysDevIsMasterAccount(GetCurDevId()) == 1) ? true : false);
        boolean z;
        z = isMaster;
        // Only the master account can open the alarm row; its icon is switched through post, so
        // the change runs from the row's message queue.
        lsiAlarm.setEnabled(z);
        lsiAlarm.post(new Runnable() {
            @Override
            public void run() {
                lsiAlarm.getImageLeft().setBackgroundResource(isMaster ? R.drawable.devset_alarm : R.drawable.devset_alarm_off);
            }
        });
        // A non-master account loses push: the stored flag, true when unset, is turned off and the
        // device is unlinked through MpsClient. This happens once, since the flag then stays
        // false.
        if (!isMaster && SPUtil.getInstance(this).getSettingParam("device_push_" + GetCurDevId(), true)) {
            SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), false);
            MpsClient.UnlinkDev(GetId(), GetCurDevId(), 0);//解绑设备
        }
    }

    /**
     * Coming back to the screen wakes the device again and refreshes the master-account and
     * cloud-storage state; the loading dialog closes in mRestartCallBack or OnFunSDKResult.
     */
    protected void onRestart() {
        super.onRestart();
        getLoadingDlg().show();
        FunSDK.SysIsDevMasterAccountFromServer(GetId(), GetCurDevId(), 0);
        mIDRModel.onRestart(mRestartCallBack);
        initCloudStorage();
    }

    protected void onResume() {
        super.onResume();
        mIDRModel.onResume();
    }

    protected void onStop() {
        super.onStop();
        mIDRModel.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Only a screen opened with idrStartPlay 1 hands the device back: it leaves play, goes
        // into the sleep queue, and its wake state is posted for other listeners.
        if (getIntent().getIntExtra("idrStartPlay", 0) == 1) {
            Define.exitPlayDevices(GetCurDevId());
            mIDRModel.addToSleepQueue(this, GetCurDevId());
            int state = mIDRModel.getWeakUpState();
            // A wake state of 10000 is posted as 10003; all other states pass through unchanged.
            if (state == 10000)
                state = 10003;
            EventBus.getDefault().post(new IDRStateResult(GetCurDevId(), state));
        }
        mIDRModel.clear();
        // repository is created lazily in getConfig, so it is null if getConfig never ran.
        if (repository != null) {
            repository.onDestroy();
        }
    }

    public void OnClicked(int resID) {
        switch (resID) {
            default:

                break;

            case R.id.basic_set:
                startActivity(new Intent(this, BasicSetActivity.class));
                break;

            case R.id.storage_cloud:

                // A result of 0 from NetWorkUseful blocks opening the cloud page and shows a long
                // toast (a duration of 1 is LENGTH_LONG).
                if (CheckNetWork.NetWorkUseful(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), 1).show();
                    return;
                }

                startActivity(new Intent(this, CloudWebActivity.class));
                break;

            case R.id.advanced_set:
                startActivity(new Intent(this, AdvancedActivity.class));
                break;

            case R.id.pwd_set:
                startActivity(new Intent(this, PassAndPermAcrivity.class));

                break;

            case R.id.storage_set:
                //存储信息设置
                if (checkSDCard()) {
                    startActivity(new Intent(this, DevStorageSettingActivity.class));
                }
                break;

            case R.id.alarm_set:
                //来电通知
                startActivity(new Intent(this, NoticeActivity.class));
                break;
            // The call, motion detection and sensory interaction rows take clicks but open
            // nothing.
            case R.id.call_set:
                break;

            case R.id.motion_detection_set:
                break;
            case R.id.human_detection_set:
                startActivity(new Intent(this, HumanDetectionActivity.class));
                break;

            case R.id.interval_manager:
                startActivity(new Intent(this, IntervalManagerActivity.class));
                break;

            case R.id.notice_call_reservation:
                startActivity(new Intent(this, CallListActivity.class));
                break;

            case R.id.no_disturb:
                startActivity(new Intent(this, NoDisturbActivity.class));
                break;

            case R.id.about_set:
                //关于
                startActivity(new Intent(this, DevAboutSettingActivity.class));
                break;
            case R.id.sensory_interaction_set:

                break;

            case R.id.key_mananger:
                startActivity(new Intent(this, KeyManagerActivity.class));
                break;
        }

    }

    /**
     * EventBus delivers the latest storage status here, replacing any value that came from the
     * launch extra.
     */
    @Subscribe
    public void receiverStorageBttery(BatteryStorageResult batteryStorageResult) {
        mBatteryStorageResult = batteryStorageResult;
    }


    /**
     * Prefers the last EventBus or launch value and falls back to mIDRModel.getLastStorageStatus.
     * For example, a status of 2 or -2 shows the wait-for-card toast and returns false, 1 returns
     * true, and any other value reports that there is no card.
     */
    private boolean checkSDCard() {
        boolean result = false;
        int storageStatus = mBatteryStorageResult != null ?
                mBatteryStorageResult.getStorageStatus() : mIDRModel.getLastStorageStatus();
        switch (storageStatus) {
            case -2:
            case 2:
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("wait_SD_card_load"), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                result = true;
                break;
            default:
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("No_SDcard"), Toast.LENGTH_SHORT).show();
                break;
        }
        return result;
    }

    private BaseRepository repository;

    private SystemFunctionBean systemFunctionBean;

    private void getConfig() {
        // Created once and reused, so retries from onRepeatSendMsgListener replace the stored
        // SystemFunction callback instead of creating another repository.
        if (repository == null) {
            repository = new BaseRepository();
        }

        repository.getSystemFunction(GetCurDevId(), new IDRCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(@Nullable SystemFunctionBean systemFunctionBean) {

                // Stored even when null; the rows below keep their layout visibility when no bean
                // arrives.
                IDRMainSetActivity.this.systemFunctionBean = systemFunctionBean;

                if (systemFunctionBean != null) {
                    // 免打扰
                    lsiNoDisturb.setVisibility(systemFunctionBean
                            .OtherFunction.SupportNoDisturbing ? View.VISIBLE : View.GONE);
                    // 人体感应
                    lsiHumanDetection.setVisibility(systemFunctionBean
                            .OtherFunction.SupportPirAlarm ? View.VISIBLE : View.GONE);
                    // 间隔管理
                    lsiIntervalManager.setVisibility(systemFunctionBean
                            .OtherFunction.SupportIntervalWakeUp ? View.VISIBLE : View.GONE);
                    // 来电预约
                    lsiCallReservation.setVisibility(systemFunctionBean
                            .OtherFunction.SupportReserveWakeUp ? View.VISIBLE : View.GONE);

                    lsiKeyMananger.setVisibility(systemFunctionBean.OtherFunction.SupportKeySwitchManager ? View.VISIBLE : View.GONE);
                }


                // On first open, the cloud status, battery prompt and master-account query only
                // start after a successful config.
                initCloudStorage();

                if (getIntent().getIntExtra("idrStartPlay", 0) == 1)
                    mIDRModel.receiveBatteryInfo(new LowPowerPrompt(IDRMainSetActivity.this, mIDRModel.getSN()));
                FunSDK.SysIsDevMasterAccountFromServer(GetId(), GetCurDevId(), 0);
            }

            @Override
            public void onFailed(@Nullable Message message, @Nullable MsgContent msgContent, @Nullable String extra) {
                IDRMainSetActivity.this.getLoadingDlg().dismiss();
                // With an SDK message, the error goes to ErrorManager, which can retry through
                // onRepeatSendMsgListener. With only a tip (null config data or a parse failure in
                // BaseRepository), a long toast shows it.
                if (message != null && msgContent != null) {
                    ErrorManager.Instance().ShowError(message.what, message.arg1, msgContent.str, true, onRepeatSendMsgListener);
                } else if (!TextUtils.isEmpty(extra)) {
                    Toast.makeText(IDRMainSetActivity.this, extra, 1).show();
                }
            }
        });
    }


    private void initCloudStorage() {

        SysAbilityManager.getInstance().isSupports(GetCurDevId(), true,
                new SysAbilityManager.OnSysAbilityResultLisener<Map<String, Boolean>>() {
                    @Override
                    public void onSupportResult(Map<String, Boolean> isSupports) {
                        boolean support = false;
                        boolean enable = false;
                        boolean normal = false;
                        // Missing keys count as false, and containsKey keeps the code from
                        // unboxing a null Boolean.
                        if (isSupports.containsKey("xmc.service.support")) {
                            support = isSupports.get("xmc.service.support");
                        }
                        if (isSupports.containsKey("xmc.service.enable")) {
                            enable = isSupports.get("xmc.service.enable");
                        }
                        if (isSupports.containsKey("xmc.service.normal")) {
                            normal = isSupports.get("xmc.service.normal");
                        }
                        // Ranks the flags with normal first. For example, support true, enable
                        // true and normal false give 2, the orange out_of_date label; all three
                        // false give 0, which leaves the row's visibility as it was.
                        int type = normal ? 1 : (enable ? 2 : (support ? 3 : 0));
                        switch (type) {
                            case -1:
                            case 0:
                                // 系统功能没有开启云存储
                                break;
                            case 3:
                                // 支持云存储，但是没有开启服务
                                mListCloudStorage.setVisibility(View.VISIBLE);
                                mListCloudStorage.setRightText(FunSDK.TS("not_opened"));
                                mListCloudStorage.setRightTextColor(getResources().getColor(R.color.hint_color));
                                break;
                            case 2:
                                // 云存储服务已过期
                                mListCloudStorage.setVisibility(View.VISIBLE);
                                mListCloudStorage.setRightText(FunSDK.TS("out_of_date"));
                                mListCloudStorage.setRightTextColor(getResources().getColor(R.color.warning_orange));
                                break;
                            case 1:
                                // 已开启
                                mListCloudStorage.setVisibility(View.VISIBLE);
                                mListCloudStorage.setRightText(FunSDK.TS("in_normal_use"));
                                mListCloudStorage.setRightTextColor(getResources().getColor(R.color.healthy_green));
                                break;
                            default:
                                // 系统功能没有开启云存储
                                mListCloudStorage.setVisibility(View.GONE);
                                break;
                        }


                    }

                }, "xmc.service");

    }


    /**
     * On retry, the wake-up restarts through mIDRModel.onCreate with mCreateCallBack, and the
     * loading dialog comes back only if onCreate reports that it started.
     */
    private void passError(Message msg) {
        XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(this.GetCurDevId()), msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
            @Override
            public void onSendMsg(int nSeq) {
                boolean result = mIDRModel.onCreate(mCreateCallBack);
                if (result)
                    getLoadingDlg().show();
            }
        });
    }

    public int OnFunSDKResult(final Message msg, final MsgContent msgContent) {

        // Only 5072 is handled; it closes the loading dialog and re-applies the master-account
        // rules before checking for a deleted device.
        switch (msg.what) {
            case 5072:
                getLoadingDlg().dismiss();
                checkIsMasterAccount();
                // After the user confirms the prompt, a MessageEvent(3) is posted and the screen
                // closes.
                if (msg.arg1 == -604118) {//设备已经被删除了
                    XMPromptDlg.onShow(this, FunSDK.TS("Dev_Has_Been_Delete"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new MessageEvent(3));
                            finish();
                        }
                    });
                }
                break;
            default:

                break;
        }
        return 0;
    }
}
