// Stand-in for the vendor SDK bean ForceShutDownModeBean (device JSON "Consumer.ForceShutDownMode"): {"ShutDownMode":0}
package com.lib.sdk.bean.idr;

import com.alibaba.fastjson.annotation.JSONField;

public class ForceShutDownModeBean {
    private int shutDownMode;

    @JSONField(name = "ShutDownMode")
    public int getShutDownMode() {
        return shutDownMode;
    }

    @JSONField(name = "ShutDownMode")
    public void setShutDownMode(int shutDownMode) {
        this.shutDownMode = shutDownMode;
    }
}
