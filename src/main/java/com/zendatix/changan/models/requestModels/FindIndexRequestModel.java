/*
 * Requests the home-page reminders with a device token, an app id and an entrance value, held in
 * public fields that the constructor seeds.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页提醒查询
 * 查询首页提醒信息
 */
public class FindIndexRequestModel extends BaseRequestModel {

    public String deviceToken;
    public Integer appId;
    public String entrance;

    /**
     * With these defaults, appId is 0, deviceToken is "" and entrance is "2", so without further
     * setup the entrance key carries "2".
     */
    public FindIndexRequestModel() {
        appId = 0;
        deviceToken = "";
        entrance = "2";
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        if (!CommonUtils.isEmpty(deviceToken))
            jsonObject.put("deviceToken", deviceToken);

        if (!CommonUtils.isEmpty(appId+""))
            jsonObject.put("appId", appId);

        // entrance is written unconditionally after the two guarded keys, so setting it to null
        // passes null to put.
        jsonObject.put("entrance", entrance);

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

    public String getEntrance() {
        return entrance;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }
}
