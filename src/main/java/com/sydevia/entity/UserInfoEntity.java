package com.sydevia.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The "data" object of the account server's user info answer. Only the third-party bindings are
 * read into it:
 * <pre>{"username":"...", "phone":"...", "mail":"...", "authorizes":{"wx":true}}</pre>
 */
public class UserInfoEntity {
    private AuthorizesEntity authorizesEntity;

    /** Null when the answer has no "authorizes" object. */
    @JSONField(name = "authorizes")
    public AuthorizesEntity getAuthorizesEntity() {
        return authorizesEntity;
    }

    @JSONField(name = "authorizes")
    public void setAuthorizesEntity(AuthorizesEntity authorizesEntity) {
        this.authorizesEntity = authorizesEntity;
    }
}
