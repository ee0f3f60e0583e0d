/*
 * Base for IDR device screens that wake the device before use. MyOnCreate calls the subclass's
 * initActivity, then reads the device type, builds IDRModel and starts the wake-up.
 * mCreateCallBack hands the result to createWeakResult. On return to the screen, onRestart wakes
 * again through mRestartCallBack and restartWeakResult. Resume, stop and destroy are forwarded to
 * the model.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.ui.base.APP;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.model.IDRModel;
import com.sydevia.MainActivity;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.PwdErrorManager;

public abstract class IDRBaseActivity extends BaseActivity {
    /**
     * Read from DataCenter in MyOnCreate; 0 until then.
     */
    protected int mDevType = 0;
    protected IDRModel mIDRModel;

    protected abstract void initActivity();

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {

        return 0;
    }

    @Override
    public void OnClicked(int id) {

    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // Runs before mIDRModel is built, so subclasses must not use the model inside
        // initActivity.
        initActivity();
        mDevType = DataCenter.Instance().getDeviceType(GetCurDevId());
        mIDRModel = new IDRModel(this,mDevType,GetCurDevId());
        mIDRModel.onCreate(mCreateCallBack);
        // The waking dialog is shown only for types Define.isIDR accepts; the callbacks dismiss it
        // either way.
        if (Define.isIDR(mDevType)) {
            getLoadingDlg().show(FunSDK.TS("Waking_up"));
        }
    }

    /**
     * Reused by the passError retry; onSuccess dismisses the dialog before handing the result to
     * createWeakResult.
     */
    private CallBack<Boolean> mCreateCallBack = new CallBack<Boolean>() {
        @Override
        public void onError(Message msg, MsgContent ex) {
            getLoadingDlg().dismiss();
            // -11301: wrong device password
            if (msg.arg1 == -11301){
                passError(msg);
            }else{
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFail(int status) {
            getLoadingDlg().dismiss();
        }

        @Override
        public void onSuccess(Boolean obj) {
            getLoadingDlg().dismiss();
            createWeakResult(obj);
        }

    };

    protected abstract void createWeakResult(boolean obj) ;

    /**
     * Retries the wake-up with mCreateCallBack after the user resubmits; the dialog appears only
     * if the model accepted the retry.
     */
    private void passError(Message msg){
        XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(), DataCenter.Instance().GetDBDeviceInfo(GetCurDevId()),
                msg.what, new PwdErrorManager.OnRepeatSendMsgListener() {
                    @Override
                    public void onSendMsg(int msgId) {
                        boolean isSuccess = mIDRModel.onCreate(mCreateCallBack);
                        if (isSuccess){
                            getLoadingDlg().show();
                        }
                    }
                });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        boolean isSuccess = mIDRModel.onRestart(mRestartCallBack);
        if (isSuccess){
            getLoadingDlg().show();
        }
    }

    /**
     * Unlike mCreateCallBack, onSuccess leaves dismissing to restartWeakResult.
     */
    private CallBack<Boolean> mRestartCallBack = new CallBack<Boolean>() {
        @Override
        public void onError(Message msg, MsgContent ex) {
            getLoadingDlg().dismiss();
            if (msg.arg1 == -11301){
                passError(msg);
            }else{
                Toast.makeText(getApplicationContext(), FunSDK.TS("Wake_DoorBell_Failed"), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFail(int status) {
            getLoadingDlg().dismiss();
            if (status==3){
                Toast.makeText(IDRBaseActivity.this, FunSDK.TS("DEV_SLEEP_AND_CAN_NOT_WAKE_UP"), Toast.LENGTH_LONG).show();
                openActivity(MainActivity.class);
                finish();
            }
        }

        @Override
        public void onSuccess(Boolean obj) {
            restartWeakResult(obj);
        }
    };

    /**
     * An override that skips super leaves the loading dialog shown after a successful restart.
     */
    protected void restartWeakResult(boolean obj) {
        getLoadingDlg().dismiss();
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIDRModel.clear();
    }

    /**
     * Needs MyOnCreate to have run, since mIDRModel is built there.
     */
    public void setIsHomeSendSleep(boolean value) {
        mIDRModel.setHomeSendSleep(value);
    }
}
