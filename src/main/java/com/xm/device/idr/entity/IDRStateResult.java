package com.xm.device.idr.entity;

/**
 * EventBus event: a door bell's wake state changed (10000 waking, 10001 awake, 10002 wake failed,
 * 10003 to be read from the server, 10004 going to sleep). Receivers refresh the device's online
 * state from the server after getDelayUpdateDevStateTimes() ms.
 */
public class IDRStateResult {
    private String mSN;
    private int mState;
    private long mDelayUpdateDevStateTimes;

    public IDRStateResult(String sn, int state) {
        this(sn, state, 0);
    }

    public IDRStateResult(String sn, int state, int delayUpdateDevStateTimes) {
        mSN = sn;
        mState = state;
        mDelayUpdateDevStateTimes = delayUpdateDevStateTimes;
    }

    public String getSN() {
        return mSN;
    }

    public int getState() {
        return mState;
    }

    public long getDelayUpdateDevStateTimes() {
        return mDelayUpdateDevStateTimes;
    }
}
