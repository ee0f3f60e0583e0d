package com.xm.device.idr.entity;

/**
 * One door-bell call kept on the phone: its alarm id, whether it was answered, when it came
 * ("yyyy-MM-dd HH:mm:ss", so text order is time order) and a message.
 */
public class CallRecord {
    private String mDevSN;
    private long mId;
    private boolean mReceived;
    private String mTime;
    private String mMsg;

    public CallRecord(String devSN, long id, boolean received, String time, String msg) {
        mDevSN = devSN;
        mId = id;
        mReceived = received;
        mTime = time;
        mMsg = msg;
    }

    public String getDevSN() {
        return mDevSN;
    }

    public long getId() {
        return mId;
    }

    public boolean isReceived() {
        return mReceived;
    }

    public String getTime() {
        return mTime;
    }

    public String getMsg() {
        return mMsg;
    }
}
