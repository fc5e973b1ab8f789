package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周/月/年行程评分 Model（周期由 WmyJourneyRequest 的 URL 决定）
 * */
public class WMY_JourneyRequestModel extends BaseRequestModel {

	private int appId;

	public WMY_JourneyRequestModel(){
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
