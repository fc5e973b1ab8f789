package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * My Car Query Model (car types and the car on file)
 * */
public class MyCarQueryRequestModel extends BaseRequestModel {

	private int appId;

	public MyCarQueryRequestModel(){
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
