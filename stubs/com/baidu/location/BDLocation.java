/*
 * Stand-in for the location result of Baidu's location SDK, which no registry here serves and
 * which needs Baidu's servers. It holds one fix that LocationClient made from an Android Location,
 * with only the getters that the project reads.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private final float direction;
    private final float speed;
    private final float radius;
    private final String time;

    BDLocation(Location location) {
        locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        altitude = location.getAltitude();
        direction = location.getBearing();
        // Android gives metres per second; the SDK reports kilometres per hour.
        speed = location.getSpeed() * 3.6f;
        radius = location.getAccuracy();
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(location.getTime()));
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getDirection() {
        return direction;
    }

    /** No address lookup without Baidu's servers. */
    public String getAddrStr() {
        return null;
    }

    public float getSpeed() {
        return speed;
    }

    public float getRadius() {
        return radius;
    }

    /** Wi-Fi, cell or IP positioning is not told apart here. */
    public int getNetworkLocationType() {
        return 0;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "BDLocation{locType=" + locType + ", latitude=" + latitude + ", longitude=" + longitude
                + ", radius=" + radius + ", time=" + time + "}";
    }
}
