/*
 * Wraps a single Baidu LocationClient for the whole process. instance creates it lazily, and the
 * constructor registers one listener that forwards every fix to whichever LocationCallback is
 * currently set. init replaces the stored option with a fresh scan span and mode. setScanSpan and
 * setAccuracyGrade edit that same option and re-apply it, so each keeps the other's setting.
 * Starting, stopping, the last location and foreground mode pass straight through to the client.
 */
package com.minono.location.utils;

import android.app.Notification;
import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位助手，整个应用共用一个定位客户端
 */
public class BaiduMapHelper {
    private static final int FOREGROUND_NOTIFICATION_ID = 1;
    /**
     * Created once; later calls to instance ignore their context and return the first instance.
     */
    private static BaiduMapHelper helper;

    private final LocationClient locationClient;
    /**
     * A default option exists before init, so setScanSpan or setAccuracyGrade called first still
     * has an object to edit.
     */
    private LocationClientOption option = new LocationClientOption();
    private LocationCallback locationCallback;

    private BaiduMapHelper(Context context) {
        locationClient = new LocationClient(context);
        locationClient.registerLocationListener(location -> {
            // Fixes that arrive while no callback is set are dropped.
            if (locationCallback != null) {
                locationCallback.callback(location);
            }
        });
    }

    public static synchronized BaiduMapHelper instance(Context context) {
        if (helper == null) {
            helper = new BaiduMapHelper(context);
        }
        return helper;
    }

    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    public void init(int scanSpan, LocationClientOption.LocationMode mode) {
        option = new LocationClientOption();
        option.setScanSpan(scanSpan);
        option.setLocationMode(mode);
        locationClient.setLocOption(option);
    }

    public void startLocation() {
        locationClient.start();
    }

    public void stopLocation() {
        locationClient.stop();
    }

    /**
     * 扫描间隔，单位毫秒
     */
    public void setScanSpan(int scanSpan) {
        option.setScanSpan(scanSpan);
        locationClient.setLocOption(option);
    }

    /**
     * 定位精度：1 高精度(Hight_Accuracy)，2 低功耗(Battery_Saving)，3 仅设备(Device_Sensors)，其他值按高精度
     */
    public void setAccuracyGrade(int accuracyGrade) {
        switch (accuracyGrade) {
            case 2:
                option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
                break;
            case 3:
                option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
                break;
            default:
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        }
        locationClient.setLocOption(option);
    }

    public BDLocation getLastBDLocation() {
        return locationClient.getLastKnownLocation();
    }

    public void enableLocInForeground(Notification notification) {
        locationClient.enableLocInForeground(FOREGROUND_NOTIFICATION_ID, notification);
    }

    public void disableLocInForeground() {
        locationClient.disableLocInForeground(true);
    }
}
