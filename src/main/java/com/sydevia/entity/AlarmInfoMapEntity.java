package com.sydevia.entity;

import com.lib.sdk.bean.AlarmInfoBean;

/**
 * A device's motion-detection config ("Detect.MotionDetect"), kept with the device's serial so
 * the device list can show whether the device is armed.
 */
public class AlarmInfoMapEntity {
    private AlarmInfoBean alarmInfo;
    private final String devId;

    /** alarmInfo may be null until the device's config has arrived. */
    public AlarmInfoMapEntity(AlarmInfoBean alarmInfo, String devId) {
        this.alarmInfo = alarmInfo;
        this.devId = devId;
    }

    public AlarmInfoBean getAlarmInfo() {
        return alarmInfo;
    }

    public void setAlarmInfo(AlarmInfoBean alarmInfo) {
        this.alarmInfo = alarmInfo;
    }

    public String getDevId() {
        return devId;
    }
}
