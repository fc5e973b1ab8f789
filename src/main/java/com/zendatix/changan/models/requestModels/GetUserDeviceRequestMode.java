/*
 * Carries the app id and device token for a device lookup. The token is copied from the UserModel
 * singleton in the constructor, and appId stays at the int default of 0 until setAppId is called.
 * addToJSONObject and describeModel both read these same two fields.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.LogUtils;
import com.zendatix.changan.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDeviceRequestMode extends BaseRequestModel {


    private String deviceToken;
    private int appId;

    public GetUserDeviceRequestMode() {
        super();
        deviceToken = UserModel.getInstance().getmDeviceToken();


    }


    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        // appId is a primitive int, so its text form is always a number such as "0" and is never
        // null.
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
