/*
 * Sends changed device info through FunSDK and reports the outcome. The constructor registers this
 * object for SDK callbacks, and modifyPwd shows a loading dialog and sends devInfo. OnFunSDKResult
 * closes the dialog when the matching result arrives.
 */
package com.sydevia.manager;

import android.content.Context;
import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.base.ErrorManager;
import com.ui.controls.dialog.LoadingDialog;

public class PwdErrorManager  implements IFunSDKResult {

    private Context mContext;
    private int mUserId;
    private OnRepeatSendMsgListener mLs;

    public PwdErrorManager(Context context, OnRepeatSendMsgListener ls){
        mContext = context;
        // The handle returned by RegUser is what routes SysChangeDevInfo results back to this
        // object.
        mUserId = FunSDK.RegUser(this);
        mLs = ls;
    }
    public interface OnRepeatSendMsgListener {
        public void onSendMsg(int seq);
    }

    public void modifyPwd(String pwd, byte[] devInfo, int msgId){
        LoadingDialog.getInstance(mContext).show(FunSDK.TS("Waiting"));
        FunSDK.SysChangeDevInfo(mUserId, devInfo, "", "", msgId);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5005: // 修改设备信息的结果
                LoadingDialog.getInstance(mContext).dismiss();
                // A negative arg1 is an error code shown through ErrorManager; otherwise the
                // listener, if set, receives the request's sequence number from ex.seq.
                if (msg.arg1 < 0) {
                    //设备能响应的，提示错误
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                } else {
                    if(mLs!=null){
                        mLs.onSendMsg(ex.seq);
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }

    public interface OnInputPwdResultListener{
        public void onPwdResult(String pwd);
    }
}
