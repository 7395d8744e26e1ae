// Stand-in for the Baidu map SDK (com.baidu.mapapi): describes a circle.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {
    private int fillColor = 0xff000000;
    private LatLng center;
    private Stroke stroke;
    private int radius;

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    /**
     * This accepts null, unlike the Baidu SDK, which throws IllegalArgumentException for a null
     * circle centre.
     */
    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions stroke(Stroke stroke) {
        this.stroke = stroke;
        return this;
    }

    public CircleOptions radius(int radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Circle(center, radius, fillColor, stroke);
    }
}
