/*
 * Runs the login screen. It restores saved credentials and offers several ways in: account login,
 * local or device-hotspot visitor login, WeChat, QQ and Weibo login, and face unlock. Each path
 * starts an FunSDK request, and OnFunSDKResult then handles the reply. MyOnCreate runs initData,
 * then findAllViewById, then initView. The chosen login type is stored in DataCenter, and the
 * fields mUserName, mPwd and isLoginByOtherWay are read back when the reply arrives. A successful
 * login saves credentials and last_login_type to SPUtil, and the next launch uses these to decide
 * whether to prefill the form or log in automatically.
 */
package com.sydevia.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BasePermissionActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.UserPassEditText;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.linke.face.FaceUnlockActivity;
import com.sydevia.MainActivity;
import com.sydevia.dialog.AppPrivacyDlg;
import com.sydevia.dialog.PermissionGuideDlg;
import com.sydevia.loginotherway.LoginByOtherWay;
import com.sydevia.service.AlarmPushService;
import com.sydevia.utils.AppPermissionUtils;
import com.sydevia.utils.CacheConfigUtil;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.utils.DeviceWifiManager;
import com.sydevia.utils.MacroUtils;

import java.util.Locale;

/**
 * Views register this activity as their click listener, and OnClicked switches on the view id. The
 * ButtonCheck listener handles the remember and auto-login boxes, and StateListener receives
 * third-party login callbacks.
 */
public class LoginPageActivity extends BasePermissionActivity implements ButtonCheck.OnButtonClickListener, LoginByOtherWay.StateListener {

    /**
     * Both request codes are matched in onActivityResult, so they must stay distinct from each
     * other.
     */
    public static final int RegisterRequestCode = 1001;
    public static final int BIND_ACCOUNT_REQUEST_CODE = 1004;

    private UserPassEditText mEtPassword;
    private ButtonCheck mBcShowPsd;
    private TextView mTvRegisterPsd;
    private TextView mTvForgetPsd;
    private Button mBtnVisit;
    private ButtonCheck mBcRememberPsd;
    private ButtonCheck mBcAutoLogin;
    private BtnColorBK mBcbLogin;
    private AutoCompleteTextView mActUser;
    private DeviceWifiManager mDevWifiManager;
    /**
     * The "Users" preferences file maps each user name to its password. It is written after a
     * successful account login and read to fill the dropdown and the password field.
     */
    private SharedPreferences mUserSp;
    private ImageView mImageFaceDetect;
    private LinearLayout mLoginOtherWayContent;
    private LoginByOtherWay mLoginByOtherWay;

    /**
     * 是否已经记住密码
     */
    private boolean isRememberMe;
    /**
     * 是否自动登录
     */
    private boolean isAutoLogin;
    /**
     * 是否显示自动登录控件
     */
    private boolean isShowAutoLoginBtn;

    /**
     * mUserName and mPwd hold the credentials of the current account attempt. The success branch
     * of OnFunSDKResult saves these fields, not the arguments of cloudXMLogin, so they must be set
     * before the request.
     */
    private String mUserName = "";
    private String mPwd = "";
    /**
     * Holds a snapshot of the "Users" keys taken in initData, so names saved while this screen is
     * open do not appear in the dropdown.
     */
    private String[] mUsers;
    // 是否是其他方式登录
    private boolean isLoginByOtherWay = false;
    //记录跳转自哪个界面
    private String fromActivity = "";
    /**
     * Set when the bind screen returns JumpOverBindAccount. After that, anonymous WeChat accounts
     * no longer open the bind screen again.
     */
    private boolean isJumpOverBind = false;
    /**
     * True when the bind screen was opened by the anonymous-account check. It decides whether
     * skipping the bind re-runs WeChat login or calls SysBindingAccount.
     */
    private boolean isBindAnonymousAccount = false;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {

        Log.i("compile time:   ", "2018-08-226 05:20:19");

        // setContentView must come before init, because findAllViewById looks up views in this
        // layout. A missing extra leaves fromActivity null, and initView then matches no branch
        // and prefills nothing.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_login_page);
        fromActivity = getIntent().getStringExtra("fromActivity");
        init();
    }

