// Stand-in for the Baidu geocoder (com.baidu.mapapi.search.geocode): the address found for a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final LatLng location;
    private final String address;
    private final AddressComponent detail;

    ReverseGeoCodeResult(ERRORNO error, LatLng location, String address, AddressComponent detail) {
        super(error);
        this.location = location;
        this.address = address;
        this.detail = detail;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return detail;
    }

    /**
     * Only province and city are carried here, whereas the real AddressComponent also has
     * district, street and street number.
     */
    public static class AddressComponent {
        public final String province;
        public final String city;

        AddressComponent(String province, String city) {
            this.province = province;
            this.city = city;
        }

        @Override
        public String toString() {
            return province + " " + city;
        }
    }
}
