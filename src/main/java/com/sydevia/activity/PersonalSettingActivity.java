/*
 * A personal settings screen that shows switches read from SPUtil and writes each change back to
 * it. It also runs cache clearing, an account-cancellation request and a per-user face-detection
 * setup. MyOnCreate inflates the layout, then binds the views and listeners, then loads the stored
 * values into them. Clicks go to OnClicked. Results from the SDK go to OnFunSDKResult, and
 * camera-permission results go to the permission callbacks. Both the face-collection screen and
 * the cancellation flow launch other activities.
 */
package com.sydevia.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.decoder.DecoderManaer;
import com.mobile.base.BasePermissionActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.base.APP;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.linke.face.CameraActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.utils.CacheConfigUtil;
import com.sydevia.utils.CacheUtil;
import com.sydevia.utils.FileUtils;
import com.sydevia.utils.MacroUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PersonalSettingActivity extends BasePermissionActivity {

    private XTitleBar mTitle;
    private ListSelectItem mLsiNewPwd;
    private ListSelectItem mLsiOpenDecode;
    private ListSelectItem mLsiClearBuffer;
    /**
     * Its stored on/off value is kept under the key mUserName, so each account has its own
     * setting.
     */
    private ListSelectItem mFaceDetectSwitch;

    private Button mCancelAccountBtn;

    private String mUserName;
    private int mLoginType;

    /**
     * Handle returned by FunSDK.RegUser in initData. The account-cancellation request is issued
     * with it, and onDestroy passes it to UnRegUser.
     */
    private int mUserId;

    /**
     * Subscription of the running cache-clear job. It is disposed either when the job's result
     * arrives or in onDestroy, whichever happens first.
     */
    private Disposable mDisposable;

    private ListSelectItem mGSensorSwitch;// 震动监测


    private ListSelectItem mAutoPopUpAppSwitch;// 自动弹出app

    /**
     * Last stored hard-decoding flag: 0 means off and 1 means on, matching the `1 ==` check in the
     * right-click handler.
     */
    private int isSupportHardDecoding;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_personal_setting);
        init();
    }

    /**
     * initView must run first, because initData writes into the views that initView looks up.
     */
    public void init() {
        initView();
        initData();
    }

    public void initData() {
        // mUserName is set only for login types 1 and 5. For any other type it stays null, and the
        // face-detection row is hidden by initView's matching check.
        mLoginType = DataCenter.Instance().getLoginSType(this);
        if (mLoginType == 1) {// 用户名密码
            mUserName = SPUtil.getInstance(this).getSettingParam("user_username", "");
        } else if (mLoginType == 5) {// 微信
            mUserName = SPUtil.getInstance(this).getSettingParam("user_sys_username_wechat", "");
        }

        mUserId = FunSDK.RegUser(this);
        // The cache size is computed on the UI thread here. After a clear, it is recomputed on a
        // background thread instead.
        mLsiClearBuffer.setRightText(getTotalCacheSize());
        // Restores the hard-decoding switch image only. The decoder itself is switched on or off
        // in the switch's click handler.
        isSupportHardDecoding = SPUtil.getInstance(this).getSettingParam("device_decoding_type", 0);
        mLsiOpenDecode.setRightImage(isSupportHardDecoding);
        //震动开关
        mGSensorSwitch.setRightImage(SPUtil.getInstance(this).getSettingParam("gsensor_switch", 0));
        // 自动弹出app开关
        mAutoPopUpAppSwitch.setRightImage(SPUtil.getInstance(this).getSettingParam("is_auto_pop_app", 0));
        // 人脸检测开关
        mFaceDetectSwitch.setRightImage(SPUtil.getInstance(this).getSettingParam(mUserName, 0));

        // The cancel-account button appears only for the two login types whose stored user names
        // initData reads.
        int loginType =  DataCenter.Instance().getLoginSType(this);
        if (loginType == 5 || loginType == 1){
            mCancelAccountBtn.setVisibility(View.VISIBLE);
        } else {
            mCancelAccountBtn.setVisibility(View.GONE);
        }
    }

    public void initView() {
        mTitle = findViewById(R.id.personal_setting_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mLsiNewPwd = findViewById(R.id.personal_modify_psd);
        // Changing the password makes sense only for username/password logins (type 1), so the row
        // is hidden for every other type.
        if (DataCenter.Instance().getLoginSType(this) == 1) {
            SetViewVisibility(R.id.personal_modify_psd, View.VISIBLE);
        } else {
            SetViewVisibility(R.id.personal_modify_psd, View.GONE);
        }


        mLsiNewPwd.setOnClickListener(this);
        mLsiOpenDecode = findViewById(R.id.personal_open_hard_decoding);
        mLsiClearBuffer = findViewById(R.id.personal_clear_cache);
        mLsiClearBuffer.setOnClickListener(this);
        mLsiOpenDecode.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {

            @Override
            public void onClick(ListSelectItem v, View view) {
                // Applies the new switch value to the decoder at once and persists it under the
                // key that initData reads back on the next open.
                DecoderManaer.SetEnableHDec(1 == mLsiOpenDecode.getRightValue());
                SPUtil.getInstance(PersonalSettingActivity.this).setSettingParam(
                        "device_decoding_type", mLsiOpenDecode.getRightValue());
            }
        });


        //震动开关
        mGSensorSwitch = findViewById(R.id.personal_gsensor_switch);
        mGSensorSwitch.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem v, View view) {
                // The shake-detection and auto-popup switches are only persisted here; nothing
                // else in this class reads them after start-up.
                SPUtil.getInstance(getApplication()).setSettingParam(
                        "gsensor_switch", mGSensorSwitch.getRightValue());
            }
        });

        // 自动弹出app开关
        mAutoPopUpAppSwitch = findViewById(R.id.auto_pop_app_switch);
        mAutoPopUpAppSwitch.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {

            @Override
            public void onClick(ListSelectItem v, View view) {
                SPUtil.getInstance(getApplication()).setSettingParam("is_auto_pop_app", mAutoPopUpAppSwitch.getRightValue());
            }
        });


        mFaceDetectSwitch = findViewById(R.id.switch_face_detect);
        // 只有中国地区，且是登录才能添加本地或者微信登录用户且MacroUtils.getBoolean(this, "FACE_DETECT_SWITCH")时候才能支持人脸检测
        int loginType =  DataCenter.Instance().getLoginSType(this);
        // Three conditions must all hold to show the row: a login type of 1 or 5, a
        // simplified-Chinese locale, and the FACE_DETECT_SWITCH macro enabled.
        if ((loginType == 5
                || loginType == 1)
                && isDefaultLocaleCH()
                && MacroUtils.getBoolean(this, "FACE_DETECT_SWITCH")) {
            mFaceDetectSwitch.setVisibility(View.VISIBLE);
        } else {
            mFaceDetectSwitch.setVisibility(View.GONE);
        }

        mFaceDetectSwitch.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {

            @Override
            public void onClick(ListSelectItem v, View view) {
                // Decides from the stored value, not the displayed image. Turning the switch on
                // goes through the camera permission and then face collection, and stores 1 only
                // when collection succeeds. Turning it off stores 0 directly.
                int imageRight = SPUtil.getInstance(PersonalSettingActivity.this).getSettingParam(mUserName, 0);
                if (imageRight == 0) {
                    // 开启人脸检测前先申请相机权限
                    checkPermission(FunSDK.TS("No_Permission_CAMERA"), Manifest.permission.CAMERA);
                } else {
                    SPUtil.getInstance(PersonalSettingActivity.this).setSettingParam(mUserName, 0);
                }
            }
        });

        mCancelAccountBtn = (Button) findViewById(R.id.cancel_account_btn);
        mCancelAccountBtn.setOnClickListener(this);
    }

    // 判断当前系统语言是否是中文简体
    private boolean isDefaultLocaleCH() {
        // Language zh gives true unless the country is TW or HK. For example, zh_CN gives true,
        // zh_TW gives false and en_US gives false. A zh locale with any other or an empty country
        // also gives true.
        if (Locale.getDefault().getLanguage().compareToIgnoreCase("zh") == 0) {
            String country = Locale.getDefault().getCountry();
            if (country.compareToIgnoreCase("TW") == 0 || country.compareToIgnoreCase("HK") == 0) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode alone, using the standard Activity values -1 (RESULT_OK) and 0
        // (RESULT_CANCELED). This activity starts only CameraActivity for a result, so these codes
        // come from it.
        switch (resultCode) {
            case -1:// 收集人脸信息成功
                // The value 1 is stored only after collection succeeds, which makes the switch
                // count as on from now on.
                SPUtil.getInstance(PersonalSettingActivity.this).setSettingParam(mUserName, 1);
                Toast.makeText(PersonalSettingActivity.this, FunSDK.TS("collect_face_information_success"), Toast.LENGTH_SHORT).show();
                break;
            case 0:// 收集人脸信息失败
                // Collection failed and nothing was stored, so only the displayed image is reset
                // to off.
                mFaceDetectSwitch.setRightImage(0);
                Toast.makeText(PersonalSettingActivity.this, FunSDK.TS("collect_face_information_fail"), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.personal_modify_psd:// 新密码
                Intent set = new Intent(this, ModifyUserPwdActivity.class);
                this.startActivity(set);
                break;
            case R.id.personal_clear_cache:

                // The loading dialog stays up until the subscriber below dismisses it once the job
                // has finished.
                LoadingDialog.getInstance(PersonalSettingActivity.this).show();

                mDisposable =
                        Observable.create(new ObservableOnSubscribe<String>() {

                            @Override
                            public void subscribe(@NonNull ObservableEmitter<String> e) throws Exception {

                                // 前台界面字节数组缓存刷新
                                MyApplication.clearCache();

                                // 本地磁盘缓存刷新
                                // 设备列表缓存
                                FileUtils.deleteFiles(new File(CacheUtil.getCacheDir(PersonalSettingActivity.this), CacheConfigUtil.getTempDeviceListCacheName(PersonalSettingActivity.this)));

                                // Deletes the same two files that getTotalCacheSize measures, so
                                // the size shown afterwards no longer includes them.
                                FileUtils.deleteFiles(new File(CacheUtil.getCacheDir(PersonalSettingActivity.this), CacheConfigUtil.getSortCacheFileName(PersonalSettingActivity.this)));

                                // 本地其他缓存
                                SPUtil.getInstance(PersonalSettingActivity.this)
                                        .clearGeneralCache("_LedAbility", "_WhiteLight"
                                                , "_support_double_light", "support_music_light"
                                                , "is_fish_sw_360", "is_fish_sw_180", "is_low_lux", "SupportDoubleLightBoxCamera");

                                // SDK 缓存刷新, 在清空列表缓存之后做
                                FunSDK.SetFunIntAttr(13, 0);

                                // Measured after every clear step has run, so the size shown
                                // reflects what is left.
                                String sizeStr = getTotalCacheSize();
                                e.onNext(sizeStr);

                            }

                        })
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<String>() {

                                    @Override
                                    public void accept(String s) throws Exception {
                                        // Releases the subscription as soon as the single result
                                        // arrives, so onDestroy has nothing left to dispose.
                                        if (mDisposable != null) {
                                            mDisposable.dispose();
                                            mDisposable = null;
                                        }
                                        mLsiClearBuffer.setRightText(s);
                                        Toast.makeText(PersonalSettingActivity.this, FunSDK.TS("clear_tip"), Toast.LENGTH_SHORT).show();

                                        LoadingDialog.getInstance(PersonalSettingActivity.this).dismiss();


                                    }
                                });


                break;
            case R.id.cancel_account_btn:// 点击注销账号
                // The request is sent only after the user confirms the prompt. The wait indicator
                // shown here is dismissed in OnFunSDKResult.
                XMPromptDlg.onShow(PersonalSettingActivity.this, FunSDK.TS("If_Cancel_Account_Than_Delete_All_Devices"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        APP.ShowWait();
                        FunSDK.SysCancellationAccount(mUserId,"",0);
                    }
                });

                break;
        }
    }

    @Override
    protected void permissionResult(boolean isSuccess, Permission permission) {

    }

    @Override
    protected void permissionGranted(Permission permission) {
        Intent intent = new Intent(PersonalSettingActivity.this, CameraActivity.class);
        // The request code 0 is not checked by onActivityResult, which looks only at resultCode.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void permissionForbidden(Permission permission) {
        // Permission was refused, so no value was stored. The image is reset to off to match the
        // stored 0.
        mFaceDetectSwitch.setRightImage(0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        int retValue = 0;
        // Only messages with what equal to 5075 are handled. All others fall through and return 0.
        if (msg.what == 5075) {
            APP.DismissWait();
            // A non-negative arg1 counts as success. The stored credentials are cleared and the
            // event is posted only when the user taps the success dialog.
            if (msg.arg1 >= 0) {
                XMPromptDlg.onShow(this, FunSDK.TS("Cancel_Account_Success"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // 兼容微信登录
                        SPUtil.getInstance(PersonalSettingActivity.this).setSettingParam("user_username", "");
                        SPUtil.getInstance(PersonalSettingActivity.this).setSettingParam("user_password", "");
                        // The WeChat keys are set to null, not "". These keys differ from the
                        // user_sys_username_wechat key that initData reads.
                        SPUtil.getInstance(PersonalSettingActivity.this).setSettingParam("user_username_wechat", null);
                        SPUtil.getInstance(PersonalSettingActivity.this).setSettingParam("user_password_wechat", null);

                        EventBus.getDefault().post(new MessageEvent(3));
                    }
                });
            } else if (msg.arg1 == -604302) {
                String codeInfo = msgContent.str;
                if (!(XUtils.isMobileNO(codeInfo) || XUtils.isEmail(codeInfo))) {
                    Toast.makeText(this, FunSDK.TS("Cancel_Account_Failed"), Toast.LENGTH_SHORT).show();
                    return 0;
                }
                Intent intent = new Intent(this, CancellationAccountActivity.class);
                intent.putExtra("code_info",codeInfo);
                startActivity(intent);
            }
            else {
                // Every other negative result is passed to ErrorManager with the raw message
                // values.
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
            }
        }

        return retValue;
    }

    /**
     * Adds the in-memory cache size returned by MyApplication.getCacheSize to the sizes of the two
     * cache files, then formats the sum with FormetFileSize. The files count only while
     * getCurrentLoginUser is non-empty; with no user, only the in-memory size is reported.
     */
    private String getTotalCacheSize(){

        // 先home首页缓存文件大小
        long otherFileSize = MyApplication.getCacheSize();

        long xmlFileSize = 0;
        if (!DataCenter.Instance().getCurrentLoginUser().equals("")) {
            // 设备列表缓存大小
            xmlFileSize = FileUtils.getFileOrFilesSize(new File(CacheUtil.getCacheDir(PersonalSettingActivity.this), CacheConfigUtil.getTempDeviceListCacheName(PersonalSettingActivity.this)));
            xmlFileSize += FileUtils.getFileOrFilesSize(new File(CacheUtil.getCacheDir(PersonalSettingActivity.this), CacheConfigUtil.getSortCacheFileName(PersonalSettingActivity.this)));
        }

        return FileUtils.FormetFileSize(otherFileSize + xmlFileSize, 0);

    }

    @Override
    public void onDestroy() {

        // Disposing here stops a clear job that is still running from delivering its result to
        // this destroyed activity's views.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }

        // Pairs with the RegUser call in initData and runs before super.onDestroy.
        FunSDK.UnRegUser(mUserId);

        super.onDestroy();
    }
}
