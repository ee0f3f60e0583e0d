package com.sydevia.entity;

/**
 * The "data" object of the account server's user info answer (5049). Only the third-party bindings
 * are read into it:
 * <pre>{"username":"...", "phone":"...", "mail":"...", "authorizesEntity":{"wxBind":true}}</pre>
 */
public class UserInfoEntity {
    private AuthorizesEntity authorizesEntity;

    /** Null when the answer has no "authorizesEntity" object. */
    public AuthorizesEntity getAuthorizesEntity() {
        return authorizesEntity;
    }

    public void setAuthorizesEntity(AuthorizesEntity authorizesEntity) {
        this.authorizesEntity = authorizesEntity;
    }
}
