// Stand-in for the Baidu map SDK (com.baidu.mapapi): a marker: an icon with a title at a position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private final boolean draggable;

    Marker(LatLng position, String title, BitmapDescriptor icon, boolean draggable) {
        this.position = position;
        this.title = title;
        this.icon = icon;
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Raises the marker above every other overlay of its map. */
    public void setToTop() {
        if (map != null) {
            zIndex = map.topZIndex() + 1;
        }
    }
}
