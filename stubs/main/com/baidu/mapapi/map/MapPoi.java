// Stand-in for the Baidu map SDK (com.baidu.mapapi): a point of interest on the base map (this map shows none).
package com.baidu.mapapi.map;

public final class MapPoi {
    private MapPoi() {
    }
}
