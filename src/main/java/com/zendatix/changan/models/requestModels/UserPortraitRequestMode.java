/*
 * Carries a portrait value, an image name, the app id and the device token for a portrait update.
 * The constructor sets Portrait to "" and appId to 0 and copies the token from UserModel, and
 * setters fill in the rest. addToJSONObject adds each field only after its own emptiness check.
 * describeModel logs only the app id and the token.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.LogUtils;
import com.zendatix.changan.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPortraitRequestMode extends BaseRequestModel {


    private String deviceToken;
    private String imageName;
    private int appId;
    /**
     * Sent under the key "portrait"; the setter's parameter is named for a URL, but the class does
     * not check the form of the text.
     */
    private String Portrait;

    public UserPortraitRequestMode() {

        super();
        Portrait="";
        deviceToken = UserModel.getInstance().getmDeviceToken();
        appId = 0;
    }


    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        if (!CommonUtils.isEmpty(appId + ""))
            jsonObject.put("appId", appId);

        if (!CommonUtils.isEmpty(Portrait))
            jsonObject.put("portrait", Portrait);

        if (!CommonUtils.isEmpty(deviceToken))
            jsonObject.put("deviceToken", deviceToken);
        // Read through the getter, not the field, so a subclass that overrides getImageName
        // changes what is sent.
        if (!CommonUtils.isEmpty(getImageName()))
         jsonObject.put("imageName",getImageName());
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

    public String getPortrait() {
        return Portrait;
    }

    public void setPortrait(String portraitUrl) {
        Portrait = portraitUrl;
    }
    public String getImageName() {
        return imageName;
    }
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

}
