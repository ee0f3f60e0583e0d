/*
 * Deprecated notice settings screen for one device, with switches for call vibration, the
 * no-disturb call screen, alarm push and WeChat alarm forwarding. Vibration and no-disturb are
 * stored locally right away. The push and WeChat switches send SDK requests, and their replies in
 * OnFunSDKResult confirm the change or set the switch back. On start the WeChat state is looked
 * up, either directly or after a user-info request, depending on the login type.
 */
package com.sydevia.devset;

import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.base.APP;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.model.IDRMsgPushModel;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.entity.AuthorizesEntity;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.fragment.IDRSelectRingFragment;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.service.AlarmPushService;

@Deprecated
public class IDRNoticeSetActivity extends IDRBaseActivity implements PwdErrorManager.OnRepeatSendMsgListener {
    private XTitleBar mTitle;
    private ListSelectItem mItemRings;
    private CheckBox mCheckBoxShock;
    private CheckBox mCheckBoxMsgPush;
    private CheckBox mCbWeChatAlarm;

    @Override
    protected void initActivity() {
        setContentView(R.layout.activity_idr_notice_set);
        mTitle = (XTitleBar) findViewById(R.id.basic_set_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftclick() {
                finish();
            }
        });

        mItemRings = findViewById(R.id.itemRings);
        mItemRings.setOnClickListener(this);

        mCheckBoxShock = findViewById(R.id.checkBoxShock);
        mCheckBoxShock.setChecked(Define.getCallShock(this, this.GetCurDevId()));
        mCheckBoxShock.setOnClickListener(this);

        // Push state is kept locally under "device_push_" plus the device id and defaults to on.
        // It is only rewritten after the device link or unlink succeeds.
        boolean isOpen = SPUtil.getInstance(this).getSettingParam("device_push_" + GetCurDevId(), true);
        mCheckBoxMsgPush = findViewById(R.id.Open_alarm_switch);
        mCheckBoxMsgPush.setChecked(isOpen);
        mCheckBoxMsgPush.setOnClickListener(this);

        // The WeChat switch keeps its layout state until the 5066 state check reports.
        mCbWeChatAlarm = findViewById(R.id.cbWeChatAlarm);
        mCbWeChatAlarm.setOnClickListener(this);

