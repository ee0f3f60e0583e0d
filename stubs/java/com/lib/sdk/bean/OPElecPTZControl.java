// Stand-in for the vendor SDK bean OPElecPTZControl (device command "OPElecPTZControl", electronic PTZ):
// {"Command":"DirectionRight","Parameter":{"Step":4,"POINT":{"PixelsX":120,"PixelsY":0}}}
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class OPElecPTZControl {
    /** Direction name, e.g. "DirectionLeftUp". */
    private String command;
    private ParameterBean parameter = new ParameterBean();

    @JSONField(name = "Command")
    public String getCommand() {
        return command;
    }

    @JSONField(name = "Command")
    public void setCommand(String command) {
        this.command = command;
    }

    @JSONField(name = "Parameter")
    public ParameterBean getParameter() {
        return parameter;
    }

    @JSONField(name = "Parameter")
    public void setParameter(ParameterBean parameter) {
        this.parameter = parameter;
    }

    public static class ParameterBean {
        private int step;
        /** Distance moved on screen, in pixels. */
        private PointBean point = new PointBean();

        @JSONField(name = "Step")
        public int getStep() {
            return step;
        }

        @JSONField(name = "Step")
        public void setStep(int step) {
            this.step = step;
        }

        @JSONField(name = "POINT")
        public PointBean getPOINT() {
            return point;
        }

        @JSONField(name = "POINT")
        public void setPOINT(PointBean point) {
            this.point = point;
        }
    }

    public static class PointBean {
        private int pixelsX;
        private int pixelsY;

        @JSONField(name = "PixelsX")
        public int getPixelsX() {
            return pixelsX;
        }

        @JSONField(name = "PixelsX")
        public void setPixelsX(int pixelsX) {
            this.pixelsX = pixelsX;
        }

        @JSONField(name = "PixelsY")
        public int getPixelsY() {
            return pixelsY;
        }

        @JSONField(name = "PixelsY")
        public void setPixelsY(int pixelsY) {
            this.pixelsY = pixelsY;
        }
    }
}
