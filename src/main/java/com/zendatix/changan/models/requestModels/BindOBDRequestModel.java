/*
 * Carries the device token, app id and OBD id for a binding request and writes them into a
 * caller-supplied JSON object; describeModel does nothing.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindOBDRequestModel extends BaseRequestModel {

    private String deviceToken;
    private Integer appId;
    private String obdId;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        if (!CommonUtils.isEmpty(deviceToken))
            jsonObject.put("deviceToken", deviceToken);
        // The test runs on appId's string form, so a null appId is checked as the text "null"
        // rather than being caught by a null check.
        if (!CommonUtils.isEmpty(appId+""))
            jsonObject.put("appId", appId);
        jsonObject.put("obdId",obdId);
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

    public String getObdId() {
        return obdId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setObdId(String obdId) {
        this.obdId = obdId;
    }
}
