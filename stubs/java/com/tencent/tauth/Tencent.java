// Stand-in for the QQ Connect SDK's Tencent class: no QQ client here, so a login answers "not installed".
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.utils.Global;

public class Tencent {
    /** Error code given when the client app needed for the login is not installed. */
    private static final int ERROR_NOT_INSTALLED = -6;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        Global.setContext(context);
        return new Tencent();
    }

    /** No login ever succeeds here, so no session is held. */
    public boolean isSessionValid() {
        return false;
    }

    /** No session is held here, so there is nothing to end. */
    public void logout(Context context) {
    }

    /** Answers later on the main thread, as a real login would, with the "not installed" error. */
    public void login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_NOT_INSTALLED, "Client app not installed"));
            }
        });
    }

    /** The stand-in opens no login screen, so no activity result belongs to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
