// Stands in for the Baidu location SDK's options (com.baidu.location.LocationClientOption): GPS or
// not, address or not, and the interval between fixes in ms.
package com.baidu.location;

public class LocationClientOption {
    private boolean openGps;
    private boolean needAddress;
    private int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }
}
