// Stand-in for the Baidu map SDK (com.baidu.mapapi): the description of an overlay to add to a map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    int zIndex;

    OverlayOptions() {
    }

    abstract Overlay createOverlay();
}
