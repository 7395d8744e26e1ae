// Stand-in for the Baidu geocoder (com.baidu.mapapi.search.geocode): looks addresses up among the places of the
// world data file (system property "world", else <user.dir>/stubs/world.json, key "places"), and answers through
// the listener on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.SpatialRelationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Baidu's GeoCoder, which asks its online service, every call here reads the world file
 * again, so edits to it take effect on the next call. A file that is missing or can't be parsed
 * yields no places, so both searches then report RESULT_NOT_FOUND. The static nearestPlace is not
 * part of the real GeoCoder.
 */
public class GeoCoder {
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** The first place whose address holds the query (or is held by it), preferring one in the option's city. */
    public boolean geocode(GeoCodeOption option) {
        String query = option.address == null ? "" : option.address.trim();
        JSONObject found = null;
        for (JSONObject p : places()) {
            String address = p.optString("address");
            if (query.length() > 0 && address.length() > 0 && (address.contains(query) || query.contains(address))
                    && (found == null || (!inCity(found, option.city) && inCity(p, option.city)))) {
                found = p;
            }
        }
        final GeoCodeResult result = found == null
                ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null)
                : new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, position(found), found.optString("address"));
        main.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l != null) {
                    l.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** The address of the nearest place. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        JSONObject p = nearestPlace(option.location);
        // Any point gets the nearest place however far away it lies. The location returned is the
        // queried point itself, not the place's coordinates.
        final ReverseGeoCodeResult result = p == null
                ? new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null, null)
                : new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, option.location, p.optString("address"),
                new ReverseGeoCodeResult.AddressComponent(p.optString("province"), p.optString("city")));
        main.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    /** The place of the world data nearest to the point, or null when there is none. */
    public static JSONObject nearestPlace(LatLng point) {
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JSONObject p : places()) {
            double d = SpatialRelationUtil.distance(point, position(p));
            if (d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    private static boolean inCity(JSONObject place, String city) {
        return city != null && (city.equals(place.optString("city")) || city.equals(place.optString("province")));
    }

    private static LatLng position(JSONObject place) {
        return new LatLng(place.optDouble("lat"), place.optDouble("lon"));
    }

    private static List<JSONObject> places() {
        List<JSONObject> places = new ArrayList<JSONObject>();
        String path = System.getProperty("world");
        File file = path != null ? new File(path) : new File(System.getProperty("user.dir"), "stubs/world.json");
        try {
            JSONArray array = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).optJSONArray("places");
            for (int i = 0; array != null && i < array.length(); i++) {
                places.add(array.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            Log.w("GeoCoder", "no places from " + file + ": " + e);
        }
        return places;
    }
}
