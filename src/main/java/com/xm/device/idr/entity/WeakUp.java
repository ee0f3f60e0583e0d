package com.xm.device.idr.entity;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.MsgContent;

/**
 * Wakes one door bell (DevWakeUp, 5142) or asks the server for its state (SysGetDevState, 5009),
 * and keeps the bell's wake state for the device list: 10003 until known, 10000 while waking,
 * 10001 awake, 10002 the wake failed; setState takes the states others report (10004 sleeping).
 * A wake answers onSuccess(this), or onError with msg.obj = this.
 */
public class WeakUp extends BaseRequest {
    private int mState = 10003;

    public WeakUp(String sn) {
        super(sn);
    }

    public String getSN() {
        return mSN;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    /**
     * False while a request of this bell is still waiting for its answer.
     */
    public boolean weakUp(CallBack callBack) {
        if (isSending()) {
            return false;
        }
        mCallBack = callBack;
        mState = 10000;
        FunSDK.DevWakeUp(mID, mSN, 0);
        return true;
    }

    /**
     * The answer of the wake no longer reaches the caller; the bell's state is unknown again.
     */
    public void cancelWeakUp() {
        mCallBack = null;
        if (mState == 10000) {
            mState = 10003;
        }
    }

    /**
     * onSuccess(Integer state): 0 offline, 1 online and awake, 2 asleep, 3 asleep and cannot be woken.
     */
    public boolean getDevStateFromServer(CallBack callBack) {
        if (isSending()) {
            return false;
        }
        mCallBack = callBack;
        FunSDK.SysGetDevState(mID, mSN, 0);
        return true;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        CallBack callBack = mCallBack;
        mCallBack = null;
        switch (msg.what) {
            case 5142:
                mState = msg.arg1 < 0 ? 10002 : 10001;
                if (callBack != null) {
                    if (msg.arg1 < 0) {
                        msg.obj = this;
                        callBack.onError(msg, ex);
                    } else {
                        callBack.onSuccess(this);
                    }
                }
                break;
            case 5009:
                if (callBack != null) {
                    if (msg.arg1 < 0) {
                        callBack.onError(msg, ex);
                    } else {
                        callBack.onSuccess(msg.arg1);
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }
}
