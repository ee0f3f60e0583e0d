package com.sydevia.data;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The device config "Camera.WhiteLight": how the white light works. WorkMode is one of "Auto",
 * "KeepOpen", "Timing" (on between WorkPeriod's start and end), "Close" and "Intelligent" (on when
 * motion is seen, see MoveTrigLight). The whole object is sent back when saving.
 */
public class WhiteLight {
    private String workMode;
    private WorkPeriod workPeriod;
    private MoveTrigLight moveTrigLight;

    @JSONField(name = "WorkMode")
    public String getWorkMode() {
        return workMode;
    }

    @JSONField(name = "WorkMode")
    public void setWorkMode(String workMode) {
        this.workMode = workMode;
    }

    @JSONField(name = "WorkPeriod")
    public WorkPeriod getWorkPeriod() {
        return workPeriod;
    }

    @JSONField(name = "WorkPeriod")
    public void setWorkPeriod(WorkPeriod workPeriod) {
        this.workPeriod = workPeriod;
    }

    /** Null on devices without the motion-triggered mode. */
    @JSONField(name = "MoveTrigLight")
    public MoveTrigLight getMoveTrigLight() {
        return moveTrigLight;
    }

    @JSONField(name = "MoveTrigLight")
    public void setMoveTrigLight(MoveTrigLight moveTrigLight) {
        this.moveTrigLight = moveTrigLight;
    }

    /** The daily on (start) and off (end) time of the "Timing" mode. */
    public static class WorkPeriod {
        private int sHour;
        private int sMinute;
        private int eHour;
        private int eMinute;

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

    /** Sensitivity (Level) and how many seconds the light stays on (Duration) in "Intelligent" mode. */
    public static class MoveTrigLight {
        private int level;
        private int duration;

        @JSONField(name = "Level")
        public int getLevel() {
            return level;
        }

        @JSONField(name = "Level")
        public void setLevel(int level) {
            this.level = level;
        }

        @JSONField(name = "Duration")
        public int getDuration() {
            return duration;
        }

        @JSONField(name = "Duration")
        public void setDuration(int duration) {
            this.duration = duration;
        }
    }
}
