/*
 * Sends a password change. The constructor sets both passwords to "", reads the device token from
 * UserModel and sets appId to 0, and the caller then fills in the old and new passwords and the
 * app id. addToJSONObject writes them under "passWord" and "newPassWord", together with the token.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPasswordRequestModel extends BaseRequestModel {

	private String deviceToken;
	private int appId;
	private String Password;
    private String Newpassword;
	
	public ModifyPasswordRequestModel() {
		super();
		Password ="";
		Newpassword ="";
		
		deviceToken = UserModel.getInstance().getmDeviceToken();
		appId = 0;
	}

	@Override
	public void addToJSONObject(JSONObject jsonObject) throws JSONException {
		
	
		// appId is an int, so the text checked here is a number such as "0".
		if (!CommonUtils.isEmpty(appId+""))
			jsonObject.put("appId", appId);
		
		if (!CommonUtils.isEmpty(Password))
			jsonObject.put("passWord", Password);
		
		if (!CommonUtils.isEmpty(Newpassword))
			jsonObject.put("newPassWord", Newpassword);
		
		// The token goes in on every call, after the optional fields.
		jsonObject.put("deviceToken", deviceToken);	
		

	}

	@Override
	public void describeModel() {
		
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

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getNewpassword() {
		return Newpassword;
	}

	public void setNewpassword(String newpassword) {
		Newpassword = newpassword;
	}

}
