// Stand-in for the vendor SDK bean IntervalWakeUpInfoBean (device JSON "Consumer.IntervalWakeUp"):
// {"Enable":true,"SetTime":"2019-01-01 08:00:00","TimeInterval":60,"PushMsg":true,"RecordEnable":false,
//  "SnapEnable":false,"DoorBellEnable":false}
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class IntervalWakeUpInfoBean {
    private boolean enable;
    /** First wake-up, "yyyy-MM-dd HH:mm:ss". */
    private String setTime;
    /** Minutes between wake-ups. */
    private int timeInterval;
    private boolean pushMsg;
    private boolean recordEnable;
    private boolean snapEnable;
    private boolean doorBellEnable;

    @JSONField(name = "Enable")
    public boolean isEnable() {
        return enable;
    }

    @JSONField(name = "Enable")
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @JSONField(name = "SetTime")
    public String getSetTime() {
        return setTime;
    }

    @JSONField(name = "SetTime")
    public void setSetTime(String setTime) {
        this.setTime = setTime;
    }

    @JSONField(name = "TimeInterval")
    public int getTimeInterval() {
        return timeInterval;
    }

    @JSONField(name = "TimeInterval")
    public void setTimeInterval(int timeInterval) {
        this.timeInterval = timeInterval;
    }

    @JSONField(name = "PushMsg")
    public boolean isPushMsg() {
        return pushMsg;
    }

    @JSONField(name = "PushMsg")
    public void setPushMsg(boolean pushMsg) {
        this.pushMsg = pushMsg;
    }

    @JSONField(name = "RecordEnable")
    public boolean isRecordEnable() {
        return recordEnable;
    }

    @JSONField(name = "RecordEnable")
    public void setRecordEnable(boolean recordEnable) {
        this.recordEnable = recordEnable;
    }

    @JSONField(name = "SnapEnable")
    public boolean isSnapEnable() {
        return snapEnable;
    }

    @JSONField(name = "SnapEnable")
    public void setSnapEnable(boolean snapEnable) {
        this.snapEnable = snapEnable;
    }

    @JSONField(name = "DoorBellEnable")
    public boolean isDoorBellEnable() {
        return doorBellEnable;
    }

    @JSONField(name = "DoorBellEnable")
    public void setDoorBellEnable(boolean doorBellEnable) {
        this.doorBellEnable = doorBellEnable;
    }
}
