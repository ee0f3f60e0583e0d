// Stand-in for the vendor SDK bean CameraFishEyeBean (device JSON "Camera.FishEye"):
// {"Secene":0,"WorkMode":1,"Duty":50,"LightOnSec":{"Enable":0,"SHour":18,"SMinute":0,"EHour":6,"EMinute":0}}
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class CameraFishEyeBean {
    /** Mounting scene of the fish-eye lens. */
    public int Secene;
    /** Timed switching of the bulb; used in work mode 0. */
    public LightOnSecBean LightOnSec;

    /** 0 timed, 1 always on, 2 off (as the bulb view uses them). */
    private int workMode;
    /** Brightness 1..100. */
    private int duty;

    @JSONField(name = "WorkMode")
    public int getWorkMode() {
        return workMode;
    }

    @JSONField(name = "WorkMode")
    public void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    @JSONField(name = "Duty")
    public int getDuty() {
        return duty;
    }

    @JSONField(name = "Duty")
    public void setDuty(int duty) {
        this.duty = duty;
    }

    public static class LightOnSecBean {
        private int enable;
        private int sHour;
        private int sMinute;
        private int eHour;
        private int eMinute;

        @JSONField(name = "Enable")
        public int getEnable() {
            return enable;
        }

        @JSONField(name = "Enable")
        public void setEnable(int enable) {
            this.enable = enable;
        }

        @JSONField(name = "SHour")
        public int getSHour() {
            return sHour;
        }

        @JSONField(name = "SHour")
        public void setSHour(int sHour) {
            this.sHour = sHour;
        }

        @JSONField(name = "SMinute")
        public int getSMinute() {
            return sMinute;
        }

        @JSONField(name = "SMinute")
        public void setSMinute(int sMinute) {
            this.sMinute = sMinute;
        }

        @JSONField(name = "EHour")
        public int getEHour() {
            return eHour;
        }

        @JSONField(name = "EHour")
        public void setEHour(int eHour) {
            this.eHour = eHour;
        }

        @JSONField(name = "EMinute")
        public int getEMinute() {
            return eMinute;
        }

        @JSONField(name = "EMinute")
        public void setEMinute(int eMinute) {
            this.eMinute = eMinute;
        }
    }
}
