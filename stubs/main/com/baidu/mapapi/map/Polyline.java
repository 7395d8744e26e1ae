// Stand-in for the Baidu map SDK (com.baidu.mapapi): a line overlay (this code never draws one).
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
    private Polyline() {
    }
}
