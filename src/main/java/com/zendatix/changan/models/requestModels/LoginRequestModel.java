/*
 * Collects a phone number, a password and an optional code for login, together with the device
 * token taken from UserModel at construction, and writes them into the request JSON under the
 * server's key names.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestModel extends BaseRequestModel{
	
	private String Username = "";
	private String Password = "";
	private String deviceToken;
	private String code;

	public LoginRequestModel() {
		super();
		
		deviceToken = UserModel.getInstance().getmDeviceToken();
	}
	
	@Override
	public void addToJSONObject(JSONObject jsonObject) throws JSONException {
		// The Username field goes out under the key "tel" and Password under "passWord"; the code
		// key is added only when a code was set.
		if (!CommonUtils.isEmpty(Username))
			jsonObject.put("tel", Username);
		
		if (!CommonUtils.isEmpty(Password))
			jsonObject.put("passWord", Password);
		
		if (!CommonUtils.isEmpty(code))
			jsonObject.put("code", code);
		
		// The token is written without a check, unlike the three fields above.
		jsonObject.put("deviceToken", deviceToken);	
	}

	@Override
	public void describeModel() {
		
	}

	public String getCode() {
		return code;
	}

	public String getPassword() {
		return Password;
	}

	public String getUsername() {
		return Username;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setPassword(String password) {
		this.Password = password;
	}

	public void setUsername(String username) {
		this.Username = username;
	}

}
