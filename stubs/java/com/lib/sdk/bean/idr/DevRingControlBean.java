// Stand-in for the vendor SDK bean DevRingControlBean (device JSON "Consumer.DevRingControl"): {"Enable":true}
package com.lib.sdk.bean.idr;

import com.alibaba.fastjson.annotation.JSONField;

public class DevRingControlBean {
    /** The bell rings on the device itself. */
    private boolean enable;

    @JSONField(name = "Enable")
    public boolean isEnable() {
        return enable;
    }

    @JSONField(name = "Enable")
    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
