/*
 * Shows a device's about page with its serial number, model, software version, build time, run
 * time, connection mode and a QR code, and offers time sync, factory reset and firmware upgrade.
 * Requests go out through FunSDK from createWeakResult and the click handlers, and each answer
 * comes back through OnFunSDKResult, which dispatches on msg.what and the config name in ex.str
 * and fills fields such as mSystemInfo, mLocationBean and mCheckUpgrade. mCheckUpgrade picks the
 * upgrade path: a positive value starts a remote upgrade, while zero lets the user choose a local
 * .bin file whose path reaches mUpgradeFilePath through result or onActivityResult. One
 * FirmwareUpdateDlg, built in initView, is reused to show download, upload and upgrade progress,
 * errors and completion.
 */
package com.sydevia.devset;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.DefaultConfigBean;
import com.lib.sdk.bean.FishLensParam;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.LocationBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemInfoBean;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.DeviceInfo;
import com.mobile.utils.XUtils;
import com.ui.controls.CircularProgressView;
import com.ui.controls.ListSelectItem;
import com.ui.controls.TimeTextView;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.dialog.FirmwareUpdateDlg;
import com.sydevia.dialog.OperationDlg;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.fragment.FileManagerFragment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements ChoiceFileCallBack so the FileManagerFragment opened by onUpdate can hand the chosen
 * file path back to result.
 */
public class DevAboutSettingActivity extends IDRBaseActivity implements FileManagerFragment.ChoiceFileCallBack {
    private ImageView mIvQr;
    private SystemInfoBean mSystemInfo;

    private ListSelectItem mListSn, mListDev, mListNatMode, mListSoftVer,mListBuildTime, mListRunTime, mListProductAddress;
    private HandleConfigData<Object> mConfigData;
    private TimeTextView mTimeSynchronization;
    private LocationBean mLocationBean;
    private DefaultConfigBean mDefault;
    private DeviceInfo mDevInfo;

    private RelativeLayout mUpdateLayout;
    private TextView mUpdateTextView;
    private CircularProgressView mCheckUpdateProgress;
    private FirmwareUpdateDlg mFirmwareUpdateDlg;
    /**
     * Starts at -1 until the upgrade check answers; onUpdate only acts on a positive value or
     * zero, so a tap before the answer does nothing. It is set from arg1 of the check result and
     * reset to 0 once an upgrade completes.
     */
    private int mCheckUpgrade = -1;
    /**
     * Set by result or onActivityResult; it is only used when mCheckUpgrade is not positive, as
     * the file passed to DevStartUpgradeByFile.
     */
    private String mUpgradeFilePath;

    private XTitleBar mTitle;
    private Button mBtnRecover;
    private Bitmap mLogo;
    private FishLensParam mFishLensParam;

    @Override
    protected void initActivity() {
        setContentView(R.layout.devset_about);
        initView();
        initData();
    }

