/*
 * Carries a new nickname, the app id and the device token read from UserModel at construction, and
 * writes them into the request JSON; describeModel logs the app id and the name.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.LogUtils;
import com.zendatix.changan.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNameRequestMode extends BaseRequestModel {

	private String deviceToken = "";
	private String UserName = "";
	private int appId = 0;

	public UserNameRequestMode() {
		super();

		deviceToken = UserModel.getInstance().getmDeviceToken();
	}

	@Override
	public void addToJSONObject(JSONObject jsonObject) throws JSONException {
		// All three keys are written together or not at all, so an empty name leaves the JSON
		// untouched; the UserName field is sent under the key "nickName".
		if (!CommonUtils.isEmpty(appId + "") && !CommonUtils.isEmpty(UserName)) {
			jsonObject.put("appId", appId);
			jsonObject.put("nickName", UserName);
			jsonObject.put("deviceToken", deviceToken);

		}
	}

	@Override
	public void describeModel() {
		LogUtils.log("Registration Model", "================ BEGIN =================");
		LogUtils.log("Registration Model", "appId: " + appId);
		LogUtils.log("Registration Model", "Firstname: " + UserName);
		LogUtils.log("Registration Model", "================== END =================");

	}

	public int getAppId() {
		return appId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

}
