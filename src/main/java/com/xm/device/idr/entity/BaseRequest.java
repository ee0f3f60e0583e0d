package com.xm.device.idr.entity;

import android.os.Message;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

/**
 * One kind of request to a door bell. It has its own FunSDK handle (mID) and at most one request
 * in flight: mCallBack is set while it waits and cleared when it has answered.
 */
public abstract class BaseRequest implements IFunSDKResult {
    protected String mSN;
    protected int mID;
    protected CallBack mCallBack;

    public BaseRequest(String sn) {
        mSN = sn;
        mID = FunSDK.RegUser(this);
    }

    public boolean isSending() {
        return mCallBack != null;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        return 0;
    }

    /**
     * Drops the pending callback and the handle; replies still on their way are not delivered.
     */
    public void onDestroy() {
        mCallBack = null;
        if (mID > 0) {
            FunSDK.UnRegUser(mID);
            mID = -1;
        }
    }
}
