/*
 * Holds the broadcast action and extra keys that LocateReceiver reads, plus integer codes for
 * location modes and coordinate systems.
 */
package com.ixlanex.locate.utils;

public class Contants
{
    /**
     * LocateReceiver reads LOCATE_ENABLE, LOCATE_MODE and LOCATE_PERIOD as extras of this action.
     */
    public static final String LOCATED = "com.ixlanex.plugin.LOCATED";
    public static final String LOCATE_PERIOD = "LOCATE_PERIOD";
    public static final String LOCATE_MODE = "LOCATE_MODE";
    public static final String LOCATE_ENABLE = "LOCATE_ENABLE";

    /**
     * Values for the LOCATE_MODE extra; GPS, 0, is the receiver's default.
     */
    public static class LOCATION_MODE
    {
        /**
         * 定位模式：GPS卫星定位
         */
        public static final int LOC_MODE_TRACK_GPS = 0;
        /**
         * 定位模式：网络定位
         */
        public static final int LOC_MODE_TRACK_NETWORK = 1;
    }

    public static class LOCATION_TYPE
    {
        /**
         * 地理位置系统使用的坐标系统
         */
        public static final int WGS84 = 1;
        public static final int GCJ02 = 2;
        public static final int XA80 = 3;
        public static final int BG54 = 4;
        public static final int BD09 = 5;
        public static final int BAIDU = 6;
    }
}
