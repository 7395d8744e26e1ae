/*
 * Wraps a single map geocoder behind EventBus, turning place names and coordinates into JSON
 * strings posted back on EventBus. getInstance creates the one instance and then runs init, which
 * registers that instance both as the geocoder's result listener and as an EventBus subscriber. A
 * String posted with tag searchPlace reaches search(String), which geocodes within the area taken
 * from the last known location. search(double, double) is called directly for reverse lookups. The
 * geocoder answers asynchronously through the two callbacks, and each one posts a JSON string
 * under its own tag. destroy undoes the registration and clears the singleton.
 */
package com.ixlanex.locate.utils;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class GeoCoderUtil implements OnGetGeoCoderResultListener {

    /**
     * Null before init and after destroy. isWorking reports on this field, and search(double,
     * double) only sends a request while it is set.
     */
    private GeoCoder mSearch = null;

    private GeoCoderUtil() {
    }

    private static GeoCoderUtil instance;

    /**
     * Chooses the search area for search(String): the city when it has one, otherwise the
     * province, otherwise the whole country. Null also means the whole country.
     */
    private BDLocation lastLocation;

    public void setLastLocation(BDLocation lastLocation) {
        this.lastLocation = lastLocation;
    }

    private void init() {
        // 初始化搜索模块，注册事件监听
        mSearch = GeoCoder.newInstance();
        // init passes the static instance rather than this, so it must run only after getInstance
        // has assigned that field, as getInstance does.
        mSearch.setOnGetGeoCodeResultListener(instance);
        EventBus.getDefault().register(instance);
        Log.d("MAP", "位置搜索注册成功");
    }

    public static GeoCoderUtil getInstance() {
        if (instance == null) {
            instance = new GeoCoderUtil();
            instance.init();
        }
        return instance;
    }

    /**
     * Releases the geocoder, ends the EventBus subscription and clears the singleton, so the next
     * getInstance builds and registers a fresh one.
     */
    public void destroy() {
        if (mSearch != null)
            mSearch.destroy();
        mSearch = null;
        EventBus.getDefault().unregister(this);
        instance = null;
    }

    public boolean isWorking() {
        return mSearch != null;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // A null result, any error code, or a missing location all produce a failure message;
        // error stays null only for a usable result, and the TextUtils check below relies on that.
        String error = null;
        if (result == null) {
            Log.d("MAP", "抱歉，未能找到结果");
            error = "null error";
        } else if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.d("MAP", "抱歉，未能找到结果 " + result.error.name());
            error = "无结果 " + result.error.name();
        } else if (result.getLocation() == null) {
            error = "无结果 " + result.error.name();
        }

        try {
            JSONObject jobj = new JSONObject();
            if (!TextUtils.isEmpty(error)) {
                jobj.put("result", false);
                jobj.put("error", error);
            } else {
                jobj.put("result", true);
                jobj.put("lat", result.getLocation().latitude);
                jobj.put("lon", result.getLocation().longitude);
                jobj.put("address", result.getAddress());
            }
            // Subscribers receive a JSON string such as
            // {"result":true,"lat":..,"lon":..,"address":..} or {"result":false,"error":..}.
            EventBus.getDefault().post(jobj.toString(), "onPlaceSearchResult");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        String error = null;
        if (result == null) {
            Log.d("MAP", "抱歉，未能找到结果");
            error = "null error";
        } else if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Log.d("MAP", "抱歉，未能找到结果 " + result.error.name());
            error = "无结果 " + result.error.name();
        } else if (result.getLocation() == null) {
            error = "无结果 " + result.error.name();
        }

        try {
            JSONObject jobj = new JSONObject();
            if (!TextUtils.isEmpty(error)) {
                jobj.put("result", false);
                jobj.put("error", error);
            } else {
                jobj.put("result", true);
                jobj.put("lat", result.getLocation().latitude);
                // Same shape as the forward result, plus the address detail under the key
                // addressDediail.
                jobj.put("addressDediail", result.getAddressDetail());
                jobj.put("lon", result.getLocation().longitude);
                jobj.put("address", result.getAddress());
            }
            EventBus.getDefault().post(jobj.toString(), "reverseGeoResult");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by EventBus for String events with tag searchPlace. The three location conditions
     * exclude each other, so one call sends at most one geocode request. For example, a province
     * with no city searches within the province.
     */
    @Subscriber(tag = "searchPlace")
    public void search(String place) {
        // one request, in the narrowest area known: each request posts a result of its own
        if (isWorking() && place != null && (lastLocation == null || lastLocation.getProvince() == null && lastLocation.getCity() == null)) {
            mSearch.geocode(new GeoCodeOption()
                    .city("中国")
                    .address(place));
            Log.d("MAP", "在全国找" + place);
        }
        if (lastLocation != null && lastLocation.getProvince() != null && lastLocation.getCity() == null) {
            mSearch.geocode(new GeoCodeOption()
                    .city(lastLocation.getProvince())
                    .address(place));
            Log.d("MAP", "在" + lastLocation.getProvince() + "找" + place);
        }
        if (lastLocation != null && lastLocation.getCity() != null) {
            mSearch.geocode(new GeoCodeOption()
                    .city(lastLocation.getCity())
                    .address(place));
            Log.d("MAP", "在" + lastLocation.getCity() + "找" + place);
        } else {
            // Logged whenever lastLocation has no city, including right after a country-wide or
            // province search was sent.
            Log.d("MAP", "没查找位置吗？");
        }
    }

    /**
     * Reverse lookup, called directly rather than through EventBus. The answer arrives later in
     * onGetReverseGeoCodeResult and is posted with tag reverseGeoResult.
     */
    public void search(double lat, double lon) {
        if (isWorking()) {
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(lat, lon)));
        }
    }
}
