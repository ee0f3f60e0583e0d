// Stand-in for the vendor SDK bean DetectTrackBean (device JSON "Detect.DetectTrack"):
// {"Enable":1,"Sensitivity":1}
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DetectTrackBean {
    /** 1 on, 0 off. */
    private int enable;
    /** 0 low, 1 middle, 2 high. */
    private int sensitivity;

    @JSONField(name = "Enable")
    public int getEnable() {
        return enable;
    }

    @JSONField(name = "Enable")
    public void setEnable(int enable) {
        this.enable = enable;
    }

    @JSONField(name = "Sensitivity")
    public int getSensitivity() {
        return sensitivity;
    }

    @JSONField(name = "Sensitivity")
    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }
}
