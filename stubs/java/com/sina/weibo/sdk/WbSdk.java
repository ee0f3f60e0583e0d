// Stand-in for the Weibo SDK 4.x's WbSdk: holds the app's AuthInfo once installed.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {
    private static AuthInfo sAuthInfo;

    private WbSdk() {
    }

    public static void install(Context context, AuthInfo authInfo) {
        if (authInfo == null || authInfo.getAppKey() == null || authInfo.getAppKey().isEmpty()) {
            throw new IllegalArgumentException("WbSdk.install needs an AuthInfo with an app key");
        }
        sAuthInfo = authInfo;
    }

    /** Throws unless install has run, as the SDK requires before any login. */
    public static void checkInit() {
        if (sAuthInfo == null) {
            throw new RuntimeException("Call WbSdk.install before using the SDK");
        }
    }
}
