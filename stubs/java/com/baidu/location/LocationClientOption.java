// Stand-in for the Baidu location SDK's LocationClientOption: how LocationClient locates.
package com.baidu.location;

public class LocationClientOption {
    /** Hight_Accuracy (the SDK's spelling) uses both the GPS and the network provider. */
    public enum LocationMode { Hight_Accuracy }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    /** Fixes come in this datum; the map here draws on the same one, so they are not converted. */
    String coorType = "bd09ll";
    /** Milliseconds between fixes; under 1000 gives one fix only. */
    int scanSpan;
    /** Fixes then carry an address (BDLocation.getAddrStr). */
    boolean needAddress;
    /** Kept as asked; no caller reads a fix's direction. */
    boolean needDeviceDirect;

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        this.needDeviceDirect = needDeviceDirect;
    }
}
