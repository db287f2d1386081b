/*
 * Reports whether location is available and opens the screen where the user can turn it on.
 * isGpsOpen treats location as on when either the satellite provider or the network provider is
 * enabled. toSetGps opens the location source settings, or the general settings screen when no
 * activity handles that action.
 */
package com.minono.location.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * GPS开关助手
 */


public class GpsHelper {
    //获取当前gps状态
    public static final boolean isGpsOpen(Context context) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider is enough, so a device with only network location enabled still counts
        // as open.
        if (gps || network) {
            return true;
        }
        return false;
    }

    public static final void toSetGps(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 没有定位设置界面时打开系统设置
            intent.setAction(Settings.ACTION_SETTINGS);
            // The same intent is reused with only its action changed, so NEW_TASK carries over; an
            // ActivityNotFoundException here reaches the caller.
            context.startActivity(intent);
        }
    }
}
