/*
 * Builds the JSON body for a request that needs an app id and the device token. The constructor
 * takes the token from the shared UserModel instance and starts appId at 0, and setters may
 * replace either value. addToJSONObject copies both into the JSON, and describeModel logs them
 * under one tag between banner lines.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.LogUtils;
import com.zendatix.changan.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUniRegInfoRequestMode extends BaseRequestModel {
    private String deviceToken;
    private int appId;

    public GetUniRegInfoRequestMode() {
        super();
        // The token is read once, at construction, so a token stored in UserModel afterwards is
        // not seen unless setDeviceToken is called.
        deviceToken = UserModel.getInstance().getmDeviceToken();
        appId = 0;
    }


    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        if (!CommonUtils.isEmpty(appId + ""))
            jsonObject.put("appId", appId);

        if (!CommonUtils.isEmpty(deviceToken))
            jsonObject.put("deviceToken", deviceToken);

    }

    @Override
    public void describeModel() {
        LogUtils.log("Registration Model", "================ BEGIN =================");
        LogUtils.log("Registration Model", "appId: " + appId);
        LogUtils.log("Registration Model", "deviceToken: " + deviceToken);
        LogUtils.log("Registration Model", "================== END =================");
    }


    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }

}
