// Stand-in for the Baidu location SDK (com.baidu.location): hands on the device's fixes (android.location GPS, if
// opened, and network updates, asked for every scan span) to its listeners on the main looper. The coordinates
// are passed as they come: the stand-in world has one coordinate system. An address comes from the nearest place
// of the world data.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final LocationManager manager;
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            String province = null, city = null;
            if (option.needAddress) {
                JSONObject place = GeoCoder.nearestPlace(new LatLng(fix.getLatitude(), fix.getLongitude()));
                if (place != null) {
                    province = place.optString("province");
                    city = place.optString("city");
                }
            }
            BDLocation location = new BDLocation(fix, province, city);
            for (BDLocationListener l : listeners) {
                l.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        long span = Math.max(option.scanSpan, 0);
        try {
            if (option.openGps) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, span, 0, deviceListener, Looper.getMainLooper());
            }
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, span, 0, deviceListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.w("LocationClient", "no location permission: " + e);
        }
    }

    public void stop() {
        if (started) {
            started = false;
            manager.removeUpdates(deviceListener);
        }
    }
}
