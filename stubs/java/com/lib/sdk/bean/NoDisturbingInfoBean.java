// Stand-in for the vendor SDK bean NoDisturbingInfoBean (device JSON "Consumer.NoDisturbing"):
// {"EnableDnd":true,"StartTime":"2019-01-01 22:00:00","EndTime":"2019-01-02 07:00:00","MessageDnd":true,"RingDownDnd":true,
//  "NotifyLightDnd":false,"DeepSleepDnd":false}
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class NoDisturbingInfoBean {
    private boolean enableDnd;
    /** "yyyy-MM-dd HH:mm:ss"; an end on the next day marks an overnight period. */
    private String startTime;
    private String endTime;
    /** No push messages in the period. */
    private boolean messageDnd;
    /** No call ring in the period. */
    private boolean ringDownDnd;
    /** Notify light off in the period. */
    private boolean notifyLightDnd;
    private boolean deepSleepDnd;

    @JSONField(name = "EnableDnd")
    public boolean isEnableDnd() {
        return enableDnd;
    }

    @JSONField(name = "EnableDnd")
    public void setEnableDnd(boolean enableDnd) {
        this.enableDnd = enableDnd;
    }

    @JSONField(name = "StartTime")
    public String getStartTime() {
        return startTime;
    }

    @JSONField(name = "StartTime")
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    @JSONField(name = "EndTime")
    public String getEndTime() {
        return endTime;
    }

    @JSONField(name = "EndTime")
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @JSONField(name = "MessageDnd")
    public boolean isMessageDnd() {
        return messageDnd;
    }

    @JSONField(name = "MessageDnd")
    public void setMessageDnd(boolean messageDnd) {
        this.messageDnd = messageDnd;
    }

    @JSONField(name = "RingDownDnd")
    public boolean isRingDownDnd() {
        return ringDownDnd;
    }

    @JSONField(name = "RingDownDnd")
    public void setRingDownDnd(boolean ringDownDnd) {
        this.ringDownDnd = ringDownDnd;
    }

    @JSONField(name = "NotifyLightDnd")
    public boolean isNotifyLightDnd() {
        return notifyLightDnd;
    }

    @JSONField(name = "NotifyLightDnd")
    public void setNotifyLightDnd(boolean notifyLightDnd) {
        this.notifyLightDnd = notifyLightDnd;
    }

    @JSONField(name = "DeepSleepDnd")
    public boolean isDeepSleepDnd() {
        return deepSleepDnd;
    }

    @JSONField(name = "DeepSleepDnd")
    public void setDeepSleepDnd(boolean deepSleepDnd) {
        this.deepSleepDnd = deepSleepDnd;
    }
}
