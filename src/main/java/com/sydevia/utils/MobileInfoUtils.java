package com.sydevia.utils;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the page where the user grants this app a permission it was refused: the vendor's
 * permission editor where the phone has one, the app's system settings page otherwise.
 */
public class MobileInfoUtils {
    private MobileInfoUtils() {
    }

    public static void jumpToPermission(Context context) {
        Intent intent = getVendorIntent(context);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException | SecurityException e) {
                // fall back to the app's settings page
            }
        }
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(settings);
    }

    /** The vendor's permission page for this app, or null when the phone has none we know. */
    private static Intent getVendorIntent(Context context) {
        String pkg = context.getPackageName();
        Intent intent = null;
        switch (OSUtils.getRomType()) {
            case MIUI:
                intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.putExtra("extra_pkgname", pkg);
                break;
            case FLYME:
                intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("packageName", pkg);
                break;
            case EMUI:
                intent = new Intent();
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity"));
                break;
            default:
                break;
        }
        if (intent != null && intent.resolveActivity(context.getPackageManager()) == null) {
            return null;
        }
        return intent;
    }
}
