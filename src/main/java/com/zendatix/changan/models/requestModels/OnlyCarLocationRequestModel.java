/*
 * Carries only an app id for a car location request and writes it into the JSON body.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only Car Location Model
 * */
public class OnlyCarLocationRequestModel extends BaseRequestModel {

	private int appId;
	
	public OnlyCarLocationRequestModel(){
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

	public int getAppId() {
		return appId;
	}

	/**
	 * appId must not be null, because the Integer is unboxed into the int field.
	 */
	public void setAppId(Integer appId) {
		this.appId = appId;
	}

}
