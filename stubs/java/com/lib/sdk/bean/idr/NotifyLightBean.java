// Stand-in for the vendor SDK bean NotifyLightBean (device JSON "Consumer.NotifyLight"): {"Enable":true}
package com.lib.sdk.bean.idr;

import com.alibaba.fastjson.annotation.JSONField;

public class NotifyLightBean {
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
