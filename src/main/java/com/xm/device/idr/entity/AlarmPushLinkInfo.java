package com.xm.device.idr.entity;

/**
 * One row of the phone's push-link table: a device whose alarms are pushed to this phone through
 * a push channel (push type and its token).
 */
public class AlarmPushLinkInfo {
    private Long mId;
    private String mDevSN;
    private int mPushType;
    private String mToken;

    public AlarmPushLinkInfo(Long id, String devSN, int pushType, String token) {
        mId = id;
        mDevSN = devSN;
        mPushType = pushType;
        mToken = token;
    }

    public Long getId() {
        return mId;
    }

    public String getDevSN() {
        return mDevSN;
    }

    public int getPushType() {
        return mPushType;
    }

    public String getToken() {
        return mToken;
    }
}
