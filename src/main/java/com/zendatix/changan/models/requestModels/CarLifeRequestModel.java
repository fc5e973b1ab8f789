/*
 * Packs a device token, an app id and a longitude/latitude pair, both coordinates held as strings,
 * into a JSON object for a car-life listing request; describeModel is empty.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车生活全集 Model
 */
public class CarLifeRequestModel extends BaseRequestModel {

    private String deviceToken;
    private Integer appId;
    private String longitude;
    private String latitude;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        if (!(CommonUtils.isEmpty(deviceToken)))
            jsonObject.put("deviceToken", deviceToken);
        // appId is checked as text, so a null value is tested as "null".
        if (!(CommonUtils.isEmpty(appId + "")))
            jsonObject.put("appId", appId);
        // The coordinates are put without any check, in the string form the caller set; one never
        // set is null when it reaches put.
        jsonObject.put("longitude", longitude);
        jsonObject.put("latitude", latitude);
    }

    @Override
    public void describeModel() {

    }

    public Integer getAppId() {
        return appId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
