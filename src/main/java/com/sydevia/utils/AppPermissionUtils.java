package com.sydevia.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Opens the system pages where the user grants this app its permissions, and reads whether the
 * app may listen to notifications.
 */
public class AppPermissionUtils {
    private AppPermissionUtils() {
    }

    /** Opens this app's page in the system settings. */
    public static void goToMobileSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        start(context, intent);
    }

    /** Opens the system list of apps allowed to read notifications. */
    public static void goToNotificationAccessSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            goToMobileSetting(context);
        }
    }

    /** Whether the user allowed this app to read notifications. */
    public static boolean notificationListenerEnable(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(context.getPackageName());
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
