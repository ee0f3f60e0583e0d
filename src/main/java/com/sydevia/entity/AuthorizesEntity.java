package com.sydevia.entity;

/**
 * Third-party accounts bound to the user account: the "authorizesEntity" object of the user info.
 */
public class AuthorizesEntity {
    private boolean wxBind;

    /** Whether a WeChat account is bound. */
    public boolean isWxBind() {
        return wxBind;
    }

    public void setWxBind(boolean wxBind) {
        this.wxBind = wxBind;
    }
}
