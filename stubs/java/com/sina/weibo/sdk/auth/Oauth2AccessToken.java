// Stand-in for the Weibo SDK 4.x's Oauth2AccessToken: the token of a finished login.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String mToken;

    public Oauth2AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