        ((CheckBox) findViewById(R.id.no_disturb_mode_switch)).setChecked(IDRMsgPushModel.isOpenCallUI(this, GetCurDevId()));
        findViewById(R.id.no_disturb_mode_switch).setOnClickListener(this);
    }

    /**
     * The loading dialog shown here is dismissed by whichever WeChat reply ends the lookup.
     */
    @Override
    protected void createWeakResult(boolean isSuccess) {
        getLoadingDlg().show();
        getWXAlarm();
    }

    private void getWXAlarm() {
        // Login type 1 first needs user info (reply 5049) to learn whether WeChat is bound. Type 5
        // checks the alarm state directly (reply 5066). Any other type sends nothing, so the
        // WeChat row is never made visible here.
        switch (DataCenter.Instance().getLoginSType(this)) {
            case 1:
                LoadingDialog.getInstance(this).show();
                String userName = SPUtil.getInstance(this).getSettingParam("user_username", "");
                String pwd = SPUtil.getInstance(this).getSettingParam("user_password", "");
                // Uses the credentials stored in settings; the reply is 5049.
                FunSDK.SysGetUerInfo(GetId(), userName, pwd, 0);
                break;
            case 5:
                LoadingDialog.getInstance(this).show();
                FunSDK.SysWXAlarmStateCheck(GetId(), GetCurDevId(), 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnClicked(int id) {
        switch (id){
            case R.id.no_disturb_mode_switch:
                boolean isOpen = ((CheckBox)findViewById(R.id.no_disturb_mode_switch)).isChecked();
                // Stored locally only, so success is reported without a device request.
                IDRMsgPushModel.setOpenCallUI(this, GetCurDevId(), isOpen);
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                break;
            case R.id.Open_alarm_switch:
                LoadingDialog.getInstance(this).show();
                // The click has already toggled the box, so checked means the user is turning push
                // on. The reply (6000 link, 6001 unlink) confirms the change or sets the box back.
                if (mCheckBoxMsgPush.isChecked()) {
                    MpsClient.LinkDevEx(GetId(), GetCurDevId(), "",
	                        "", G.ToString(DataCenter.Instance().GetDBDeviceInfo(GetCurDevId()).st_1_Devname),
	                        "", 0);
                } else {
                    MpsClient.UnlinkDev(GetId(), GetCurDevId(), 0);
                }
                break;
            case R.id.cbWeChatAlarm:
                setWeChatAlarm();
                break;
            case R.id.itemRings:
                IDRSelectRingFragment selectRingFragment = new IDRSelectRingFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, selectRingFragment)
                        .addToBackStack(IDRSelectRingFragment.class.getSimpleName())
                        .commit();
                break;
            case R.id.checkBoxShock:
                Define.putCallShock(this, GetCurDevId(), mCheckBoxShock.isChecked());
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                break;

        }
    }

    private void openWeChatAlarm() {
        APP.ShowWait();
        FunSDK.SysOpenWXAlarmListen(GetId(), GetCurDevId(), 0);
    }

    private void setWeChatAlarm() {
        // The click has already toggled the box; unchecked here means the user is turning the
        // alarm off, and reply 5065 confirms it or sets it back.
        if (!mCbWeChatAlarm.isChecked()) {
            APP.ShowWait();
            FunSDK.SysCloseWXAlarmListen(GetId(), GetCurDevId(), 0);
        } else {
            // The box is held unchecked until reply 5064 confirms the alarm is open.
            mCbWeChatAlarm.setChecked(false);

            // Once the user has ticked "not again" in the prompt, later opens skip straight to the
            // request.
            boolean wechatAlarmIsCheck = SPUtil.getInstance(this).getSettingParam("WECHAT_ALARM_NO_AGAIN", false);

            if (wechatAlarmIsCheck) {
                openWeChatAlarm();
            } else {
                String strUseTips = FunSDK.TS("concerned_wechat_prompt");

                XMPromptDlg.onShow(this, strUseTips, FunSDK.TS("i_know"), R.color.prompt_cancel, 0, FunSDK.TS("not_again"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The preference is saved only when the box is ticked, but the open
                        // request is sent whatever the choice.
                        if (XMPromptDlg.mNotAgainIsChecked) {
                            SPUtil.getInstance(IDRNoticeSetActivity.this).setSettingParam("WECHAT_ALARM_NO_AGAIN", true);
                        }

                        openWeChatAlarm();

                    }
                });
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            // WeChat alarm opened
            case 5064: {
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false, null);
                } else {
                    mCbWeChatAlarm.setChecked(true);
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // WeChat alarm closed
            case 5065: {
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    // Closing failed, so the switch is set back on.
                    mCbWeChatAlarm.setChecked(true);
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false, null);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // WeChat alarm state checked
            case 5066: {
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    // Only this error code shows the WeChat row, with the switch off; any other
                    // failure leaves the row and switch as they were.
                    if (msg.arg1 == -604600)
                    {
                        mCbWeChatAlarm.setChecked(false);
                        findViewById(R.id.relaWeChatAlarm).setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.relaWeChatAlarm).setVisibility(View.VISIBLE);
                    mCbWeChatAlarm.setChecked(true);
                }
                break;
            }
            // user info fetched
            case 5049: {
                if (msg.arg1 < 0) {
                    APP.DismissWait();
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false, this);
                } else {
                    // The user info is read from the "data" field of the JSON reply text.
                    String strJson = JSON.parseObject(ex.str).getString("data");
                    Object object = JSONObject.parseObject(strJson, UserInfoEntity.class);
                    if(object == null){
                        LoadingDialog.getInstance(this).dismiss();
                        break;
                    }
                    UserInfoEntity userInfoEntity = (UserInfoEntity)object;
                    AuthorizesEntity authorizesEntity = userInfoEntity.getAuthorizesEntity();
                    if(userInfoEntity.getAuthorizesEntity() == null){
                        LoadingDialog.getInstance(this).dismiss();
                        break;
                    }
                    // Only a WeChat-bound account goes on to the alarm state check (reply 5066);
                    // otherwise the lookup ends here.
                    if(authorizesEntity.isWxBind()){
                        LoadingDialog.getInstance(this).show();
                        FunSDK.SysWXAlarmStateCheck(GetId(), GetCurDevId(), 0);
                    }else{
                        LoadingDialog.getInstance(this).dismiss();
                    }
                }
                break;
            }
            // push linked
            case 6000: {
                LoadingDialog.getInstance(this).dismiss();
                if (msg.arg1 < 0) {
                    // This error code closes Google push through AlarmPushService instead of
                    // showing an error. In every failure case the switch is set back off.
                    if (msg.arg1 == -221202) {
                        AlarmPushService.closeGooglePush(this);
                    } else {
                        ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, this);
                    }
                    mCheckBoxMsgPush.setChecked(false);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    // The stored push state is updated only after the device confirms the change.
                    SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), true);
                }
                break;
            }
            // push unlinked
            case 6001: {
                LoadingDialog.getInstance(this).dismiss();
                if (msg.arg1 < 0) {
                    mCheckBoxMsgPush.setChecked(true);
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, this);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), false);
                }
                break;
            }
        }

        // Every message, handled here or not, also reaches the base class.
        return super.OnFunSDKResult(msg, ex);
    }

    @Override
    public void onSendMsg(int id) {

    }
}
