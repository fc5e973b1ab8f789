/*
 * Holds the device token, app id and OBD id for unbinding a device and copies them into the
 * request JSON. The token and app id are added only after a text emptiness check; the OBD id is
 * always added.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UnBindOBDRequestModel extends BaseRequestModel {

    private String deviceToken;
    private Integer appId;
    //填 OBD
    private String obdId;


    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        if (!CommonUtils.isEmpty(deviceToken))
            jsonObject.put("deviceToken", deviceToken);

        if (!CommonUtils.isEmpty(appId + ""))
            jsonObject.put("appId", appId);

        // No check here, so an unset obdId means no key, because org.json removes a key that is
        // put with null.
        jsonObject.put("obdId", obdId);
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
