// Stand-in for the Baidu map SDK (com.baidu.mapapi): the gesture and compass switches of a map.
package com.baidu.mapapi.map;

public class UiSettings {
    private boolean overlooking = true, scroll = true, compass = true, rotate = true;

    UiSettings() {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }
}
