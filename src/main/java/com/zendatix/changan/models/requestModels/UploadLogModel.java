/*
 * A request model with no fields: addToJSONObject adds nothing to the JSON, and describeModel logs
 * nothing.
 */
package com.zendatix.changan.models.requestModels;

import org.json.JSONObject;

public class UploadLogModel extends BaseRequestModel {

	@Override
	public void addToJSONObject(JSONObject jsonObject) {
		
	}

	@Override
	public void describeModel() {
		
	}

}
