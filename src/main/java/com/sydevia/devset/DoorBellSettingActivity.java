/*
 * Settings screen for a battery doorbell that must be woken before it can be configured.
 * MyOnCreate starts the wake-up through IDRModel. Once the device is awake, mCreateCallBack
 * requests the Alarm.PIR config. FunSDK replies come back to OnFunSDKResult, which switches on
 * msg.what: it fills the body-trigger switch, chains the WX alarm status query, and confirms push
 * link or unlink results. mAlarmFirObject holds the PIR JSON between reading it and writing it
 * back. mBatteryStorageResult comes from the intent or EventBus and is read by checkSDCard.
 * Lifecycle calls are forwarded to IDRModel, and onDestroy may queue the device for sleep.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.ui.base.APP;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.BatteryStorageResult;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.model.IDRModel;
import com.xm.device.idr.model.LowPowerPrompt;
import com.sydevia.MainActivity;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.entity.AuthorizesEntity;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.service.AlarmPushService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class DoorBellSettingActivity extends BaseActivity implements PwdErrorManager.OnRepeatSendMsgListener {
    private static final String TAG = "dbs------";
    private XTitleBar mTitle;
    private ListSelectItem  mListBasic;
    private ListSelectItem  mListPsd;
    private ListSelectItem  mListGeneral;
    private ListSelectItem  mListStorage;
    private ListSelectItem  mDeveloperSetting;
    private CheckBox mCbWeChatAlarm;
    private IDRModel mIDRModel;
    /**
     * Storage state for checkSDCard; set from the "storage" intent extra or by
     * receiverStorageBttery, and while null checkSDCard falls back to
     * mIDRModel.getLastStorageStatus().
     */
    private BatteryStorageResult mBatteryStorageResult;
    /**
     * Wake-up result handler passed to IDRModel.onCreate and reused by the passError retry;
     * onSuccess does not dismiss the loading dialog, which stays up until the Alarm.PIR reply
     * (5128) arrives.
     */
    private CallBack<Boolean> mCreateCallBack = new CallBack<Boolean>() {
        @Override
        public void onError(Message msg, MsgContent ex) {
            getLoadingDlg().dismiss();
            // -11301: wrong device password
            if (msg.arg1 == -11301) {
                passError(msg);
            } else {
                Toast.makeText(getApplicationContext(), "唤醒门铃失败，请重新唤醒门铃...", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFail(int status) {
            getLoadingDlg().dismiss();
        }


        @Override
        public void onSuccess(Boolean obj) {
            // Battery prompts are registered only when the wake-up reports true and the screen was
            // opened with idrStartPlay set to 1.
            if (obj && getIntent().getIntExtra("idrStartPlay",0)==1){
                mIDRModel.receiveBatteryInfo(new LowPowerPrompt(DoorBellSettingActivity.this, mIDRModel.getSN()));
            }
            // The reply comes back as message 5128 in OnFunSDKResult, which stores it in
            // mAlarmFirObject.
            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Alarm.PIR", 1024, 0, 5000, 0);
        }

    };

    /**
     * Whole Alarm.PIR config; the member named by its "Name" field holds the Enable flag; null
     * until a 5128 reply parses, and the body trigger click refuses to save while null.
     */
    private JSONObject mAlarmFirObject;


    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_doorbell_setting);
        initView();
        initData();
        // Subscriber for BatteryStorageResult events (receiverStorageBttery); unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        // Device type is fixed at 21 here, whereas IDRBaseActivity reads it from DataCenter.
        mIDRModel = new IDRModel(this, 21, GetCurDevId());
        mIDRModel.onCreate(mCreateCallBack);
    }

    /**
     * Shows the password error dialog; when the user resubmits, the wake-up is retried with the
     * same callback and the "Searching" dialog appears only if the model accepted the request.
     */
    private void passError(Message msg) {
        XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(GetCurDevId()),
                msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
                    @Override
                    public void onSendMsg(int msgId) {
                        boolean isSuccess = mIDRModel.onCreate(mCreateCallBack);
                        if (isSuccess) {
                            getLoadingDlg().show(FunSDK.TS("Searching"));
                        }
                    }
                });
    }

    /**
     * Every row uses this activity as its click listener, so taps arrive in OnClicked(id) by view
     * id.
     */
    private void initView() {
        mTitle = (XTitleBar) findViewById(R.id.dev_set_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mListBasic = (ListSelectItem) findViewById(R.id.basic_set);
        mListPsd = (ListSelectItem) findViewById(R.id.psd_manage);
        mListStorage = (ListSelectItem) findViewById(R.id.storage_manage);
        mListGeneral = (ListSelectItem) findViewById(R.id.general);
        mDeveloperSetting = (ListSelectItem) findViewById(R.id.developer_setting);

        mCbWeChatAlarm = (CheckBox) findViewById(R.id.cbWeChatAlarm);
        mCbWeChatAlarm.setOnClickListener(this);

        findViewById(R.id.body_trigger_switch).setOnClickListener(this);
        findViewById(R.id.Open_alarm_switch).setOnClickListener(this);
        mListBasic.setOnClickListener(this);
        mListPsd.setOnClickListener(this);
        mListStorage.setOnClickListener(this);
        mListGeneral.setOnClickListener(this);
        mDeveloperSetting.setOnClickListener(this);
    }

    private void initData() {
        // Integer.MIN_VALUE marks the extra as absent; any other value, 0 or negative included,
        // builds a BatteryStorageResult.
        int storage = getIntent().getIntExtra("storage", Integer.MIN_VALUE);
        if (storage != Integer.MIN_VALUE) {
            mBatteryStorageResult = new BatteryStorageResult(storage);
        }
        // Dismissed by the Alarm.PIR reply or by a wake-up error or failure.
        LoadingDialog.getInstance(this).show();

        //消息推送
        boolean open = SPUtil.getInstance(this).getSettingParam("device_push_" + GetCurDevId(),true);
        Log.d(TAG, "open  : "+open);
        ((CheckBox) findViewById(R.id.Open_alarm_switch)).setChecked(open);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Wakes the device again on return to this screen; the loading dialog is shown only when
        // the model returns true, and onSuccess or onError dismisses it.
        boolean isSuccess = mIDRModel.onRestart(new CallBack() {
            @Override
            public void onError(Message msg, MsgContent ex) {
                getLoadingDlg().dismiss();
                if (msg.arg1 == -11301) {
                    passError(msg);
                } else {
                    Toast.makeText(getApplicationContext(), "唤醒门铃失败，请重新唤醒门铃...", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(int status) {
                // Only status 3 is acted on: the user is sent to MainActivity and this screen
                // closes; other statuses are ignored.
                if (status == 3) {
                    Toast.makeText(DoorBellSettingActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                    openActivity(MainActivity.class);
                    finish();
                }
            }

            @Override
            public void onSuccess(Object obj) {
                getLoadingDlg().dismiss();
                if (getIntent().getIntExtra("idrStartPlay",0)==1){
                    mIDRModel.reReceiveBatteryInfo(new LowPowerPrompt(DoorBellSettingActivity.this, mIDRModel.getSN()));
                }
            }
        });
        if (isSuccess) {
            getLoadingDlg().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIDRModel.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIDRModel.onStop();
    }

    /**
     * Runs the sleep handoff only when opened with idrStartPlay 1; mIDRModel.clear() runs in every
     * case.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (getIntent().getIntExtra("idrStartPlay",0)==1){
            Define.exitPlayDevices(GetCurDevId());
            IDRModel.addToSleepQueue(this,GetCurDevId());
            int state = mIDRModel.getWeakUpState();
            // A wake-up state of 10000 is posted as 10003; any other value is posted unchanged.
            if (state  == 10000){
                state = 10003;
            }
            EventBus.getDefault().post(new IDRStateResult(GetCurDevId(),state));
        }
        mIDRModel.clear();
    }


    /**
     * Each case is keyed by the clicked view id; ids not listed do nothing.
     */
    @Override
    public void OnClicked(int id) {
        Intent it;
        switch (id) {
            case R.id.body_trigger_switch:
                if (mAlarmFirObject!=null){
                    // The checkbox has already flipped when the click arrives, so its state
                    // becomes Enable inside the member named by "Name", and the whole object is
                    // sent back; the result comes as 5129.
                    mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).put("Enable",((CheckBox) findViewById(R.id.body_trigger_switch)).isChecked());
                    LoadingDialog.getInstance(this).show();
                    FunSDK.DevSetConfigByJson(GetId(),GetCurDevId(),"Alarm.PIR",mAlarmFirObject.toJSONString(),-1,5000,0);
                }else {
                    Toast.makeText(this,FunSDK.TS("Data_exception"),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.basic_set:
                it = new Intent(this, IDRBasicSettingActivity.class);
                startActivity(it);
                break;
            case R.id.psd_manage:
                it = new Intent(this, DevPsdManageActivity.class);
                startActivity(it);
                break;
            case R.id.storage_manage:
                // The storage screen opens only when the card status is 1; otherwise checkSDCard
                // has already shown a toast.
                if (checkSDCard()) {
                    it = new Intent(this, DevStorageSettingActivity.class);
                    startActivity(it);
                }
                break;
            case R.id.Open_alarm_switch:
                LoadingDialog.getInstance(this).show();
                // The switch already shows its new state; checked links the device for push with
                // its stored name, unchecked unlinks it, and the replies are 6000 and 6001.
                boolean isOpen = ((CheckBox) findViewById(R.id.Open_alarm_switch)).isChecked();
                if (isOpen) {
                    MpsClient.LinkDevEx(GetId(), GetCurDevId(), "",
                            "",
                            G.ToString(DataCenter.Instance().GetDBDeviceInfo(GetCurDevId()).st_1_Devname),
                            "", 0);
                }else{
                    MpsClient.UnlinkDev(GetId(), GetCurDevId(), 0);
                }

                break;
            case R.id.cbWeChatAlarm:
                setWeChatAlarm();
                break;
            case R.id.developer_setting:
                it = new Intent(this, DeveloperActivity.class);
                startActivity(it);
                break;
            case R.id.general:
                it = new Intent(this, DevAboutSettingActivity.class);
                startActivity(it);
                break;
        }
    }

    //微信报警
    private void openWeChatAlarm() {
        APP.ShowWait();
        FunSDK.SysOpenWXAlarmListen(GetId(), GetCurDevId(), 0);
    }

    /**
     * Unchecking sends the close request directly (result 5065); checking first reverts the box to
     * unchecked and waits for 5064, skipping the prompt when WECHAT_ALARM_NO_AGAIN is stored true.
     */
    private void setWeChatAlarm() {
        if (!mCbWeChatAlarm.isChecked()) {
            APP.ShowWait();
            FunSDK.SysCloseWXAlarmListen(GetId(), GetCurDevId(), 0);
        } else {
            mCbWeChatAlarm.setChecked(false);
            Boolean isNotAlarm = SPUtil.getInstance(this).getSettingParam("WECHAT_ALARM_NO_AGAIN", false);
            if (isNotAlarm) {
                openWeChatAlarm();
            } else {
                XMPromptDlg.onShow(this, FunSDK.TS("concerned_wechat_prompt"), FunSDK.TS("i_know"),
                        R.color.prompt_cancel, 0, FunSDK.TS("not_again"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog's "not again" state is read when the button is
                                // pressed, and it is saved only when ticked.
                                if (XMPromptDlg.mNotAgainIsChecked) {
                                    SPUtil.getInstance(DoorBellSettingActivity.this).setSettingParam("WECHAT_ALARM_NO_AGAIN", true);
                                }
                                openWeChatAlarm();
                            }
                        });
            }
        }
    }


    /**
     * Replaces any earlier storage state, including one built from the intent extra.
     */
    @Subscribe
    public void receiverStorageBttery(BatteryStorageResult batteryStorageResult) {
        this.mBatteryStorageResult = batteryStorageResult;
    }

    /**
     * Maps the status to an action: 1 returns true; 2 or -2 shows the wait-for-card toast;
     * anything else, for example 0, shows No_SDcard; every non-1 value returns false.
     */
    private boolean checkSDCard() {
        int status;
        if (mBatteryStorageResult != null) {
            status = mBatteryStorageResult.getStorageStatus();
        } else {
            status = mIDRModel.getLastStorageStatus();
        }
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

    /**
     * Login type 1 fetches user info (5049) and checks the alarm state only if the account is
     * bound; type 5 checks it directly (5066); other types send no query.
     */
    private void getWXAlarm() {
        switch (DataCenter.Instance().getLoginSType(this)) {
            case 1://服务器登录
                LoadingDialog.getInstance(this).show();
                String localName = SPUtil.getInstance(this)
                        .getSettingParam("user_username", "");
                String localPwd = SPUtil.getInstance(this)
                        .getSettingParam("user_password", "");
                FunSDK.SysGetUerInfo(GetId(), localName, localPwd, 0);
                break;

            case 5:
                //微信报警状态获取
                LoadingDialog.getInstance(this).show();
                FunSDK.SysWXAlarmStateCheck(GetId(), GetCurDevId(), 0);
                break;

            default:
                break;
        }
    }


    /**
     * Dispatches on msg.what; a negative arg1 means the request failed; always returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5049: {//获取用户信息
                if (msg.arg1 < 0) {
                    APP.DismissWait();
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false, this);
                } else {
                    // The "data" field of the reply is parsed as UserInfoEntity; a null entity or
                    // missing authorizes ends with the loading dialog dismissed.
                    String str = JSON.parseObject(ex.str).getString("data");
                    Object obj = JSONObject.parseObject(str, UserInfoEntity.class);
                    if (obj == null) {
                        LoadingDialog.getInstance(this).dismiss();
                        break;
                    }
                    UserInfoEntity userInfoEntity = (UserInfoEntity) obj;
                    AuthorizesEntity authorizesEntity = userInfoEntity.getAuthorizesEntity();
                    if (userInfoEntity.getAuthorizesEntity() == null) {
                        LoadingDialog.getInstance(this).dismiss();
                        break;
                    }
                    // Only a bound account goes on to query the WX alarm state.
                    if (authorizesEntity.isWxBind()) {
                        //微信报警状态获取
                        LoadingDialog.getInstance(this).show();
                        FunSDK.SysWXAlarmStateCheck(GetId(), GetCurDevId(), 0);
                    } else {
                        LoadingDialog.getInstance(this).dismiss();
                    }
                }
                break;
            }
            case 5064: {//微信报警打开
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false, null);
                } else {
                    mCbWeChatAlarm.setChecked(true);
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 5065: {//微信报警关闭
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    // The click had already unchecked the box, so a failed close puts it back to
                    // checked.
                    mCbWeChatAlarm.setChecked(true);
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false, null);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 5066: {
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    // Error -604600 still shows the row, left unchecked; any other error hides the
                    // row; success shows it checked.
                    if (msg.arg1 == -604600) {
                        mCbWeChatAlarm.setChecked(false);
                        findViewById(R.id.relaWeChatAlarm).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.relaWeChatAlarm).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.relaWeChatAlarm).setVisibility(View.VISIBLE);
                    mCbWeChatAlarm.setChecked(true);
                }
                break;
            }
            case 5128: {//获取
                if (msg.arg1 < 0) {
                    LoadingDialog.getInstance(this).dismiss();
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, this);
                    break;
                }
                // Only replies for Alarm.PIR are handled; their JSON text is in pData.
                if ("Alarm.PIR".equals(ex.str)) {
                    LoadingDialog.getInstance(this).dismiss();
                    mAlarmFirObject = JSON.parseObject(G.ToString(ex.pData));
                    if (mAlarmFirObject != null) {
                        // PIRCheckTime is dropped before storing, so it is absent from the object
                        // later written back by the body trigger switch.
                        mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).remove("PIRCheckTime");
                    }
                    // The WX alarm query runs after the PIR reply whether or not the config
                    // parsed.
                    getWXAlarm();
                    if (mAlarmFirObject!=null){
                        ((CheckBox) findViewById(R.id.body_trigger_switch)).setChecked(mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).getBooleanValue("Enable"));
                    }else {
                       // With no parsable config, the body-trigger row is hidden.
                       findViewById(R.id.relativeLayoutBody).setVisibility(View.GONE);
                    }
                }
                break;
            }
            case 5129: {//设置
                if (msg.arg1 < 0) {
                    LoadingDialog.getInstance(this).dismiss();
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, this);
                    break;
                }
                if ("Alarm.PIR".equals(ex.str)) {
                    LoadingDialog.getInstance(this).dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Link result: error -221202 calls closeGooglePush instead of showing an error, any
            // failure unchecks the switch, and success stores true for this device.
            case 6000:
                LoadingDialog.getInstance(DoorBellSettingActivity.this).dismiss();
                if (msg.arg1 < 0){
                    if (msg.arg1==-221202){
                        AlarmPushService.closeGooglePush(this);
                    }else {
                        ErrorManager.Instance().ShowError(msg.what,msg.arg1,ex.str,true,DoorBellSettingActivity.this);
                    }
                    ((CheckBox) findViewById(R.id.Open_alarm_switch)).setChecked(false);
                }else{
                    Toast.makeText(this,FunSDK.TS("Save_Success"),Toast.LENGTH_SHORT).show();
                    SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), true);
                }
                break;
            // Unlink result: failure re-checks the switch, and success stores false for this
            // device.
            case 6001:
                LoadingDialog.getInstance(DoorBellSettingActivity.this).dismiss();
                if (msg.arg1 < 0) {
                    ((CheckBox) findViewById(R.id.Open_alarm_switch)).setChecked(true);
                    ErrorManager.Instance().ShowError(msg.what,msg.arg1,ex.str,true,DoorBellSettingActivity.this);
                }else{
                    Toast.makeText(this,FunSDK.TS("Save_Success"),Toast.LENGTH_SHORT).show();
                    SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), false);
                }
                break;
        }
        return 0;
    }

    /**
     * Runs initData again, which reshows the loading dialog and reloads the push switch from
     * storage.
     */
    @Override
    public void onSendMsg(int msgId) {
        initData();
    }
}
