/*
 * Holds a device token and an app id that the caller sets, and writes them into the request JSON
 * when addToJSONObject is called; describeModel does nothing.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPolicyInfoRequestModel extends BaseRequestModel {

    private String deviceToken;

    private Integer appId;


    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        if (!CommonUtils.isEmpty(deviceToken))
            jsonObject.put("deviceToken", deviceToken);

        // The Integer is joined to an empty string so that it can go through the same text
        // emptiness check used for the token.
        if (!CommonUtils.isEmpty(appId + ""))
            jsonObject.put("appId", appId);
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

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
