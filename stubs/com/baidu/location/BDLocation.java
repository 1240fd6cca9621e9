// Stands in for the Baidu location SDK's result (com.baidu.location.BDLocation): where the position
// came from, longitude, latitude and the address.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double longitude;
    private final double latitude;
    private final String addrStr;

    public BDLocation(int locType, double longitude, double latitude, String addrStr) {
        this.locType = locType;
        this.longitude = longitude;
        this.latitude = latitude;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
