// Stand-in for the Baidu map SDK (com.baidu.mapapi): describes a marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private BitmapDescriptor icon;
    private String title;
    private LatLng position;
    private boolean perspective;
    private boolean draggable;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    /**
     * This accepts null, unlike the Baidu SDK, which throws IllegalArgumentException for a null
     * marker position.
     */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /**
     * This is stored but never passed to the Marker, so it has no effect.
     */
    public MarkerOptions perspective(boolean perspective) {
        this.perspective = perspective;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Marker(position, title, icon, draggable);
    }
}
