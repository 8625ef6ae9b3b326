// Stand-in for the Baidu location SDK (see LocationClient).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    boolean gps;
    int scanSpan;
    boolean needAddress;
    boolean needPoi;

    public void setLocationMode(LocationMode mode) {
        gps = true;
    }

    public void setOpenGps(boolean open) {
        gps = open;
    }

    /** The platform gives no Baidu coordinates; the fix is only used through its address. */
    public void setCoorType(String type) {
    }

    public void setScanSpan(int millis) {
        scanSpan = millis;
    }

    public void setIsNeedAddress(boolean need) {
        needAddress = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        needPoi = need;
    }
}
