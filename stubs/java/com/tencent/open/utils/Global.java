// Stand-in for the QQ Connect SDK's Global: the application context the SDK keeps.
package com.tencent.open.utils;

import android.app.ActivityThread;
import android.content.Context;

public final class Global {
    private static Context sContext;

    private Global() {
    }

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    /** The app's package name; before any SDK set-up it comes from the running application. */
    public static String getPackageName() {
        Context context = sContext != null ? sContext : ActivityThread.currentApplication();
        return context != null ? context.getPackageName() : "";
    }
}
