// Stand-in for the vendor SDK bean DefaultConfigBean (device JSON "OPDefaultConfig"): {"AllConfig":1}
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class DefaultConfigBean {
    /** 1 resets every config to its factory value. */
    private int allConfig;

    @JSONField(name = "AllConfig")
    public int getAllConfig() {
        return allConfig;
    }

    @JSONField(name = "AllConfig")
    public void setAllConfig(int allConfig) {
        this.allConfig = allConfig;
    }
}
