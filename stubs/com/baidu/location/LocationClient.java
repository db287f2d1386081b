/*
 * Stand-in for the client of Baidu's location SDK (see BDLocation). It takes real fixes from
 * Android's LocationManager at the option's scan span, from the providers of the option's mode,
 * hands each to the listener as a BDLocation and keeps the last one. Foreground mode posts the
 * given notification instead of running the SDK's own service.
 */
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationClient {
    private final LocationManager locationManager;
    private final NotificationManager notificationManager;
    private LocationClientOption option = new LocationClientOption();
    private BDLocationListener listener;
    private BDLocation lastLocation;
    private boolean started;
    private int foregroundId;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lastLocation = new BDLocation(location);
            if (listener != null) {
                listener.onReceiveLocation(lastLocation);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    /** A running client picks up the new span and mode at once. */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
        if (started) {
            stop();
            start();
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        for (String provider : option.locationMode.providers) {
            locationManager.requestLocationUpdates(provider, option.scanSpan, 0, locationListener, Looper.getMainLooper());
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(locationListener);
    }

    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    public void enableLocInForeground(int id, Notification notification) {
        foregroundId = id;
        notificationManager.notify(id, notification);
    }

    public void disableLocInForeground(boolean removeNotification) {
        if (removeNotification) {
            notificationManager.cancel(foregroundId);
        }
    }
}