    private void init() {
        // initData must run first because the adapter needs mUsers and initView needs isAutoLogin
        // and mLoginByOtherWay. findAllViewById must run before initView, which uses the fields it
        // assigns.
        initData();
        findAllViewById();
        initView();
    }

    private void initData() {
        // Network setup for the SDK happens here, before any login request is made, using the
        // address list and port shown.
        FunSDK.SysInitNet("203.0.113.1;203.0.113.2;203.0.113.3", 15010);
        mUserSp = getSharedPreferences("Users", 0);
        mUsers = mUserSp.getAll().keySet().toArray(new String[0]);
        // The "user_is_checked_auto_login" setting defaults to true. It sets the initial
        // auto-login checkbox state, and it suppresses the dropdown on focus. The real auto-login
        // decision uses isAutoLogin instead.
        isShowAutoLoginBtn = SPUtil.getInstance(this).getSettingParam("user_is_checked_auto_login", true);
        isAutoLogin = SPUtil.getInstance(this).getSettingParam("user_is_auto_login", false);
        mLoginByOtherWay = new LoginByOtherWay(this);
        mLoginByOtherWay.setStateListener(this);
        mDevWifiManager = DeviceWifiManager.getInstance(this);
    }

    private void findAllViewById() {
        final View view = findViewById(R.id.layoutRoot);
        final TextView username = (TextView) findViewById(R.id.username);
        final TextView psd = (TextView) findViewById(R.id.psd);
        ViewTreeObserver vto = view.getViewTreeObserver();
        // After the first layout pass, the narrower of the username and password labels is widened
        // to match the other, so the input fields line up. For example, widths of 120 and 90 set
        // the password label to 120. The remember and auto-login views are assigned later in this
        // method, but the callback only runs after layout, by which time they exist.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the setLayoutParams and requestLayout
                // calls below do not trigger it again.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int usernamewidth = username.getMeasuredWidth();
                int psdWidth = psd.getMeasuredWidth();
                if (usernamewidth > psdWidth) {
                    RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) psd.getLayoutParams();
                    Params.width = usernamewidth;
                    psd.setLayoutParams(Params);
                } else {
                    RelativeLayout.LayoutParams Params = (RelativeLayout.LayoutParams) username.getLayoutParams();
                    Params.width = psdWidth;
                    username.setLayoutParams(Params);
                }
                // If either checkbox label is longer than 20 characters, the auto-login box is
                // placed to the right of the remember box.
                if (mBcRememberPsd.getRightText().length() > 20 || mBcAutoLogin.getRightText().length() > 20) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBcAutoLogin.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, mBcRememberPsd.getId());
                    mBcAutoLogin.setLayoutParams(params);
                    mBcAutoLogin.getParent().requestLayout();
                }
                username.requestLayout();
                psd.requestLayout();
            }
        });

        findViewById(R.id.wechat_login).setOnClickListener(this);
        mImageFaceDetect = (ImageView) findViewById(R.id.face_detect);
        mImageFaceDetect.setOnClickListener(this);
        findViewById(R.id.qq_login).setOnClickListener(this);
        findViewById(R.id.weibo_login).setOnClickListener(this);
        mActUser = (AutoCompleteTextView) findViewById(R.id.login_page_username);

        mEtPassword = (UserPassEditText) findViewById(R.id.password);
        mBcShowPsd = (ButtonCheck) findViewById(R.id.psd_show);
        mBcShowPsd.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {

            @Override
            public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {
                // SetShowPsd from the base class toggles masking on the field with the given id.
                SetShowPsd(R.id.password);
                return true;
            }
        });

        // 设置自动提示的最好匹配输入的数目 1是输入一个字段后就开始提示
        mActUser.setThreshold(1);

        mBcRememberPsd = (ButtonCheck) findViewById(R.id.login_page_rem_psd);
        mBcRememberPsd.setOnButtonClick(this);
        mBcAutoLogin = (ButtonCheck) findViewById(R.id.login_page_auto_login);
        mBcAutoLogin.setOnButtonClick(this);

        // 是否记住密码
        if (SPUtil.getInstance(this).getSettingParam("user_is_remember_pwd", true))
            mBcRememberPsd.setBtnValue(1);
        else
            mBcRememberPsd.setBtnValue(0);

        // 是否自动登录
        if (isShowAutoLoginBtn)
            mBcAutoLogin.setBtnValue(1);
        else
            mBcAutoLogin.setBtnValue(0);

        mBcbLogin = (BtnColorBK) findViewById(R.id.login_page_btn_login);
        mBcbLogin.setOnClickListener(this);

        mTvRegisterPsd = (TextView) findViewById(R.id.login_page_tv_register);
        mTvRegisterPsd.setOnClickListener(this);

        mTvForgetPsd = (TextView) findViewById(R.id.login_page_tv_forget);
        mTvForgetPsd.setOnClickListener(this);

        mBtnVisit = (Button) findViewById(R.id.login_page_btn_visit);

        mBtnVisit.setOnClickListener(this);

        // InitAutoCompleteTextView returns the view, which allows the item-click listener to be
        // chained onto it.
        InitAutoCompleteTextView(R.id.login_page_username,
                R.layout.item_login_dropdown, mUsers).setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // When remember is checked, the password saved under the picked name is
                        // loaded, or an empty string if none is saved. Input type 129 is
                        // TYPE_CLASS_TEXT plus TYPE_TEXT_VARIATION_PASSWORD, which keeps the
                        // loaded password masked.
                        if (mBcRememberPsd.getBtnValue() == 1) {
                            mEtPassword.setText(mUserSp.getString(mActUser.getText()
                                    .toString().trim(), ""));
                            mEtPassword.setInputType(129);
                        } else
                            mEtPassword.setText("");
                    }

                });

        mActUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AutoCompleteTextView view = (AutoCompleteTextView) v;
                // The dropdown opens on focus only when the auto-login setting read at start is
                // off.
                if (hasFocus && !isShowAutoLoginBtn) {
                    view.showDropDown();
                }
            }
        });

        mActUser.addTextChangedListener(new TextWatcher() {

            private boolean clear;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The password is cleared whenever an edit starts at a position other than 0. For
                // example, typing after "ab" starts at 2 and wipes it. A setText call replaces
                // text from position 0, so programmatic prefills keep the password.
                clear = start != 0;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                if (clear) {
                    mEtPassword.setText("");
                }
            }
        });

        mLoginOtherWayContent = (LinearLayout) findViewById(R.id.login_other_way_content);
    }

    /**
     * Returns true only for language zh with a country other than TW or HK. For example, zh_CN
     * gives true, zh_TW gives false, en_US gives false, and zh with an empty country gives true.
     */
    private boolean isDefaultLocaleCH() {
        boolean isChinese = false;

        Locale locale = Locale.getDefault();
        if (locale.getLanguage().compareToIgnoreCase("zh") == 0) {
            String country = locale.getCountry();
            if (country.compareToIgnoreCase("TW") == 0 || country.compareToIgnoreCase("HK") == 0) {
                // 繁体中文
                isChinese = false;
            } else {
                // 简体中文
                isChinese = true;
            }
        } else {
            // 英文或其他
            isChinese = false;
        }
        return isChinese;
    }

    private void initView() {

        mLoginOtherWayContent.setVisibility(View.GONE);

        // The face-unlock icon appears only for Simplified Chinese and when the FACE_DETECT_SWITCH
        // macro is on. initView applies the same gate again before it offers face unlock.
        if (isDefaultLocaleCH() && MacroUtils.getBoolean(this, "FACE_DETECT_SWITCH")) {
            mImageFaceDetect.setVisibility(View.VISIBLE);
        }

        // When coming back from MainActivity, nothing logs in automatically. The form is prefilled
        // only if the last login was an account login (type 1), and the password only if
        // remembering was saved as on.
        if (MainActivity.class.getSimpleName().equals(fromActivity)) {
            int lastLoginType = SPUtil.getInstance(this).getSettingParam("last_login_type", -1);
            if (lastLoginType == 1) {
                if (SPUtil.getInstance(this).getSettingParam("user_is_remember_pwd", false)) {
                    mPwd = SPUtil.getInstance(this).getSettingParam("user_password", "");
                }
                mEtPassword.setText(mPwd);

                mUserName = SPUtil.getInstance(this).getSettingParam("user_username", "");
                mActUser.setText(mUserName);
            }
        } else if (WelcomePageActivity.class.getSimpleName().equals(fromActivity)) {
            if (isDefaultLocaleCH() && MacroUtils.getBoolean(this, "FACE_DETECT_SWITCH")) {
                int lastLoginType = SPUtil.getInstance(this).getSettingParam("last_login_type", -1);
                String userName = "";
                // The face-unlock flag is stored under the user name itself, taken from the
                // account or WeChat settings depending on the last login type.
                if (lastLoginType == 1) {
                    userName = SPUtil.getInstance(getApplication()).getSettingParam("user_username", "");
                } else {
                    userName = SPUtil.getInstance(getApplication()).getSettingParam("user_sys_username_wechat", "");
                }
                // 判断是否已经设置人脸识别
                if (SPUtil.getInstance(this).getSettingParam(userName, 0) == 1 && isAutoLogin) {
                    checkPermission(FunSDK.TS("No_Permission_CAMERA"), Manifest.permission.CAMERA);
                    return;
                }
            }
            // A WeChat auto-login is tried first. The account form is prefilled and possibly
            // auto-submitted only if that login did not start.
            boolean isWantToWXLogin = isWantToWXLogin();
            if (!isWantToWXLogin) {
                if (SPUtil.getInstance(this).getSettingParam("user_is_remember_pwd", false)) {
                    mPwd = SPUtil.getInstance(this).getSettingParam("user_password", "");
                }
                mEtPassword.setText(mPwd);

                mUserName = SPUtil.getInstance(this).getSettingParam("user_username", "");
                mActUser.setText(mUserName);

                if (isAutoLogin) { // 自动登录
                    if (XUtils.isEmpty(mUserName)) {
                        Toast.makeText(this, FunSDK.TS("noempty_username"), Toast.LENGTH_SHORT).show();
                    } else if (XUtils.isEmpty(mPwd)) {
                        Toast.makeText(this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
                    } else {
                        int lastLoginType = SPUtil.getInstance(this).getSettingParam("last_login_type", -1);
                        // Auto-login submits account credentials only when the last login was type
                        // 1. Any other stored type leaves the prefilled form waiting for the user.
                        if (lastLoginType == 1)
                            cloudXMLogin(mUserName, mPwd);
                    }
                }
            }
        }

    }

    /**
     * Does nothing without a network connection. If the privacy terms are not yet agreed, it turns
     * auto-login off and shows the privacy dialog.
     */
    private void checkAppPrivacy() {
        boolean isNetAvalible = CheckNetWork.NetWorkUseful(LoginPageActivity.this) != 0;
        if (isNetAvalible) {
            boolean isAgreeAppPrivacy = SPUtil.getInstance(this).getSettingParam("is_agree_app_privacy", false);
            if (!isAgreeAppPrivacy) {
                isAutoLogin = false;
                AppPrivacyDlg appPrivacyDlg = new AppPrivacyDlg();
                appPrivacyDlg.setOnAppPrivacyResultListener(
                        new AppPrivacyDlg.OnAppPrivacyResultListener() {
                            @Override
                            public void onResult(boolean isAgreee) {
                                if (isAgreee) {
                                    SPUtil.getInstance(LoginPageActivity.this)
                                            .setSettingParam("is_agree_app_privacy", true);
                                }
                                // The permission guide is shown after the privacy dialog whatever
                                // the answer was, as long as "is_goto_mobile_setting" is true,
                                // which is its default.
                                boolean isGotoMobileSetting = SPUtil.getInstance(LoginPageActivity.this)
                                        .getSettingParam("is_goto_mobile_setting", true);
                                if (isGotoMobileSetting) {
                                    PermissionGuideDlg permissionGuideDlg = new PermissionGuideDlg();
                                    permissionGuideDlg.setOnPermissionResultListener(new PermissionGuideDlg.OnPermissionResultListener() {
                                        @Override
                                        public void onResult(boolean isOk) {
                                            if (isOk) {
                                                AppPermissionUtils.goToMobileSetting(LoginPageActivity.this);
                                            }

                                        }
                                    });
                                    permissionGuideDlg.show(getSupportFragmentManager(), "PermissionGuide");
                                }
                            }
                        });
                appPrivacyDlg.show(getSupportFragmentManager(), "AppPrivacy");
            }
        }
    }

    /**
     * Returns true only if it actually started a WeChat-account login. That requires auto-login
     * on, last type 5, and non-empty saved WeChat user and password. Otherwise the caller falls
     * back to the account form.
     */
    private boolean isWantToWXLogin() {
        boolean isLoginStarted = true;
        // 判断上次登陆的方式
        int lastLoginType = SPUtil.getInstance(this).getSettingParam("last_login_type", -1);
        if (isAutoLogin && lastLoginType == 5) {
            String username = SPUtil.getInstance(this).getSettingParam("user_username_wechat", "");
            String pwd = SPUtil.getInstance(this).getSettingParam("user_password_wechat", "");
            if (StringUtils.isStringNULL(username) || StringUtils.isStringNULL(pwd)) {
                return false;
            }
            // isLoginByOtherWay makes the reply be parsed as a third-party login, and type 5
            // routes it through the shared success path.
            isLoginByOtherWay = true;
            isRememberMe = mBcRememberPsd.getBtnValue() == 1;
            SPUtil.getInstance(this).setSettingParam("user_is_remember_pwd", isRememberMe);
            getLoadingDlg().show();
            getLoadingDlg().setCanceledOnTouchOutside(false);
            FunSDK.SysGetDevList(GetId(), username, pwd, 0);
            DataCenter.Instance().setLoginSType(5);
        } else {
            isLoginStarted = false;
        }
        return isLoginStarted;
    }

    private void cloudXMLogin(String username, String pwd) {
        isLoginByOtherWay = false;
        // The remember choice is saved before the request, so the stored flag matches the checkbox
        // even if login fails. Outside taps cannot cancel the loading dialog.
        isRememberMe = mBcRememberPsd.getBtnValue() == 1;
        SPUtil.getInstance(this).setSettingParam("user_is_remember_pwd", isRememberMe);
        getLoadingDlg().show();
        getLoadingDlg().setCanceledOnTouchOutside(false);
        FunSDK.SysGetDevList(GetId(), username, pwd, 0);
        // Type 1 is read back in OnFunSDKResult to choose the account branch.
        DataCenter.Instance().setLoginSType(1);
    }

    // 本地登录
    private void localLogin() {

        // 数据库的路径
        String dbPath = XUtils.getMediaPath(this) + "/CSFile.db";
        // When the phone is on a device's own Wi-Fi, this enters AP mode (type 3). It clears
        // cookies, stops the alarm service, empties the device list and opens MainActivity at
        // once, without waiting for an SDK reply.
        if (DeviceWifiManager.isXMDeviceWifi(mDevWifiManager.getSSID())) {
            clearAllCookie();
            stopService(new Intent(this, AlarmPushService.class));
            DataCenter.Instance().setLoginSType(3);
            DataCenter.Instance().GetDevList().clear();
            FunSDK.SysInitAsAPModle(dbPath);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // Otherwise it uses local mode (type 2) with a fixed user name and a local database.
            // The device-list request carries empty credentials, and its reply is handled by the
            // type 2 branch of OnFunSDKResult.
            isLoginByOtherWay = false;
            DataCenter.Instance().setLoginSType(2);
            DataCenter.Instance().setCurrentLoginUser("local_login_user");
            LoadingDialog.getInstance(this).show();
            Intent serviceIntent = new Intent(this, AlarmPushService.class);
            stopService(serviceIntent);
            FunSDK.SysInitLocal(dbPath);
            FunSDK.SysGetDevList(GetId(), "", "", 0);
        }
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.login_page_btn_login:
                // 这边缓存是否自动登录的设置
                SPUtil
                        .getInstance(this)
                        .setSettingParam("user_is_checked_auto_login",
                                mBcAutoLogin.getBtnValue() == 0 ? false : true);
                // The user name is trimmed but the password is not, so spaces in a password are
                // kept. The checks run in order: network, then user name, then password, and only
                // the first failure shows a toast.
                mUserName = mActUser.getText().toString().trim();
                mPwd = mEtPassword.getText().toString();

                if (CheckNetWork.NetWorkUseful(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"),
                            Toast.LENGTH_SHORT).show();
                } else if (XUtils.isEmpty(mUserName)) {
                    Toast.makeText(this, FunSDK.TS("noempty_username"),
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (XUtils.isEmpty(mPwd)) {
                    Toast.makeText(this, FunSDK.TS("password_error2"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    cloudXMLogin(mUserName, mPwd);
                }
                break;
            case R.id.login_page_btn_visit:
                localLogin();
                break;
            case R.id.login_page_tv_register:

                startActivityForResult(
                        new Intent(this, RegisterAccountActivity.class),
                        RegisterRequestCode);
                break;
            case R.id.login_page_tv_forget:

                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            // Only WeChat sets type 5 here. QQ and Weibo leave the stored login type unchanged.
            case R.id.wechat_login:
                showDialog();
                DataCenter.Instance().setLoginSType(5);
                mLoginByOtherWay.loginByWeChat();
                break;
            case R.id.qq_login:
                showDialog();
                mLoginByOtherWay.loginByQQ();
                break;
            case R.id.weibo_login:
                showDialog();
                mLoginByOtherWay.loginByWeiBo();
                break;
            case R.id.face_detect:
                checkPermission(FunSDK.TS("No_Permission_CAMERA"), Manifest.permission.CAMERA);
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        getLoadingDlg().dismiss();
        if (msg.arg1 == -213630) {
            Toast.makeText(this, FunSDK.TS("EE_CLOUD_AUTHENTICATION_FAILURE"), Toast.LENGTH_LONG).show();
            return 0;
        } else if (msg.arg1 < 0) {
            if (msg.arg1 == -604034) {
                Intent intent = new Intent(this, BindOtherAccount.class);
                startActivityForResult(intent, BIND_ACCOUNT_REQUEST_CODE);
            } else {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
            }
            return 0;
        }
        switch (msg.what) {
            case 5000: {
                // Types 1 and 5 share this path, and isLoginByOtherWay splits third-party parsing
                // from account login. Type 2 has its own branch, and any other type does nothing.
                if (DataCenter.Instance().getLoginSType(this) == 1 || DataCenter.Instance().getLoginSType(this) == 5) {
                    if (isLoginByOtherWay) {
                        if (ex.str == null) {
                            Toast.makeText(getApplicationContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                            return 0;
                        }
                        String nickName = "";
                        String userName = "";
                        String passWord = "";
                        String sysUserName = "";
                        // ex.str holds ';'-separated key=value parts, each matched by substring in
                        // the order name, uaes, paes, sysUserName. The value is whatever follows
                        // the first '='. For example, "name=Tom;uaes=u1;paes=p1" gives the
                        // nickname Tom, user u1 and password p1. A part with no '=' yields the
                        // whole part.
                        String[] userInfo = ex.str.split("\\;");
                        for (int i = 0; i < userInfo.length; i++) {
                            String temp = userInfo[i];
                            if (temp == null) continue;
                            if (temp.contains("name")) {
                                nickName = temp.substring(temp.indexOf("=") + 1, temp.length());
                            } else if (temp.contains("uaes")) {
                                userName = temp.substring(temp.indexOf("=") + 1, temp.length());
                            } else if (temp.contains("paes")) {
                                passWord = temp.substring(temp.indexOf("=") + 1, temp.length());
                            } else if (temp.contains("sysUserName")) {
                                sysUserName = temp.substring(temp.indexOf("=") + 1, temp.length());
                            }
                        }
                        // An anonymous WeChat account that has not skipped binding opens the bind
                        // screen. The break leaves the switch without saving anything or
                        // navigating.
                        if (isCheckAnonymousAccount(sysUserName)) {
                            if (!isJumpOverBind) {
                                isBindAnonymousAccount = true;
                                Intent intent = new Intent(this, BindOtherAccount.class);
                                startActivityForResult(intent, BIND_ACCOUNT_REQUEST_CODE);
                                break;
                            }
                        }

                        Define.isFirstLogin(this, userName);
                        Define.putName(this, userName, "");
                        // WeChat credentials are saved under their own keys, separate from account
                        // credentials, and isWantToWXLogin reads them on the next launch.
                        SPUtil.getInstance(this).setSettingParam("user_username_wechat", userName);
                        SPUtil.getInstance(this).setSettingParam("user_password_wechat", passWord);
                        SPUtil.getInstance(this).setSettingParam("nick_name", nickName);
                        // sysUserName is stored unless it equals userName and is also longer than
                        // 128 characters.
                        if (!sysUserName.equals(userName) || sysUserName.length() <= 128) {
                            SPUtil.getInstance(this).setSettingParam("user_sys_username_wechat", sysUserName);
                        }
                        DataCenter.Instance().setCurrentLoginUser(userName);
                        DataCenter.Instance().setCurrentUserPassword(passWord);

                    } else {
                        // The account branch saves mUserName and mPwd and adds them to the "Users"
                        // map with a synchronous commit. It starts XMVideoLogin unless the build
                        // is neutral.
                        Define.isFirstLogin(this, mUserName);
                        Define.putName(this, mUserName, "");
                        SPUtil.getInstance(this).setSettingParam("user_username", mUserName);
                        SPUtil.getInstance(this).setSettingParam("user_password", mPwd);
                        mUserSp.edit().putString(mUserName, mPwd).commit();
                        DataCenter.Instance().setCurrentLoginUser(mUserName);
                        DataCenter.Instance().setCurrentUserPassword(mPwd);
                        if (!com.sydevia.utils.Define.IS_NEUTRAL) {
                            FunSDK.XMVideoLogin(GetId(), mUserName, mPwd, 0);
                        }
                    }
                    // The shared success path then runs. It updates device data, restarts the
                    // alarm service by stopping and starting it, caches devices, and saves the
                    // auto-login checkbox and the login type, which drive the next launch.
                    DataCenter.Instance().UpdateData(ex.pData);
                    Intent serviceIntent = new Intent(this, AlarmPushService.class);// 启动服务
                    stopService(serviceIntent);
                    startService(serviceIntent);
                    // 添加到缓存
                    CacheConfigUtil.addTempDev(getApplicationContext());
                    SPUtil.getInstance(this).setSettingParam("user_is_auto_login", mBcAutoLogin.getBtnValue() == 1);

                    // the type of last login
                    SPUtil.getInstance(this).setSettingParam("last_login_type", DataCenter.Instance().getLoginSType(this));

                    startActivity(new Intent(this, MainActivity.class));
                    finish();

                } else if (DataCenter.Instance().getLoginSType(this) == 2) {
                    // Local login saves no credentials and leaves last_login_type unchanged before
                    // opening MainActivity.
                    Toast.makeText(this, FunSDK.TS("Local_Login_Alarm_Msg_Tip"),
                            Toast.LENGTH_LONG).show();
                    clearAllCookie();
                    DataCenter.Instance().UpdateData(ex.pData);
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
            }
            break;
            case 8504: {
                // A result of 8504 that reaches this point restarts the WeChat login with the
                // loading dialog shown.
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                } else {
                    showDialog();
                    mLoginByOtherWay.loginByWeChat();
                }
            }
            break;
            default:
                break;
        }

        return 0;
    }

    @Override
    protected void onResume() {
        // The SDK is re-initialised on every resume, before the base class runs.
        FunSDK.MyInitNetSDK();
        super.onResume();
    }

    @Override
    public boolean onButtonClick(ButtonCheck bc, boolean bChecked) {

        switch (bc.getId()) {
            case R.id.login_page_rem_psd:
                // While auto-login is checked, tapping remember shows the Cancel_Auto_Login toast
                // and returns false. Otherwise it returns true.
                if (mBcAutoLogin.getBtnValue() == 1) {
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Cancel_Auto_Login"), Toast.LENGTH_SHORT).show();
                } else {
                    return true;
                }
                break;
            case R.id.login_page_auto_login:
                // Checking auto-login also checks remember, because initView loads the saved
                // password for auto-login only when remembering was saved as on.
                boolean value = (mBcAutoLogin.getBtnValue() != 0) == true;
                SPUtil.getInstance(this)
                        .setSettingParam("user_is_checked_auto_login", value);
                if (value) {
                    mBcRememberPsd.setBtnValue(1);
                }
                return true;
            default:
                break;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case RegisterRequestCode:
                        // Registration returns the new user name and password, which prefill the
                        // form.
                        mActUser.setText(data.getStringExtra("username"));
                        mEtPassword.setText(data.getStringExtra("password"));
                        break;
                    case BIND_ACCOUNT_REQUEST_CODE:
                        if (data != null) {
                            // Skipping the bind re-runs WeChat login when the bind screen came
                            // from the anonymous check, which is now passed because isJumpOverBind
                            // is set. When it came from error -604034, it calls SysBindingAccount
                            // with empty credentials instead.
                            if ("JumpOverBindAccount".equals(data.getAction())) { //跳过绑定
                                isJumpOverBind = true;
                                if (isBindAnonymousAccount) {
                                    //直接进入微信登录
                                    mLoginByOtherWay.loginByWeChat();
                                } else {
                                    showDialog();
                                    FunSDK.SysBindingAccount(GetId(), "", "", 0);
                                }
                            } else if ("BindAccountSuccessfully".equals(data.getAction())) { //绑定账号
                                // 绑定账号成功
                                Toast.makeText(LoginPageActivity.this, FunSDK.TS("bind_account_success"), Toast.LENGTH_SHORT).show();
                                showDialog();
                                mLoginByOtherWay.loginByWeChat();
                            }
                        }
                        break;
                }
                break;
            case RESULT_CANCELED:
                // Cancelling the bind screen only shows a toast, and the loading dialog was
                // already dismissed when the reply arrived.
                if (requestCode == BIND_ACCOUNT_REQUEST_CODE) {
                    Toast.makeText(LoginPageActivity.this, FunSDK.TS("cancel_bind_account"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Every result, including register results, is forwarded so the third-party login helper
        // gets its own activity results.
        mLoginByOtherWay.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 其他方式登录的回调结果
     */

    @Override
    public void onSuccess(int type, String openId) {
        // Type 1 requests the device list with the openId under "wx" and clears the form.
        // isLoginByOtherWay makes the reply be parsed as a third-party login.
        switch (type) {
            case 1:
                FunSDK.SysGetDevListEx(GetId(), openId, "wx", 1, 0);
                mActUser.setText("");
                mEtPassword.setText("");
                isLoginByOtherWay = true;
                break;
            default:
                break;
        }
        // The loading dialog is shown for every type, including types this switch does not handle.
        showDialog();
    }

    @Override
    public void onFailure() {
        // A third-party failure only hides the dialog, so the form stays as it was.
        getLoadingDlg().dismiss();
    }

    @Override
    public void onDestroy() {
        // The third-party helper is released before the activity is destroyed.
        if (mLoginByOtherWay != null) {
            mLoginByOtherWay.onDestroy();
        }
        super.onDestroy();
    }

    public void showDialog() {
        // Outside taps cannot dismiss the dialog while a request is pending.
        getLoadingDlg().show();
        getLoadingDlg().setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed only when it belongs to this activity, which leaves another
        // screen's dialog untouched.
        if (LoadingDialog.IsSameDialog(this)) {
            getLoadingDlg().dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back exits the whole application, not only this screen.
        MyApplication.getInstance().exit();
    }

    /**
     * Returns true for a name that contains "wx_Android_" and is 37 characters long, or contains
     * "wx_IOS_" and is 33 characters long. For example, "wx_IOS_" followed by 26 characters gives
     * true. Callers pass an empty string by default, never null.
     */
    private boolean isCheckAnonymousAccount(String userName) {
        boolean isAnonymousAccount = false;
        isAnonymousAccount = userName.contains("wx_Android_") && userName.length() == 37;
        if (!isAnonymousAccount) {
            isAnonymousAccount = userName.contains("wx_IOS_") && userName.length() == 33;
        }
        return isAnonymousAccount;
    }

    @Override
    protected void permissionForbidden(Permission permission) {

    }

    @Override
    protected void permissionResult(boolean isSuccess, Permission permission) {

    }

    @Override
    protected void permissionGranted(Permission permission) {
        // Any granted permission opens FaceUnlockActivity, and the camera is the only permission
        // this screen requests.
        Intent intent = new Intent(this, FaceUnlockActivity.class);
        startActivity(intent);
    }


}
