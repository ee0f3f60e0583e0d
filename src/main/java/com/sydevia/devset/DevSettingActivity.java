/*
 * Shows the device settings menu, where each row opens one settings screen, and changes which rows
 * are visible from device replies. On create it registers with EventBus, binds the rows, requests
 * SystemInfo, and queries the cloud-service abilities. It also requests SystemFunction when the
 * locally known door-lock ability is negative. OnFunSDKResult stores SystemInfo into DataCenter
 * and, when SystemFunction reports door-lock support, calls checkDoorlock. That method and
 * DoorlockUpdate events swap the password row for the door-lock rows, whose enabled state follows
 * the master-account check. The network-settings row is shown only for the WifiModeSwitch ability,
 * and its screen opens only after the location permission is granted.
 */
package com.sydevia.devset;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.mobile.base.BasePermissionActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.data.eventbusbean.DoorlockUpdate;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.IDR.PassAndPermAcrivity;
import com.sydevia.devset.doorlock.DoorLockRepository;
import com.sydevia.devset.doorlock.contactspower.ContactsPowerActivity;
import com.sydevia.devset.doorlock.scenemode.SceneActivity;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.manager.SysAbilityManager;
import com.sydevia.utils.CheckNetWork;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备设置主界面
 */
public class DevSettingActivity extends BasePermissionActivity implements PwdErrorManager.OnRepeatSendMsgListener {
    private XTitleBar mTitle; // 标题栏
    private ListSelectItem mListBasic; // 基本设置
    private ListSelectItem mListPsd; // 密码管理
    private ListSelectItem mListStorage; // 存储管理
    private ListSelectItem mListAlarm; // 动检设置
    private ListSelectItem mListAdvanced; // 高级设置
    private ListSelectItem mListGeneral; // 关于设置
    private ListSelectItem mListNetWorkSetting;// 设备网络设置
    /**
     * Door-lock rows (password and permission, contact power, scene) and the cloud-storage row;
     * their visibility and enabled state are changed later by checkDoorlock, updateDoorlock,
     * checkIsMasterAccount and initCloudStorage.
     */
    private ListSelectItem mListPsdAndPer, mListDLPower, mListDLScene, mListCloudStorage;

