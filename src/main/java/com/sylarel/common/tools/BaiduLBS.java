/*
 * Reads the last fix that any enabled provider already holds and asks for no new update. Each
 * getInstance call makes a fresh object.
 */
package com.sylarel.common.tools;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 设备最后一次已知的位置，格式 "纬度,经度"；没有位置或没有权限时为null
 */
public class BaiduLBS {

    private LocationManager locationManager;

    private BaiduLBS(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static BaiduLBS getInstance(Context context) {
        return new BaiduLBS(context);
    }

    public String getLocation() {
        try {
            // Providers are tried in the order the system lists them, and the first one with a fix
            // wins; for example 39.9 and 116.4 give "39.9,116.4".
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location.getLatitude() + "," + location.getLongitude();
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }
}
