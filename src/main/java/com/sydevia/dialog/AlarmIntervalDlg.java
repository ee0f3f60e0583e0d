/*
 * Edits a device's push interval in a dialog with a seek bar. show() resets state, shows a loading
 * dialog and requests the NetWork.PMS config of the device in DataCenter.strOptDevID; the reply
 * reaches OnFunSDKResult, which parses it into a NetworkPmsBean and enables the bar. Moving the
 * bar writes the value back into that bean, and the title's right button sends the whole bean back
 * to the device. The isGet flag tells the shared result handler whether a NetWork.PMS reply
 * answers the read or the save.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetworkPmsBean;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.TimeUtils;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;

public class AlarmIntervalDlg extends BaseDlg implements SeekBar.OnSeekBarChangeListener {
    private XTitleBar mTitle;
    private Dialog mDlg;
    private SeekBar mInterval;
    private TextView mIntervalTv;
    private int mUserId;

    /**
     * Converts between the JSON text and the bean, both for the read reply and for the save
     * payload.
     */
    private HandleConfigData<Object> mConfigData;
    private NetworkPmsBean mPmsInfo;
    /**
     * Seek bar position, which equals PushInterval minus 30.
     */
    private int interval;
    private OnSetIntervalLs onSetTypeLs;
    /**
     * Set once a save is sent; the back button asks for confirmation only while it is false, and
     * show() does not reset it.
     */
    public boolean isSave = false;
    /**
     * True from show() until the first reply that parses; after that a NetWork.PMS reply is taken
     * as the save's acknowledgement.
     */
    private boolean isGet = true;

    private Activity mActivity;

    public AlarmIntervalDlg(Activity activity) {
        mActivity = activity;
        initView();
        initData();
    }

    private void initView() {
        mDlg = new Dialog(mActivity, R.style.MyDialog);
        View v = LayoutInflater.from(mActivity).inflate(
                R.layout.dlg_alarm_interval, null);

        mTitle = (XTitleBar) v.findViewById(R.id.alarm_interval_title);
        mInterval = (SeekBar) v.findViewById(R.id.interval);
        mIntervalTv = (TextView) v.findViewById(R.id.interval_tv);
        mInterval.setOnSeekBarChangeListener(this);
        // Stays disabled until a config has arrived, because onProgressChanged writes into
        // mPmsInfo.
        mInterval.setEnabled(false);

        BaseActivity.InitItemLaguage(GetRootLayout(v));
        mDlg.setContentView(v);
        initListener();
    }

    private void initListener() {
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // With nothing saved, a prompt with the save tip appears and the dialog closes
                // only through its confirm action.
                if (!isSave) {
                    XMPromptDlg.onShow(mActivity, FunSDK.TS("save_tip"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDlg.dismiss();
                                    mTitle.setLeftBtnValue(0);
                                }

                            }, null);
                } else {
                    mDlg.dismiss();
                    mTitle.setLeftBtnValue(0);
                }
            }
        });
        mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {

            @Override
            public void onRightClick() {
                // Nothing can be saved before the config has loaded.
                if (mPmsInfo == null) {
                    return;
                }
                saveConfig();
                isSave = true;
                mDlg.dismiss();
            }
        });
    }

    private void initData() {
        // Registers this dialog with the SDK; the returned id routes the replies to the commands
        // below into OnFunSDKResult.
        mUserId = FunSDK.RegUser(this);
        mConfigData = new HandleConfigData<>();
    }

    /**
     * Puts the device value on the bar, whose 0 stands for 30: a PushInterval of 90 sets progress
     * 60, and when the position changes onProgressChanged fills in the label.
     */
    private void getConfig() {
        if (mPmsInfo != null) {
            mInterval.setEnabled(true);
            interval = mPmsInfo.PushInterval - 30;
            mInterval.setProgress(interval);
        }
    }

    /**
     * Serializes the bean, already updated by the seek bar, and sends it under the NetWork.PMS
     * name to the selected device with a 5000 timeout value; the answer comes back through
     * OnFunSDKResult.
     */
    private void saveConfig() {
        FunSDK.DevCmdGeneral(mUserId, DataCenter.Instance().strOptDevID,
                1040,
                "NetWork.PMS", -1, 5000,
                mConfigData.getSendData(
                        "NetWork.PMS",
                        mPmsInfo).getBytes(), -1, 0);
    }

    /**
     * Receives the displayed interval label once the device confirms a save.
     */
    public interface OnSetIntervalLs {
        public void setInterval(String interval);
    }

    @Override
    public void onClick(View arg0) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Every reply, success or failure, first closes the loading indicator; a negative arg1
        // marks a failure shown through ErrorManager.
        LoadingDialog.getInstance(mActivity).dismiss();
        if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1,
                    msgContent.str, true);
        } else {
            switch (msg.what) {
                case 5131:
                    if ("NetWork.PMS".equals(msgContent.str)) {
                        if (isGet) {
                            if (msgContent.pData != null) {
                                if (mConfigData.getDataObj(
                                        G.ToString(msgContent.pData),
                                        NetworkPmsBean.class)) {
                                    mPmsInfo = (NetworkPmsBean) mConfigData
                                            .getObj();
                                    getConfig();
                                    isGet = false;
                                }
                            } else {
                                Toast.makeText(mActivity,
                                        FunSDK.TS("get_config_f"),
                                        Toast.LENGTH_LONG).show();
                                mDlg.dismiss();
                            }
                        } else {
                            Toast.makeText(mActivity,
                                    FunSDK.TS("Save_Success"),
                                    Toast.LENGTH_LONG).show();
                            // Passes the label text, not the number; setIntervalLs must have been
                            // called before a save reply arrives.
                            onSetTypeLs
                                    .setInterval(mIntervalTv.getText().toString());
                        }
                    }
                    break;
            }
        }
        return 0;
    }

    public void dismiss() {
        mDlg.dismiss();
    }

    /**
     * Clears the old bean and disables the bar, so stale values can be neither edited nor saved
     * until the new read returns.
     */
    public void show() {
        isGet = true;
        mPmsInfo = null;
        mInterval.setEnabled(false);
        LoadingDialog.getInstance(mActivity).show("");
        FunSDK.DevCmdGeneral(mUserId, DataCenter.Instance().strOptDevID,
                1042, "NetWork.PMS", -1,
                5000, null, -1, 0);
        mDlg.show();
    }

    public void setIntervalLs(OnSetIntervalLs ls) {
        this.onSetTypeLs = ls;
    }

    @Override
    public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
        switch (arg0.getId()) {
            case R.id.interval:
                // Progress p stands for p + 30, so 60 becomes 90, written both into the bean and
                // into the label.
                mPmsInfo.PushInterval = (arg1 + 30);
                mIntervalTv.setText(TimeUtils.formatTimes(arg1 + 30));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }

}
