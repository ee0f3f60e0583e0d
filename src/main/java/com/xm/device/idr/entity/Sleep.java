/*
 * Puts a device to sleep by logging out of it through FunSDK, writing a send log and posting an
 * IDRStateResult with code 10004 on the default EventBus, then calling onDestroy. The two sleep
 * overloads differ only in passing a delay count into the posted result.
 */
package com.xm.device.idr.entity;

import com.lib.FunSDK;
import com.xm.device.idr.define.Log;

import org.greenrobot.eventbus.EventBus;

public class Sleep extends BaseRequest {

    private int mSleepCountDown; //睡眠时的更新状态的时间

    public Sleep(String sn) {
        super(sn);
    }

    public int getSleepCountDown() {
        return mSleepCountDown;
    }

    public void setSleepCountDown(int sleepCount) {
        mSleepCountDown = sleepCount;
    }

    /**
     * 发送休眠命令
     *
     * @param callBack
     * @return
     */
    public boolean sleep(CallBack callBack) {
        // Returns false with no logout or event while isSending() reports true.
        if (isSending()) return false;
        mCallBack = callBack;
        FunSDK.DevLogout(mID, mSN, 0);
        Log.sleepLog("send_" + mSN);
        EventBus.getDefault().post(new IDRStateResult(mSN, 10004));
        onDestroy();
        return true;
    }

    /**
     * 发送休眠命令
     *
     * @param callBack
     * @return
     */
    public boolean sleep(CallBack callBack, int delayUpdateDevStateTimes) {
        if (isSending()) return false;
        mCallBack = callBack;
        FunSDK.DevLogout(mID, mSN, 0);
        Log.sleepLog("send_" + mSN);
        // The delay count is passed on inside the posted event; this class does not read it.
        EventBus.getDefault().post(new IDRStateResult(mSN, 10004, delayUpdateDevStateTimes));
        onDestroy();
        return true;
    }

}