    /**
     * Parsed SystemInfo reply, kept after it has been handed to DataCenter.
     */
    private SystemInfoBean mSystemInfo;
    /**
     * Parsed SystemFunction reply; only its OtherFunction.SupportDoorLock flag is read.
     */
    private SystemFunctionBean mSystemFunction;
    /**
     * One parser shared by every config reply; getObj returns the object from the latest
     * getDataObj call, so each reply is read right after it is parsed.
     */
    private HandleConfigData mConfigData = new HandleConfigData();
    private boolean needUpdateCloudStatus = false;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // Registration happens before any request is sent; onDestroy undoes it.
        setContentView(R.layout.dev_set);
        EventBus.getDefault().register(this);
        // initView must run first, because the callbacks started by initData and initCloudStorage
        // write to the bound rows.
        initView();
        initData();
        initCloudStorage();
    }

    private void initCloudStorage() {
        // Asks SysAbilityManager for the keys of the xmc.service group; the result callback turns
        // them into one status for the cloud-storage row.
        SysAbilityManager.getInstance().isSupports(GetCurDevId(), true, new SysAbilityManager.OnSysAbilityResultLisener<Map<String, Boolean>>() {
            @Override
            public void onSupportResult(Map<String, Boolean> result) {
                // Each flag stays false when its key is missing from the result map.
                boolean isSuport = false;
                boolean enable = false;
                boolean normal = false;

                if (result.containsKey("xmc.service.support"))
                    isSuport = result.get("xmc.service.support");

                if (result.containsKey("xmc.service.enable"))
                    enable = result.get("xmc.service.enable");

                if (result.containsKey("xmc.service.normal"))
                    normal = result.get("xmc.service.normal");

                // Flags are tested in priority order: normal beats enable, and enable beats
                // support. Example: normal false, enable true, support true gives status 2 (out of
                // date); all three false gives 0.
                int status = -1;
                if (normal) {
                    status = 1;
                } else {
                    if (enable) {
                        status = 2;
                    } else if (isSuport) {
                        status = 3;
                    } else status = 0;
                }

                // Status 0 leaves the row as the layout defines it; statuses 1 to 3 show the row
                // with its own label and colour.
                switch (status) {
                    case -1:
                    case 0:
                        break;
                    case 1: {
                        mListCloudStorage.setVisibility(View.VISIBLE);
                        mListCloudStorage.setRightText(FunSDK.TS("in_normal_use"));
                        mListCloudStorage.setRightTextColor(getResources().getColor(R.color.healthy_green));

                    }
                    break;
                    case 2: {
                        mListCloudStorage.setVisibility(View.VISIBLE);
                        mListCloudStorage.setRightText(FunSDK.TS("out_of_date"));
                        mListCloudStorage.setRightTextColor(getResources().getColor(R.color.warning_orange));
                    }
                    break;
                    case 3: {
                        mListCloudStorage.setVisibility(View.VISIBLE);
                        mListCloudStorage.setRightText(FunSDK.TS("not_opened"));
                        mListCloudStorage.setRightTextColor(getResources().getColor(R.color.hint_color));
                    }
                    break;
                    default:
                        mListCloudStorage.setVisibility(View.GONE);
                        break;
                }
            }
        }, "xmc.service");
    }

    private void initData() {
        // The loading dialog shown here is dismissed by the next OnFunSDKResult reply.
        LoadingDialog.getInstance(this).show();
        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemInfo", 1024, -1, 5000, 0);
        // A door-lock ability of 0 or more is used directly, and only 1 leads to the lock check. A
        // negative value falls through to a SystemFunction request, whose reply makes the decision
        // instead.
        if (FunSDK.GetDevAbility(GetCurDevId(), "OtherFunction/SupportDoorLock") >= 0) {
            if (FunSDK.GetDevAbility(GetCurDevId(), "OtherFunction/SupportDoorLock") == 1) {
                // 支持门锁功能
                checkDoorlock();
            }
        } else {
            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemFunction", 1024, -1, 5000, 0);
        }
    }

    private void initView() {
        // 标题
        mTitle = (XTitleBar) findViewById(R.id.dev_set_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        mListBasic = (ListSelectItem) findViewById(R.id.basic_set);
        mListPsd = (ListSelectItem) findViewById(R.id.psd_manage);
        mListAlarm = (ListSelectItem) findViewById(R.id.dync_alarm);
        mListStorage = (ListSelectItem) findViewById(R.id.storage_manage);
        mListAdvanced = (ListSelectItem) findViewById(R.id.advanced_set);
        mListGeneral = (ListSelectItem) findViewById(R.id.general);
        mListNetWorkSetting = (ListSelectItem) findViewById(R.id.net_work_setting);
        mListPsdAndPer = (ListSelectItem) findViewById(R.id.psd_and_per);
        mListDLPower = (ListSelectItem) findViewById(R.id.door_lock_power);
        mListDLScene = (ListSelectItem) findViewById(R.id.door_lock_scene);
        mListCloudStorage = (ListSelectItem) findViewById(R.id.storage_cloud);

        // 添加监听
        mListBasic.setOnClickListener(this);
        mListPsd.setOnClickListener(this);
        mListAlarm.setOnClickListener(this);
        mListStorage.setOnClickListener(this);
        mListAdvanced.setOnClickListener(this);
        mListGeneral.setOnClickListener(this);
        mListNetWorkSetting.setOnClickListener(this);
        mListPsdAndPer.setOnClickListener(this);
        mListDLPower.setOnClickListener(this);
        mListDLScene.setOnClickListener(this);
        mListCloudStorage.setOnClickListener(this);
        // When DataCenter reports login type 2, the motion-alarm row is hidden.
        if (DataCenter.Instance().getLoginSType(this) == 2) {
            mListAlarm.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkIsMasterAccount();
    }

    @Override
    public void OnClicked(int id) {
        Intent intent = null;
        switch (id) {
            case R.id.basic_set:
                intent = new Intent(this, DevBasicSettingActivity.class);
                break;
            case R.id.psd_manage:
                intent = new Intent(this, DevPsdManageActivity.class);
                break;
            case R.id.storage_manage:
                intent = new Intent(this, DevStorageSettingActivity.class);
                break;
            case R.id.general:
                intent = new Intent(this, DevAboutSettingActivity.class);
                break;
            case R.id.psd_and_per:
                intent = new Intent(this, PassAndPermAcrivity.class);
                break;
            case R.id.door_lock_power:
                intent = new Intent(this, ContactsPowerActivity.class);
                break;
            case R.id.door_lock_scene:
                intent = new Intent(this, SceneActivity.class);
                break;
            case R.id.dync_alarm:
                intent = new Intent(this, DevDyncAlarmActivity.class);
                break;
            case R.id.storage_cloud:
                // With no usable network a toast is shown and the cloud page is not opened.
                if (CheckNetWork.NetWorkUseful(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_LONG).show();
                    return;
                }
                intent = new Intent(this, CloudWebActivity.class);
                break;
            case R.id.advanced_set:
                intent = new Intent(this, DevAdvancedSettingActivity.class);
                break;
            case R.id.net_work_setting:
                // Asks for fine location first. The network screen is started from
                // permissionGranted, so this case returns instead of reaching startActivity.
                checkPermission(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"),
                        Manifest.permission.ACCESS_FINE_LOCATION);

                return;
        }
        startActivity(intent);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Every reply dismisses the loading dialog, including replies this switch does not handle.
        LoadingDialog.getInstance(this).dismiss();

        switch (msg.what) {
            case 5128: {
                // A negative arg1 is treated as an error: it is shown through ErrorManager and
                // nothing is parsed.
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, this);
                    break;
                }
                // The network row is revealed only when the WifiModeSwitch ability is above 0;
                // this is checked again on each successful reply.
                if (FunSDK.GetDevAbility(GetCurDevId(), "NetServerFunction/WifiModeSwitch") > 0) {
                    findViewById(R.id.net_work_setting).setVisibility(View.VISIBLE);
                }
                // 获取设备信息
                if (ex.str.equals("SystemInfo") && (ex.pData != null)) {
                    // The parsed info is passed to DataCenter under its serial number, together
                    // with arg2.
                    if (mConfigData.getDataObj(G.ToString(ex.pData), SystemInfoBean.class)) {
                        mSystemInfo = (SystemInfoBean) mConfigData.getObj();

                        DataCenter.Instance().UpdateDeviceInfo(mSystemInfo.getSerialNo(), mSystemInfo, msg.arg2);
                    }

                }
                // Arrives only when initData found the door-lock ability negative; a true
                // SupportDoorLock flag then starts the lock check.
                if (ex.str.equals("SystemFunction") && (ex.pData != null)) {
                    if (mConfigData.getDataObj(G.ToString(ex.pData), SystemFunctionBean.class)) {
                        mSystemFunction = (SystemFunctionBean) mConfigData.getObj();
                        if (mSystemFunction.OtherFunction.SupportDoorLock) {
                            // 支持门锁功能
                            checkDoorlock();
                        }
                    }
                }
            }
            break;
        }

        return 0;
    }

    /**
     * 检测是否添加门锁
     */
    private void checkDoorlock() {
        // Shows the loading dialog again; both callbacks dismiss it.
        LoadingDialog.getInstance(this).show();
        DoorLockRepository.getInstance().isDoorLockAdded(GetCurDevId(), new IDRCallback<DoorLockAdded>() {
            @Override
            public void onSuccess(@Nullable DoorLockAdded result) {
                LoadingDialog.getInstance(DevSettingActivity.this).dismiss();
                // A null result or ADD false leaves the default rows as they are. Only an added
                // lock swaps the password row for the lock rows.
                if (result != null && result.ADD) {
                    // 已添加门锁
                    mListPsdAndPer.setVisibility(View.VISIBLE);
                    mListPsd.setVisibility(View.GONE);
                    mListDLPower.setVisibility(View.VISIBLE);
                    checkIsMasterAccount();
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
                // A failure only dismisses the dialog, so the menu keeps its plain password row.
                LoadingDialog.getInstance(DevSettingActivity.this).dismiss();
            }
        });
    }

    private void checkIsMasterAccount() {
        // Only a return value of 1 counts as master; any other value disables both lock rows.
        final boolean isMasterAccount = FunSDK.SysDevIsMasterAccount(GetCurDevId()) == 1;
        mListDLPower.setEnabled(isMasterAccount);
        mListDLScene.setEnabled(isMasterAccount);
        // The icon change is posted to the row's message queue and runs on a later pass of the UI
        // thread. The flag is final so the Runnable can read it.
        mListDLPower.post(new Runnable() {
            @Override
            public void run() {
                mListDLPower.getImageLeft().setBackgroundResource(
                        isMasterAccount ? R.drawable.contact_power : R.drawable.contact_power_off);
            }
        });
    }

    /**
     * Runs on the main thread, and events for other devices are ignored. noDoorlock hides every
     * lock row and restores the password row; otherwise the same rows as in checkDoorlock are
     * shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDoorlock(DoorlockUpdate event) {
        if (event.devId.equals(GetCurDevId())) {
            if (event.noDoorlock) {
                mListPsdAndPer.setVisibility(View.GONE);
                mListPsd.setVisibility(View.VISIBLE);
                mListDLPower.setVisibility(View.GONE);
                mListDLScene.setVisibility(View.GONE);
            } else {
                mListPsdAndPer.setVisibility(View.VISIBLE);
                mListPsd.setVisibility(View.GONE);
                mListDLPower.setVisibility(View.VISIBLE);
                checkIsMasterAccount();
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Also calls DoorLockRepository.onDestroy before the base class tears down the activity.
        DoorLockRepository.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onSendMsg(int rSeq) {
        initData();
    }

    @Override
    protected void permissionResult(boolean isPermission, Permission permission) {

    }

    @Override
    protected void permissionGranted(Permission permission) {
        startActivity(new Intent(this,DevNetWorkSettingActivity.class));
    }

    @Override
    protected void permissionForbidden(Permission permission) {

    }
}
