// Stand-in for the Baidu map SDK (com.baidu.mapapi): something drawn on a map; it stays on the map it was added to until removed.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;
    int zIndex;
    private boolean visible = true;

    Overlay() {
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public int getZIndex() {
        return zIndex;
    }
}
