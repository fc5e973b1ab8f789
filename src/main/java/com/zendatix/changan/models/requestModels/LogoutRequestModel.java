package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logout Model
 * */
public class LogoutRequestModel extends BaseRequestModel {

	private int appId;

	public LogoutRequestModel(){
		super();
	}

	@Override
	public void addToJSONObject(JSONObject jsonObject) throws JSONException {

		if (!CommonUtils.isEmpty(appId+""))
			jsonObject.put("appId", appId);
	}

	@Override
	public void describeModel() {

	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

}
