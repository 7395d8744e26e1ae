// Stand-in for the Baidu geocoder (com.baidu.mapapi.search.geocode): receives geocoder answers on the main looper.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
