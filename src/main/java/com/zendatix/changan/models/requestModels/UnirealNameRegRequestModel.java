/*
 * Builds the body of a real-name registration. The constructor sets the user name and ID card
 * number to "" and reads the device token from UserModel, and the caller sets the app id, the
 * photos and the other fields. addToJSONObject adds each field that is not empty, and then adds
 * the token on every call.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UnirealNameRegRequestModel extends BaseRequestModel {
	
	private String deviceToken;
	private String userName ;
	private String idCard ;
	private String pic1;//身份证正面照片
	private String pic2;//身份证反面照片
	private String facePic;
	/**
	 * Held as a String, unlike the numeric appId in the other request models, so it goes straight
	 * into the emptiness check without conversion.
	 */
	private String appId;
	public UnirealNameRegRequestModel() {
		super();
		userName ="";
		idCard ="";
    	deviceToken = UserModel.getInstance().getmDeviceToken();
 	}
	
	@Override
	public void addToJSONObject(JSONObject jsonObject) throws JSONException {
		if (!CommonUtils.isEmpty(appId))
			jsonObject.put("appId", appId);
		
		if (!CommonUtils.isEmpty(userName))
			jsonObject.put("userName", userName);
		
		if (!CommonUtils.isEmpty(idCard))
			jsonObject.put("idCard", idCard);
		
		if (!CommonUtils.isEmpty(pic1))
			jsonObject.put("pic1", pic1);
		
		if (!CommonUtils.isEmpty(pic2))
			jsonObject.put("pic2", pic2);
		
		// facePic follows the same rule as the two ID photos: it is sent only when set and not
		// empty.
		if (!CommonUtils.isEmpty(facePic))
			jsonObject.put("facePic", facePic);
		
		// The device token is added last and without a check, whatever the other fields hold.
		jsonObject.put("deviceToken", deviceToken);
	}

	@Override
	public void describeModel() {
		
	}

	public String getAppId() {
		return appId;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getFacePic() {
		return facePic;
	}

	public String getIdCard() {
		return idCard;
	}

	public String getPic1() {
		return pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public String getUserName() {
		return userName;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setFacePic(String facePic) {
		this.facePic = facePic;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public void setPic1(String pic1) {
		this.pic1 = pic1;
	}

	public void setPic2(String pic2) {
		this.pic2 = pic2;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
