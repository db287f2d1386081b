/*
 * Stand-in for the options of Baidu's location SDK (see BDLocation): the scan span and the
 * location mode that LocationClient reads.
 */
package com.baidu.location;

import android.location.LocationManager;

public class LocationClientOption {

    public enum LocationMode {
        /** GPS and network providers together. */
        Hight_Accuracy(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER),
        /** The network provider only. */
        Battery_Saving(LocationManager.NETWORK_PROVIDER),
        /** The GPS provider only. */
        Device_Sensors(LocationManager.GPS_PROVIDER);

        final String[] providers;

        LocationMode(String... providers) {
            this.providers = providers;
        }
    }

    int scanSpan;
    LocationMode locationMode = LocationMode.Hight_Accuracy;

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }
}
