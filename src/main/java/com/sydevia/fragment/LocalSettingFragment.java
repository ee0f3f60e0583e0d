/*
 * Drives an account and settings screen: it shows the signed-in name, lets some accounts rename
 * themselves, and routes menu taps to other screens, to logout or to an app restart. The fragment
 * registers with FunSDK in onCreate and sends user-info, name-check and rename requests
 * asynchronously. Their replies arrive in OnFunSDKResult, which updates the name label, the
 * phone-binding row and the rename dialog. onResume picks what to show from the login type and,
 * while mBind is false, asks for user info again. The rename dialog is built once and kept in a
 * field, and the SDK registration is released in onDestroy.
 */
package com.sydevia.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.base.BaseFragment;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.ListSelectItem;
import com.ui.controls.dialog.LoadingDialog;
import com.utils.VerificationUtils;
import com.xm.csee.R;
import com.sydevia.activity.AboutAppActivity;
import com.sydevia.activity.BindngPhoneActivity;
import com.sydevia.activity.FeedbackActivity;
import com.sydevia.activity.HelpWebActivity;
import com.sydevia.activity.PersonalSettingActivity;
import com.sydevia.activity.WebMallActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.EditTextDialog;
import com.sydevia.service.AlarmPushService;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.widget.MarqueeView;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalSettingFragment extends BaseFragment implements View.OnClickListener, IFunSDKResult {
    private ImageView mIvUser;
    private MarqueeView mTvName;
    /**
     * mLsiPersonalPhone is hidden when the view is built and becomes visible only when a user-info
     * reply finds no valid phone or email.
     */
    private ListSelectItem mLsiPersonalPhone, mLsiPersonalXM;
    private ListSelectItem mLsiPersonalSet, mLsiPersonalAbout, mLsiPresonalHelp,mListFeedback;
    private TextView mTvExitLogin, mTvExitApp;
    private Activity mActivity;
    /**
     * Handle returned by FunSDK.RegUser; every request passes it first so that its reply is
     * delivered to OnFunSDKResult.
     */
    private int mUserId;
    /**
     * Set only by the user-info reply; while it is false, onResume for login types 1 and 5 keeps
     * requesting user info. It starts as false, so unboxing it in !mBind cannot meet a null.
     */
    private Boolean mBind = false;
    /**
     * Offset added to the sequence number of name-availability checks; replies with seq at or
     * above it skip the generic error popup. For example, checking a 7-character name sends seq
     * 69905 + 7 = 69912.
     */
    private final int InitValue = 69905;
    /**
     * Created on the first rename tap and reused for all later taps.
     */
    private EditTextDialog dialog;
    /**
     * Last text sent for an availability check; a reply is applied only while the dialog still
     * holds this text, so a reply for an earlier keystroke cannot overwrite the state for a newer
     * one.
     */
    private String checkUserName = "";
    /**
     * Text submitted for renaming, kept so that the success reply can store and display it.
     */
    private String newName = "";

    @Override
    public void onAttach(Activity activity) {
        // Saved here and used as the context for intents, preferences and dialogs, so it is only
        // set once the fragment is attached.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers before any request is sent; the returned id ties the replies to this fragment
        // until UnRegUser in onDestroy.
        mUserId = FunSDK.RegUser(this);
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_personal_center, container, false);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mIvUser = (ImageView) v.findViewById(R.id.userhead);
        mIvUser.setOnClickListener(this);
        mTvName = (MarqueeView) v.findViewById(R.id.local_user);
        mTvName.setOnClickListener(this);
        mLsiPersonalXM = (ListSelectItem) v.findViewById(R.id.local_xm_mall);
        mLsiPersonalPhone = (ListSelectItem) v.findViewById(R.id.binding_mobile);
        mLsiPersonalSet = (ListSelectItem) v.findViewById(R.id.personal_set);
        mListFeedback= (ListSelectItem) v.findViewById(R.id.personal_feedback);
        mLsiPersonalAbout = (ListSelectItem) v.findViewById(R.id.personal_about);
        mLsiPresonalHelp = (ListSelectItem) v.findViewById(R.id.personal_help);
        mTvExitLogin = (TextView) v.findViewById(R.id.logout_account);
        mTvExitApp = (TextView) v.findViewById(R.id.exit_app);
        // Both rows start hidden; only the user-info reply can show the phone row, and nothing in
        // this class shows the mall row.
        mLsiPersonalXM.setVisibility(View.GONE);
        mLsiPersonalPhone.setVisibility(View.GONE);
        mLsiPersonalXM.setOnClickListener(this);
        mLsiPersonalPhone.setOnClickListener(this);
        mLsiPersonalSet.setOnClickListener(this);
        mListFeedback.setOnClickListener(this);
        mLsiPersonalAbout.setOnClickListener(this);
        mLsiPresonalHelp.setOnClickListener(this);
        mTvExitLogin.setOnClickListener(this);
        mTvExitApp.setOnClickListener(this);
        mTvExitLogin.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The login type is read again in each branch. For type 1 the stored name is shown at once
        // and may later be replaced by the username from the user-info reply.
        if (DataCenter.Instance().getLoginSType(getContext()) == 1) {
            String loginName = DataCenter.Instance().getCurrentLoginUser();
            String loginPwd = DataCenter.Instance().getCurrentUserPassword();
            mTvName.setDrawText(loginName);
            if (!mBind) // 本地账户是否绑定了手机号码
                FunSDK.SysGetUerInfo(mUserId, loginName, loginPwd, 0);

        } else if (DataCenter.Instance().getLoginSType(getContext()) == 2) {//游客模式
            mTvName.setDrawText(FunSDK.TS("login_visit"));
        } else if (DataCenter.Instance().getLoginSType(getContext()) == 5) {//微信登陆
            // For type 5 the label is not set here; it is filled in by the user-info reply, using
            // credentials read from the preference store.
            if (!mBind) {
                String loginName = SPUtil.getInstance(mActivity).getSettingParam("user_username_wechat", "");
                String loginPwd = SPUtil.getInstance(mActivity).getSettingParam("user_password_wechat", "");
                FunSDK.SysGetUerInfo(mUserId, loginName, loginPwd, 0);
            }
        } else if (DataCenter.Instance().getLoginSType(getContext()) == 3) {
            mTvName.setDrawText(FunSDK.TS("Current_link_model_ap"));
            // For type 3 the logout entry is hidden; it is shown again only when the view is
            // rebuilt in onViewCreated.
            mTvExitLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the avatar and the name label fall into the same rename case.
        switch (v.getId()) {
            case R.id.binding_mobile:///绑定手机页面
                Intent mobileIntent = new Intent(mActivity, BindngPhoneActivity.class);
                startActivity(mobileIntent);
                break;
            case R.id.userhead://修改用户名
            case R.id.local_user:
                // Renaming is offered only for login type 5 when the stored system username
                // contains "wx_IOS_" or "wx_Android_"; any other tap on the name does nothing.
                if (DataCenter.Instance().getLoginSType(getContext()) == 5) {
                    String name = SPUtil.getInstance(mActivity).getSettingParam("user_sys_username_wechat", "");
                    if (name.contains("wx_IOS_") || name.contains("wx_Android_")) {//包含这里修改用户名
                        if (dialog == null) {
                            // The listeners below read the dialog field when they run, which is
                            // after this assignment has completed.
                            dialog = new EditTextDialog()
                                    .setHintText(FunSDK.TS("Example_for_Modify_UserName"))
                                    .setTitle(FunSDK.TS("Modify_The_Username"))
                                    .setTip(FunSDK.TS("Modify_The_Username_Tips"))
                                    .setEditListener(new EditTextDialog.EditResultListener() {
                                        @Override
                                        public void onResult(String text) {
                                            // Empty text and text equal to the hint are ignored.
                                            // Otherwise a loading dialog is shown, and the next
                                            // SDK reply of any kind dismisses it.
                                            if (StringUtils.isNotEmpty(text) &&
                                                    !text.equals(FunSDK.TS("Example_for_Modify_UserName"))) {
                                                LoadingDialog.getInstance(mActivity).show(FunSDK.TS("saving"));
                                                newName = text;
                                                FunSDK.SysModifyUserName(mUserId, text, 0);
                                            }
                                        }
                                    })
                                    .setTextChangedListener(new EditTextDialog.SimpleTextWatcher() {
                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            // Each edit is validated locally first. An invalid
                                            // name disables confirmation, while a valid one
                                            // re-enables it and sends an availability check with
                                            // seq = length + InitValue.
                                            if (!VerificationUtils.isXMAccountUserNameCorrect(s.toString())) {
                                                dialog.setTip(FunSDK.TS("illegal_username")).
                                                        setTipTextColor(getResources().getColor(R.color.red)).
                                                        setEnable(false, getResources().getColor(R.color.hint_color));
                                            } else {
                                                dialog.setTip(FunSDK.TS("Modify_The_Username_Tips")).
                                                        setTipTextColor(getResources().getColor(R.color.black)).
                                                        setEnable(true, getResources().getColor(com.ui.libs.R.color.theme_color));

                                                // Recorded before the request is sent so that the
                                                // 5046 reply can be matched against the current
                                                // text.
                                                checkUserName = "";
                                                checkUserName = s.toString();
                                                // 检查用户名是否被占用
                                                FunSDK.SysCheckUserRegiste(mUserId, s.toString(), s.length() + InitValue);
                                            }
                                        }
                                    });
                        }
                        // The isAdded check keeps a quick second tap from showing the dialog
                        // twice. The tip is reset because a previous session may have left the red
                        // error text.
                        if (!dialog.isAdded()) {
                            dialog.setTip(FunSDK.TS("Modify_The_Username_Tips"))
                                    .setTipTextColor(getResources().getColor(R.color.black));
                            dialog.show(mActivity.getFragmentManager(), "cnm");
                        }
                    }
                }
                break;
            case R.id.local_xm_mall://商城
                // 判断网络是否可用
                if (CheckNetWork.NetWorkUseful(mActivity) == 0) {
                    Toast.makeText(mActivity, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                } else {
                    Intent mall = new Intent(mActivity, WebMallActivity.class);
                    startActivity(mall);
                }
                break;
            case R.id.personal_set://系统设置
                Intent set = new Intent(mActivity, PersonalSettingActivity.class);
                startActivity(set);
                break;
            case R.id.personal_feedback://问题反馈
                Intent feedback = new Intent(mActivity, FeedbackActivity.class);
                startActivity(feedback);
                break;
            case R.id.personal_help://帮助
                startActivity(new Intent(mActivity, HelpWebActivity.class));
                break;
            case R.id.personal_about://关于
                Intent about = new Intent(mActivity, AboutAppActivity.class);
                startActivity(about);
                break;
            case R.id.logout_account:
                // Shows the loading dialog and posts a MessageEvent with code 3 on the default
                // EventBus; the subscribers to that event carry out the logout.
                LoadingDialog.getInstance(mActivity).show();
                EventBus.getDefault().post(new MessageEvent(3));
                break;
            case R.id.exit_app:
                // Schedules AlarmPushService to start 1000 ms from now with an RTC alarm, then has
                // the application finish its activities. The service therefore starts again after
                // the UI closes. FLAG_UPDATE_CURRENT reuses any pending intent with request code
                // 0.
                Intent intent = new Intent(getContext(), AlarmPushService.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                PendingIntent restartIntent = PendingIntent.getService(
                        ((MyApplication) APP.CurActive().getApplication()), 0,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                ((AlarmManager) ((MyApplication) APP.CurActive().getApplication())
                        .getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC,
                        System.currentTimeMillis() + 1000, restartIntent);
                ((MyApplication) APP.CurActive().getApplication()).finishActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Every reply dismisses the shared loading dialog first, including replies to name checks
        // that never showed it.
        LoadingDialog.getInstance(mActivity).dismiss();
        // A reply with this code returns at once, with no popup and no state change.
        if (msg.arg1 == -214313)
            return 0;
        // Failures with seq below InitValue show the generic error and skip the switch, so the
        // rename case runs only on success. A failed name check has seq of at least InitValue and
        // reaches the 5046 case, which shows its own message.
        if (msg.arg1 < 0 && ex.seq < InitValue) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false); //显示错误信息
        }else {
            switch (msg.what) {
                case 5049: {// 获取用户信息
                    // Both start as null; if parsing throws before they are assigned, they stay
                    // null and the phone row is shown.
                    String phone = null;
                    String email = null;
                    try {
                        JSONObject object = new JSONObject(ex.str);
                        JSONObject object1 = object.getJSONObject("data");
                        // optString returns an empty string for a missing key, so the alternate
                        // keys below are tried whenever the first key is absent or empty.
                        phone = object1.optString("phone");
                        email = object1.optString("mail");
                        String username = object1.optString("username");
                        if (TextUtils.isEmpty(phone)) {
                            phone = object1.optString("mobile_phone");
                        }
                        if (TextUtils.isEmpty(email)) {
                            email = object1.optString("email");
                        }
                        // Addresses that match this pattern are cleared so that they do not count
                        // as a binding.
                        if (email.matches("\\w+@vendor.example")) {
                            email = null;
                        }
                        if (!TextUtils.isEmpty(username)) {
                            // A non-empty username from the server replaces the stored current
                            // login user.
                            DataCenter.Instance().setCurrentLoginUser(username);
                            // A renameable login-type-5 name is drawn underlined in the theme
                            // color, which marks it as tappable in the same way onClick checks the
                            // prefixes.
                            if (DataCenter.Instance().getLoginSType(getContext()) == 5
                                    && (username.contains("wx_Android_")
                                    || username.contains("wx_IOS_"))) {
                                mTvName.setDrawText(username);
                                mTvName.setUnderLine(true);
                                mTvName.setTextColor(getResources().getColor(com.ui.libs.R.color.theme_color));
                            } else {
                                mTvName.setUnderLine(false);
                                mTvName.setDrawText(username);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The account counts as bound if it has a valid phone number or a valid email.
                    // Setting mBind to true stops onResume from querying again.
                    if ((!StringUtils.isEmpty(phone) && XUtils.isMobileNO(phone)) ||
                            (!StringUtils.isEmpty(email) && XUtils.isEmail(email))) {
                        mLsiPersonalPhone.setVisibility(View.GONE);
                        mBind = true;
                    } else {
                        mLsiPersonalPhone.setVisibility(View.VISIBLE);
                        mBind = false;
                    }
                    break;
                }
                case 5046:// 检查用户名是否被占用
                    // The reply is ignored if the user has typed further since this check was
                    // sent; a negative arg1 means the name is already taken.
                    if (checkUserName.equals(dialog.getText())) {
                        if (msg.arg1 < 0) { //error
                            dialog.setTip(FunSDK.TS("already_register_username"))
                                    .setTipTextColor(getResources().getColor(R.color.red))
                                    .setEnable(false, getResources().getColor(R.color.hint_color));
                        } else {
                            dialog.setTip(FunSDK.TS("Modify_The_Username_Tips"))
                                    .setTipTextColor(getResources().getColor(R.color.black))
                                    .setEnable(true, getResources().getColor(com.ui.libs.R.color.theme_color));
                        }
                    }
                    break;
                case 5070:// 修改用户名
                    // Reached only on success because of the earlier error branch. The new name is
                    // saved under the same preference key that onClick reads, so a name without a
                    // "wx_" prefix stops offering rename on later taps.
                    Toast.makeText(mActivity.getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    // 更新用户名信息
                    SPUtil.getInstance(mActivity).setSettingParam("user_sys_username_wechat", newName);
                    mTvName.setDrawText(newName);
                    DataCenter.Instance().setCurrentLoginUser(newName);
                    // Called directly to refresh the screen; for type 5 with mBind still false it
                    // sends another user-info request.
                    onResume();
                    break;
            }

        }
        return 0;
    }



    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown so that no further replies reach this
        // fragment.
        FunSDK.UnRegUser(mUserId);
        super.onDestroy();
    }
}
