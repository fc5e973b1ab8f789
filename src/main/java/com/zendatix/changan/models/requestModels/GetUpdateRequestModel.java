/*
 * Writes a version code, when one is set, and a fixed device type into the JSON for an update
 * check.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUpdateRequestModel extends BaseRequestModel {

	public String useVersion="";//使用的版本编码
	
	
	/**
	 * Starts as "1" and has no setter, so every request sends that value.
	 */
	private String deviceType="1";
	
	
	@Override
	public void addToJSONObject(JSONObject jsonObject) throws JSONException {
		if (!CommonUtils.isEmpty(useVersion))
			jsonObject.put("useVersion", useVersion);
		
		jsonObject.put("deviceType", deviceType);
	}

	@Override
	public void describeModel() {
		
	}

}
