/*
 * Holds a device token and an app id set by the caller, and adds each to the request JSON only
 * when its text form is not empty; describeModel does nothing.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MoneyPointRequestModel extends BaseRequestModel {

	private String deviceToken;

	private Integer appId;


	@Override
	public void addToJSONObject(JSONObject jsonObject) throws JSONException {

		if (!CommonUtils.isEmpty(deviceToken))
			jsonObject.put("deviceToken", deviceToken);

		// The Integer is turned into text so that the string emptiness check can be reused.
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
