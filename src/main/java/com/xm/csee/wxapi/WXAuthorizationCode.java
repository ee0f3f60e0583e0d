package com.xm.csee.wxapi;

/**
 * EventBus event: the authorization code WeChat gave for a login request.
 */
public class WXAuthorizationCode {
    private final String code;

    public WXAuthorizationCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
