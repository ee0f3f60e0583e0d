package com.xm.device.idr.entity;

/**
 * EventBus event: a call from the door bell is being shown to the user.
 */
public class IDRReceiverCall {
    private String mSN;

    public IDRReceiverCall(String sn) {
        mSN = sn;
    }

    public String getSN() {
        return mSN;
    }
}
