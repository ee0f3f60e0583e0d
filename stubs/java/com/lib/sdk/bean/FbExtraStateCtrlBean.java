// Stand-in for the vendor SDK bean FbExtraStateCtrlBean (device JSON "FbExtraStateCtrl"):
// {"Ison":1,"PlayVoiceTip":1}
package com.lib.sdk.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class FbExtraStateCtrlBean {
    /** Status lamp: 1 on, 0 off. */
    private int ison;
    /** Voice prompts: 1 on, 0 off. */
    private int playVoiceTip;

    @JSONField(name = "Ison")
    public int getIson() {
        return ison;
    }

    @JSONField(name = "Ison")
    public void setIson(int ison) {
        this.ison = ison;
    }

    @JSONField(name = "PlayVoiceTip")
    public int getPlayVoiceTip() {
        return playVoiceTip;
    }

    @JSONField(name = "PlayVoiceTip")
    public void setPlayVoiceTip(int playVoiceTip) {
        this.playVoiceTip = playVoiceTip;
    }
}
