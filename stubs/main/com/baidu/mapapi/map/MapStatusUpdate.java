// Stand-in for the Baidu map SDK (com.baidu.mapapi): a camera change: a centre and zoom, or bounds to fit in the view.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.SpatialRelationUtil;

public final class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** At zoom level z one pixel spans 2^(18-z) metres; bounds get the largest level (3..21) that holds them. */
    MapStatus apply(int width, int height) {
        if (bounds == null) {
            return new MapStatus(target, zoom);
        }
        LatLng center = bounds.getCenter();
        double across = SpatialRelationUtil.distance(new LatLng(center.latitude, bounds.southwest.longitude),
                new LatLng(center.latitude, bounds.northeast.longitude));
        double down = SpatialRelationUtil.distance(new LatLng(bounds.southwest.latitude, center.longitude),
                new LatLng(bounds.northeast.latitude, center.longitude));
        double metresPerPixel = Math.max(across / (width > 0 ? width : 480), down / (height > 0 ? height : 800));
        double level = metresPerPixel > 0 ? 18 - Math.log(metresPerPixel) / Math.log(2) : 21;
        return new MapStatus(center, (float) Math.max(3, Math.min(21, level)));
    }
}
