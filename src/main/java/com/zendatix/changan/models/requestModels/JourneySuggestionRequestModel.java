/*
 * Holds an app id and a start date string set by the caller, and writes both into the request
 * JSON: the app id after a text emptiness check, the date without one.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneySuggestionRequestModel extends BaseRequestModel {
	
	private Integer appId;
	private String startDate;

	public JourneySuggestionRequestModel() {
		super();
	}

	@Override
	public void addToJSONObject(JSONObject jsonObject) throws JSONException {
		if (!CommonUtils.isEmpty(appId + ""))
			jsonObject.put("appId", appId);

		// Sent as given; this class does not format or check the date text.
		jsonObject.put("startDate", startDate);

	}

	@Override
	public void describeModel() {
		
	}

	public Integer getAppId() {
		return appId;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

}
