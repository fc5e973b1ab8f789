/*
 * Puts the device token and app id into a JSON object for a home-page banner request; both fields
 * start null because no constructor seeds them.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetIndexBannerRequestModel extends BaseRequestModel{

    private String deviceToken;
    private Integer appId;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        if (!CommonUtils.isEmpty(deviceToken))
            jsonObject.put("deviceToken", deviceToken);

        // appId is tested in its string form, so a null id arrives at CommonUtils.isEmpty as
        // "null".
        if (!CommonUtils.isEmpty(appId+""))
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
