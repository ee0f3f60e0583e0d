// Stand-in for the vendor SDK bean FishLensParam (device JSON "Camera.FishLensParam"): {"PCMac":"..."}
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class FishLensParam {
    /** MAC of the production PC, shown as the production address. */
    private String pcMac;

    @JSONField(name = "PCMac")
    public String getPCMac() {
        return pcMac;
    }

    @JSONField(name = "PCMac")
    public void setPCMac(String pcMac) {
        this.pcMac = pcMac;
    }
}
