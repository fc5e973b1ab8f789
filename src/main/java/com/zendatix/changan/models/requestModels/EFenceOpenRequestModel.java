/*
 * Describes a fence to open: two longitude/latitude pairs, one plain and one prefixed gps, a range
 * and an address, all as strings, plus the device token and app id. addToJSONObject guards only
 * the token and app id with CommonUtils.isEmpty and writes the other six values as they stand.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EFenceOpenRequestModel extends BaseRequestModel {

    /**
     * The plain pair and the gps pair are separate fields that the caller sets independently; both
     * pairs are sent, each under its own field name, and neither is derived from the other.
     */
    private String longitude;
    private String latitude;
    private String gpsLongitude;
    private String gpsLatitude;
    private String range;

    private String deviceToken;
    private Integer appId;
    private String address;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        if (!CommonUtils.isEmpty(deviceToken))
            jsonObject.put("deviceToken", deviceToken);

        if (!CommonUtils.isEmpty(appId + ""))
            jsonObject.put("appId", appId);

        // range, the coordinates and address are written without checks, in this order; any value
        // the caller never set is still null when passed to put, since no constructor seeds these
        // fields.
        jsonObject.put("range", range);

        jsonObject.put("longitude", longitude);

        jsonObject.put("latitude", latitude);

        jsonObject.put("gpsLongitude", gpsLongitude);

        jsonObject.put("gpsLatitude", gpsLatitude);

        jsonObject.put("address", address);

    }

    @Override
    public void describeModel() {

    }

    public String getAddress() {
        return address;
    }

    public String getRange() {
        return range;
    }

    public String getGpsLatitude() {
        return gpsLatitude;
    }

    public String getGpsLongitude() {
        return gpsLongitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public Integer getAppId() {
        return appId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setGpsLatitude(String gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public void setGpsLongitude(String gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
