/*
 * Holds an app id and a device token, both public and given non-null defaults of 0 and "", and
 * adds each to the request JSON when its text form is not empty.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageRequestModel extends BaseRequestModel {

    /**
     * Public, so callers may set it directly as well as through setAppId.
     */
    public Integer appId= 0;
    public String deviceToken ="";


    @Override
    public void addToJSONObject(JSONObject jsonObject)
            throws JSONException {
        if (!CommonUtils.isEmpty(deviceToken))
            jsonObject.put("deviceToken", deviceToken);

        if (!CommonUtils.isEmpty(appId +""))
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
