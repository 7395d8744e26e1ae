// Stand-in for the Baidu location SDK (com.baidu.location): how a LocationClient locates.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    boolean simulateGps;
    /**
     * This is stored but never applied, so fixes keep the device's coordinates, whereas the Baidu
     * client converts them to this type.
     */
    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setEnableSimulateGps(boolean enable) {
        this.simulateGps = enable;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int millis) {
        this.scanSpan = millis;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
