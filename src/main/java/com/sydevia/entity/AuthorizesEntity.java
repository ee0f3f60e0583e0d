package com.sydevia.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Third-party accounts bound to the user account: the "authorizes" object of the user info.
 */
public class AuthorizesEntity {
    private boolean wxBind;

    /** Whether a WeChat account is bound (key "wx"). */
    @JSONField(name = "wx")
    public boolean isWxBind() {
        return wxBind;
    }

    @JSONField(name = "wx")
    public void setWxBind(boolean wxBind) {
        this.wxBind = wxBind;
    }
}
