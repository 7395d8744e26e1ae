// Stand-in for the Baidu location SDK (com.baidu.location): one position fix, with province and city when asked.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float direction;
    private final float speed;
    private final double altitude;
    private final String province;
    private final String city;

    BDLocation(Location fix, String province, String city) {
        latitude = fix.getLatitude();
        longitude = fix.getLongitude();
        direction = fix.getBearing();
        // Android reports speed in metres per second and it is kept unchanged here, whereas the
        // Baidu SDK reports kilometres per hour.
        speed = fix.getSpeed();
        altitude = fix.getAltitude();
        this.province = province;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getDirection() {
        return direction;
    }

    public float getSpeed() {
        return speed;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
