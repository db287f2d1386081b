/*
 * Checks whether the app is exempt from battery optimizations and, if it is not, asks the system
 * to exempt it. Below Android 6.0 the check reports true and no request is made.
 */
package com.minono.location.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class PowerManagerUtils {

    /**
     * 判断是否在白名单中
     */
    public static boolean checkIsInWhiteList(Context context) {
        // Starts as true, so older releases and a null PowerManager both count as exempt.
        boolean isIgnoring = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            }
        }
        return isIgnoring;
    }

    /**
     * 不在白名单中时，弹出忽略电池优化的系统请求
     */
    public static void checkIsInWhiteListAndShowDialog(Context context) {
        if (context == null){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkIsInWhiteList(context)) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The package URI names this app as the one the system request is about.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }
        }
    }
}
