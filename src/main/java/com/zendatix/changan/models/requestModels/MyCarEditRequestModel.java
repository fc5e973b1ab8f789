/*
 * Holds the car number, owner and eCode for editing a car record, along with the app id, and
 * writes them into the request JSON; only appId is checked before it is added.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarEditRequestModel extends BaseRequestModel {

	private Integer appId;
	private String carNo;
	private String owner;//车主
	private String eCode;


	@Override
	public void addToJSONObject(JSONObject jsonObject) throws JSONException {

		if (!CommonUtils.isEmpty(appId+""))
			jsonObject.put("appId", appId);


		// Written unconditionally, so a null field leaves its key out of the org.json object
		// rather than sending a JSON null.
		jsonObject.put("carNo", carNo);
		jsonObject.put("owner", owner);

		jsonObject.put("eCode", eCode);


	}

	@Override
	public void describeModel() {
		
	}

	public Integer getAppId() {
		return appId;
	}

	public String getCarNo() {
		return carNo;
	}

	public String getOwner() {
		return owner;
	}

	public String geteCode() {
		return eCode;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void seteCode(String eCode) {
		this.eCode = eCode;
	}
}