    @Override
    protected void createWeakResult(boolean isSuccess) {
        // The time query is sent whether or not device info exists; its answer is handled under
        // 5131, and a successful answer goes on to request Camera.FishLensParam.
        FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1452, "OPTimeQuery", -1,
                5 * 1000, null, 0, 0);
        // mDevInfo comes from DataCenter in initData; without it the page cannot show the
        // connection mode, so the activity closes instead of querying.
        if (mDevInfo != null) {
            getLoadingDlg().show();
            // The SystemInfo answer arrives under 5128 and fills the list rows through setDevInfo.
            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemInfo", 1024, -1, 5*1000, 0);
            // get device remote update status （>0 has a new version， 0 no new version， <0 request error）
            FunSDK.DevCheckUpgrade(GetId(), GetCurDevId(), 0);

            // The location answer is kept in mLocationBean and later passed to syncDevTimeZone; if
            // the user syncs before it arrives, null is passed.
            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "General.Location", 1024, -1, 5000, 0);

        } else {
            finish();
        }
    }

    private void initView() {
        mTitle			= findViewById(R.id.about_dev_title);
        mBtnRecover     = findViewById(R.id.about_tip);
        // The factory reset button stays disabled until setDevInfo has parsed SystemInfo.
        SetEnable(R.id.about_tip, false);
        mIvQr           = findViewById(R.id.about_sn_core);
        mListSn 	    = findViewById(R.id.about_sn);
        mListDev 		= findViewById(R.id.about_dev_version);
        mListSoftVer	= findViewById(R.id.about_soft);
        mListBuildTime  = findViewById(R.id.about_date);
        mListRunTime    = findViewById(R.id.about_runtime);
        mListNatMode    = findViewById(R.id.about_net_mode);
        // This activity is the listener; the reset and time sync ids are handled in OnClicked.
        mBtnRecover.setOnClickListener(this);

        mListProductAddress = findViewById(R.id.about_dev_production_address);
        mListProductAddress.setOnClickListener(this);

        // The logo is drawn into the middle of the QR code built in setDevInfo.
        mLogo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mTimeSynchronization = findViewById(R.id.auto_synctime);
        mTimeSynchronization.setOnClickListener(this);
        mTimeSynchronization.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// underline
        mTimeSynchronization.getPaint().setAntiAlias(true);// make line smooth

        mUpdateLayout = findViewById(R.id.rl_dev_about_video_update);
        // onTouch only swaps the background colour and returns false, so the touch is still passed
        // on to other handling.
        mUpdateLayout.setOnTouchListener(this);
        mUpdateTextView = findViewById(R.id.tv_dev_about_video_update);
        mCheckUpdateProgress = findViewById(R.id.progress_view);

        mFirmwareUpdateDlg = new FirmwareUpdateDlg(this);
        mFirmwareUpdateDlg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right button does two jobs. Once the dialog reports completion it closes the
                // dialog and the activity. Otherwise it acts as the retry that showErrorStat
                // labels, restarting the upgrade in the same way as onShowUpdateDlg.
                switch (view.getId()) {
                    case R.id.right_btn:
                        if (mFirmwareUpdateDlg.isDownloadCompleted()) {
                            mFirmwareUpdateDlg.onDismiss();
                            mUpdateTextView.setText(FunSDK.TS("already_latest"));
                            mCheckUpgrade = 0;
                            finish();
                        } else {
                            mFirmwareUpdateDlg.resetDownloadView();
                            mFirmwareUpdateDlg.setOneClickButton();
                            mFirmwareUpdateDlg.start();
                            // A positive mCheckUpgrade is passed to the remote upgrade; zero or
                            // less means a local file was chosen, so mUpgradeFilePath is sent
                            // instead.
                            if (mCheckUpgrade > 0) {
                                FunSDK.DevStartUpgrade(GetId(), GetCurDevId(), mCheckUpgrade, 0);
                            } else {
                                FunSDK.DevStartUpgradeByFile(GetId(), GetCurDevId(), mUpgradeFilePath, 0);
                            }
                        }
                        break;
                    case R.id.left_btn:
                        mFirmwareUpdateDlg.onDismiss();
                        break;
                }
            }
        });
        mFirmwareUpdateDlg.setTwoClickButton();
        mFirmwareUpdateDlg.setLayout((int)(mScreenWidth*0.8), (int)(mScreenHeight*0.6));
        mFirmwareUpdateDlg.setCancelable(false);
        mFirmwareUpdateDlg.setCanceledOnTouchOutside(false);
        // Showing and then dismissing leaves the configured dialog hidden until onShowUpdateDlg
        // shows it again.
        mFirmwareUpdateDlg.onShow();
        mFirmwareUpdateDlg.onDismiss();
    }

    private void initData() {
        mConfigData = new HandleConfigData<>();
        mDefault    = new DefaultConfigBean();
        // Read once here; createWeakResult finishes the activity when it is null.
        mDevInfo 	= DataCenter.Instance().GetDevInfo();
    }

    private void showErrorStat() {
        // Undoes the setIsHomeSendSleep(false) made when an upgrade starts, and switches the
        // dialog to two buttons with a retry label that the right button handler uses to restart.
        setIsHomeSendSleep(true);
        mFirmwareUpdateDlg.setRightBtnValue(FunSDK.TS("retry"));
        mFirmwareUpdateDlg.setTwoClickButton();
        mFirmwareUpdateDlg.setErrorState();
    }

    private void setDevInfo() {
        // Called only after a SystemInfo answer has been parsed; an earlier call leaves the rows
        // untouched.
        if (mSystemInfo == null) return;
        SetEnable(R.id.about_tip, true);
        String qrCode = mSystemInfo.getSerialNo();
        mListSn.setRightText(qrCode);
        // When the model is null or empty, the hardware string is shown in its place.
        if (mSystemInfo.getDeviceModel() == null ||mSystemInfo.getDeviceModel().equals("")){
            mListDev.setRightText(mSystemInfo.getHardWare());
        }else{
            mListDev.setRightText(mSystemInfo.getDeviceModel());
        }
        mListSoftVer.setRightText(mSystemInfo.getSoftWareVersion());
        mListBuildTime.setRightText(mSystemInfo.getBuildTime());

        // The run time arrives as a hex string, is turned into an int, and is split by
        // XUtils.getUsedTimeV2 into the day, hour and minute values read from indexes 0 to 2.
        int[] times = XUtils.getUsedTimeV2(G.getIntFromHex(mSystemInfo.getDeviceRunTime()));
        mListRunTime.setRightText(times[0] + FunSDK.TS("day") + times[1] + FunSDK.TS("hour") + times[2] + FunSDK.TS("minute"));

        // Connection types 0, 1, 5, 6 and 7 get translated labels; any other value is shown as
        // "IP".
        if (mDevInfo.nNetConnnectType == 0) {
            mListNatMode.setRightText(FunSDK.TS("P2P_Mode"));
        } else if (mDevInfo.nNetConnnectType == 1) {
            mListNatMode.setRightText(FunSDK.TS("Transmit_Mode"));
        } else if (mDevInfo.nNetConnnectType == 5) {
            mListNatMode.setRightText(FunSDK.TS("RPS"));
        } else if (mDevInfo.nNetConnnectType == 6) {
            mListNatMode.setRightText(FunSDK.TS("RTS P2P"));
        }else if (mDevInfo.nNetConnnectType == 7) {
            mListNatMode.setRightText(FunSDK.TS("RTS Proxy"));
        }else {
            mListNatMode.setRightText("IP");
        }
        // The QR payload is the serial, the user name "admin", the locally stored password and the
        // device type, encoded by FunSDK.EncDevInfo. If encoding the image fails, the QR view is
        // simply left unset.
        String devPwd = FunSDK.DevGetLocalPwd(qrCode);
        String devInfo = FunSDK.EncDevInfo(qrCode, "admin", devPwd,DataCenter.Instance().mDevType);
        try {
            mIvQr.setImageBitmap(createCode(devInfo, mLogo,BarcodeFormat.QR_CODE, 600));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.auto_synctime:
                // After confirmation the time zone is sent before the time; the OPTimeSetting
                // answer under 5129 restarts the on-screen clock.
                XMPromptDlg.onShow(this, FunSDK.TS("confirm_syn_time"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        syncDevTimeZone(GetId(), GetCurDevId(), mLocationBean);
                        syncDevTime(GetId(),GetCurDevId());
                    }
                }, null);
                break;
            case R.id.about_tip:
                XMPromptDlg.onShow(this, FunSDK.TS("reset_device"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getLoadingDlg().show();
                        getLoadingDlg().setCanceledOnTouchOutside(false);
                        // All config groups are flagged for reset and sent as OPDefaultConfig with
                        // a 20 second timeout; the answer under 5129 decides whether a reboot
                        // follows.
                        mDefault.setAllConfig(1);
                        FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "OPDefaultConfig", HandleConfigData.getSendData("OPDefaultConfig", "0x1", mDefault), -1, 20 * 1000, 0);
                    }
                }, null);
                break;
            default:
                break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // The loading dialog is closed on every SDK message, whichever request it answers.
        getLoadingDlg().dismiss();
        switch (msg.what) {
            case 5120:
                switch (msg.arg1) {
                    case 1: // download
                        // Progress is applied only while the dialog is visible, and a value
                        // outside 0 to 100 is treated as an error; for example arg2 45 shows 45,
                        // while arg2 -1 switches to the error state.
                        if (mFirmwareUpdateDlg.isShowing()){
                            if (msg.arg2 < 0 || msg.arg2 > 100) {
                                showErrorStat();
                            } else {
                                mFirmwareUpdateDlg.setProgress(FunSDK.TS("downloading"), msg.arg2);
                            }
                        }
                        break;
                    case 2: // upload
                        if (mFirmwareUpdateDlg.isShowing()){
                            if (msg.arg2 < 0 || msg.arg2 > 100) {
                                showErrorStat();
                            } else {
                                mFirmwareUpdateDlg.setProgress(FunSDK.TS("uploading"), msg.arg2);
                            }
                        }
                        break;
                    case 3: // upgrade
                        // Once the dialog is completed, late upgrade progress is ignored so it
                        // cannot overwrite the completed state.
                        if (mFirmwareUpdateDlg.isShowing() && !mFirmwareUpdateDlg.isDownloadCompleted()){
                            if (msg.arg2 < 0 || msg.arg2 > 100) {
                                showErrorStat();
                            } else {
                                mFirmwareUpdateDlg.setProgress(FunSDK.TS("upgrading"), msg.arg2);
                            }
                        }
                        break;
                    case 10:
                        // A negative arg2 is an error. Otherwise the upgrade has finished:
                        // mCheckUpgrade returns to 0 and the right button reads "ok", which the
                        // right button handler then treats as completed and closes the activity.
                        if (msg.arg2 < 0) {
                            showErrorStat();
                        } else {
                            if (mFirmwareUpdateDlg.isShowing()) {
                                mUpdateTextView.setText(FunSDK.TS("already_latest"));
                                mCheckUpgrade = 0;
                                mFirmwareUpdateDlg.setTwoClickButton();
                                mFirmwareUpdateDlg.setRightBtnValue(FunSDK.TS("ok"));
                                mFirmwareUpdateDlg.setCompleted();
                                // log the device out after the upgrade
                                DataCenter.Instance().curDevLogout(GetId(),0);
                            }
                        }
                        break;
                }
                // falls through to the config result handling
            case 5128:
                // After a 5120 message falls through, msg.arg1 holds the stage code 1, 2, 3 or 10,
                // so it is read here as a result code and the success branch runs.
                if (msg.arg1 < 0) {
                    // A failure for Camera.FishLensParam only hides the production address row
                    // instead of showing an error.
                    if ("Camera.FishLensParam".equals(ex.str)) {
                        mListProductAddress.setVisibility(View.GONE);
                    } else {
                        ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
                    }
                } else {
                    if (ex.pData != null) {
                        if (ex.str.equals("SystemInfo")) {
                            if (mConfigData.getDataObj(G.ToString(ex.pData), SystemInfoBean.class)) {
                                mSystemInfo = (SystemInfoBean) mConfigData.getObj();
                                // The parsed info is also stored in DataCenter under the serial
                                // number, together with msg.arg2.
                                DataCenter.Instance().UpdateDeviceInfo(mSystemInfo.getSerialNo(),mSystemInfo, msg.arg2);
                                setDevInfo();
                            }
                        } else if (ex.str.equals("Camera.FishLensParam")) {
                            if (mConfigData.getDataObj(G.ToString(ex.pData), FishLensParam.class)) {
                                mFishLensParam = (FishLensParam) mConfigData.getObj();
                                // The row is shown only when PCMac is present and not empty;
                                // otherwise it is hidden.
                                if (mFishLensParam != null
                                        && mFishLensParam.getPCMac() != null
                                        && !mFishLensParam.getPCMac().equals("")) {
                                    mListProductAddress.setRightText(mFishLensParam.getPCMac());
                                    mListProductAddress.setVisibility(View.VISIBLE);

                                } else {
                                    mListProductAddress.setVisibility(View.GONE);
                                }
                            }
                        } else if (StringUtils.contrast(ex.str, "General.Location")) {
                            if (mConfigData.getDataObj(G.ToString(ex.pData), LocationBean.class)) {
                                mLocationBean = (LocationBean) mConfigData.getObj();
                            }
                        }
                    }
                }
                break;
            case 5129:
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
                } else {
                    if (ex.str.equals("OPDefaultConfig")) {
                        // Devices that are not IDR are sent a Reboot action through OPMachine
                        // after the reset; IDR devices only get the success toast.
                        if(!Define.isIDR(mDevType)) {
                            JSONObject obj = new JSONObject();
                            obj.put("Action", "Reboot");
                            FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1450, "OPMachine", 1024, 5000,
                                    HandleConfigData.getSendData("OPMachine", "0x01", obj).getBytes(), -1, 0);
                            Toast.makeText(this, FunSDK.TS("factory_settings_success_restart"), Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(this, FunSDK.TS("factory_settings_success"), Toast.LENGTH_SHORT).show();
                        }
                    } else if (ex.str.equals("OPTimeSetting")) {
                        // The device was just set to the phone's time, so the on-screen clock
                        // restarts from the phone's current time.
                        mTimeSynchronization.setDevSysTime(new Date(System.currentTimeMillis()).getTime());
                        mTimeSynchronization.onStartTimer();
                        Toast.makeText(this, FunSDK.TS("Time_Syn_Success") , Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 5119:
                if (msg.arg1 < 0) {
                    // A negative result when starting the upgrade puts the dialog into the error
                    // and retry state; success only plays the upgrade sound with its prompt.
                    showErrorStat();
                } else {
                    playSound(R.raw.update, FunSDK.TS("update_en"), "The firmware is upgrading, please keep the device network normal, do not power off");
                }
                break;
            case 5125:
                // The spinner is hidden on any check result. A failure or a value of 0 both offer
                // a local file upgrade, and a positive value offers the remote update.
                mCheckUpdateProgress.setVisibility(View.GONE);
                if (msg.arg1 < 0) {
                    mUpdateTextView.setText(FunSDK.TS("get_update_failure"));
                    mUpdateTextView.setEnabled(false);
                    onShowLocalDevUpgrade();
                } else {
                    mCheckUpgrade = msg.arg1;
                    if (mCheckUpgrade == 0) {
                        onShowLocalDevUpgrade();
                    } else {
                        mUpdateTextView.setText(FunSDK.TS("click_update"));
                        mUpdateTextView.setCompoundDrawables(setTextDrawable(R.drawable.down2_normal), null, null, null);
                    }
                    // For connection types 0 and 1 the update row is disabled and reads
                    // "already_latest" whatever the check returned, though mCheckUpgrade keeps
                    // that value.
                    if (mDevInfo.nNetConnnectType == 0) {
                        mUpdateLayout.setEnabled(false);
                        mUpdateTextView.setText(FunSDK.TS("already_latest"));
                    } else if (mDevInfo.nNetConnnectType == 1) {
                        mUpdateLayout.setEnabled(false);
                        mUpdateTextView.setText(FunSDK.TS("already_latest"));
                    }
                }
                break;
            case 5131:
                if ("OPTimeQuery".equals(ex.str)) {
                    // When the query fails or returns no data, the clock falls back to the phone's
                    // time.
                    if (msg.arg1 < 0 || ex.pData == null) {
                        mTimeSynchronization.setDevSysTime(new Date(System.currentTimeMillis()).getTime());
                        mTimeSynchronization.onStartTimer();
                    } else {
                        JSONObject obj = JSON.parseObject(G.ToString(ex.pData));
                        String curTime = obj.getString("OPTimeQuery");
                        if(curTime != null) {
                            // The reply must match the pattern "yyyy-MM-dd HH:mm:ss"; if parsing
                            // fails, the clock is not started.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                Date date = simpleDateFormat.parse(curTime);
                                mTimeSynchronization.setDevSysTime(date.getTime());
                                mTimeSynchronization.onStartTimer();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }


                        // FishLensParam is requested only after a successful time query, so the
                        // production address row depends on that query succeeding.
                        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Camera.FishLensParam",
                                1024, 0, 5 * 1000, 0);
                    }
                }
                break;
        }
        return 0;
    }

    // start the remote upgrade, or pick a local firmware file
    public void onUpdate(View v) {
        // While mCheckUpgrade is still -1 (no check answer yet), neither branch runs and the tap
        // does nothing.
        if (mCheckUpgrade > 0) {
            onShowUpdateDlg();
        } else if (mCheckUpgrade == 0) {
            // The file browser is limited to ".bin" files and reports the chosen path back through
            // result.
            FileManagerFragment fileManagerFragment = FileManagerFragment.newInstance(null,".bin");
            getSupportFragmentManager().beginTransaction().setCustomAnimations(com.ui.libs.R.anim.push_right_in,com.ui.libs.R.anim.push_right_out)
                    .add(android.R.id.content, fileManagerFragment)
                    .addToBackStack(FileManagerFragment.class.getSimpleName())
                    .commit();

        }
    }

    private void onShowUpdateDlg() {
        final OperationDlg dailog = new OperationDlg(this);
        dailog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any button closes the prompt, but only the right button starts the upgrade, and
                // only if the progress dialog exists.
                if (view.getId() == R.id.right_btn){
                    if (mFirmwareUpdateDlg == null) {
                        return;
                    } else {
                        mFirmwareUpdateDlg.setOneClickButton();
                        mFirmwareUpdateDlg.onShow();
                        mFirmwareUpdateDlg.start();
                        // Kept false for the whole upgrade; showErrorStat sets it back to true.
                        setIsHomeSendSleep(false);
                        if (mCheckUpgrade > 0) {
                            FunSDK.DevStartUpgrade(GetId(), GetCurDevId(), mCheckUpgrade, 0);
                        } else {
                            FunSDK.DevStartUpgradeByFile(GetId(), GetCurDevId(), mUpgradeFilePath, 0);
                        }
                    }
                }
                dailog.onDismiss();
            }
        });
        dailog.setRightBtnValue(FunSDK.TS("click_now"));
        dailog.setLeftBtnValue(FunSDK.TS("click_later"));
        dailog.setPromptCBShow(false);
        dailog.setTwoClickButton();
        dailog.setCloseBtnVisible(true);
        dailog.setPromptInfo(FunSDK.TS("firmware_update_prompt"));
        dailog.setTitle(FunSDK.TS("Important_Hints"));
        dailog.setLayout((int)(mScreenWidth*0.8), (int)(mScreenHeight*0.5));
        dailog.onShow(this);
    }

    private void onShowLocalDevUpgrade() {
        // Reached when the upgrade check fails or reports no new version, pointing the user to a
        // local file.
        mUpdateTextView.setText(FunSDK.TS("already_latest_local_update"));
        mUpdateTextView.setCompoundDrawables(setTextDrawable(R.drawable.xm_ui_lib_folder), null, null, null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Gives the update row a pressed look: grey on press, white on release or cancel.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(getResources().getColor(R.color.little_grey));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundColor(getResources().getColor(android.R.color.white));
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 returns the file path in the "save_path" extra and applies the same .bin
        // and not-a-directory check as result.
        if(requestCode == 4){
            if(resultCode==RESULT_OK) {
                mUpgradeFilePath = data.getStringExtra("save_path");
                File file = new File(mUpgradeFilePath);
                // Only a .bin path that is not a directory is accepted.
                if (mUpgradeFilePath.endsWith(".bin")
                        && !file.isDirectory()) {
                    // The update prompt is posted on a new Handler to run 100 ms later, not shown
                    // at once.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            onShowUpdateDlg();
                        }
                    }, 100);
                }
            }
        }
    }

    @Override
    public void result(String path) {
        // The path is stored before it is checked, so a rejected path still stays in
        // mUpgradeFilePath; only an accepted .bin file that is not a directory opens the update
        // prompt.
        mUpgradeFilePath = path;
        File file = new File(mUpgradeFilePath);
        if (mUpgradeFilePath.endsWith(".bin")
                && !file.isDirectory()) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    onShowUpdateDlg();
                }
            }, 100);
        }
    }
}
