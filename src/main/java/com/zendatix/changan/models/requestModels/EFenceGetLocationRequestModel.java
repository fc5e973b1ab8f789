/*
 * Sends the device token and app id, both public fields, in a JSON object for fetching the
 * electronic-fence location; the constructor seeds them with "" and 0.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EFenceGetLocationRequestModel extends BaseRequestModel {

    public String deviceToken;
    public Integer appId;

    /**
     * These starting values avoid nulls: deviceToken is "" and appId is 0, so the string test on
     * appId sees "0" unless a caller sets another id.
     */
    public EFenceGetLocationRequestModel() {
        appId = 0;
        deviceToken = "";
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        if (!CommonUtils.isEmpty(deviceToken))
            jsonObject.put("deviceToken", deviceToken);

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
