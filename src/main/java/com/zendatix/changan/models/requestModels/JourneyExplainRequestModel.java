package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分说明 Model
 * */
public class JourneyExplainRequestModel extends BaseRequestModel {

	private int appId;

	public JourneyExplainRequestModel(){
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
