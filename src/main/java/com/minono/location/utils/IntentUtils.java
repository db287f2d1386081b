package com.minono.location.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the application detail or settings screens
 */

public class IntentUtils {
    /**
     * Tries the application detail screen, then the application list, then the system settings
     *
     * @param context it should be the application context
     * @return whether one of the screens could be opened
     */
    public static boolean toHandleApplicationDetail(Context context) {
        // Short-circuit order: stops at the first screen that opens, going from the most specific
        // to the general settings.
        return toApplicationDetail(context) || toApplicationSetting(context) || toSettings
                (context);
    }

    public static boolean toApplicationDetail(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's own detail page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // Without NEW_TASK the application context cannot start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Resolving first means a missing screen returns false instead of throwing
        // ActivityNotFoundException.
        if (checkIntent(context, intent)) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static boolean toApplicationSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (checkIntent(context, intent)) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    public static boolean toSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (checkIntent(context, intent)) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    private static boolean checkIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY matches how startActivity resolves an implicit intent, so a hit here
        // can be started.
        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }
}
