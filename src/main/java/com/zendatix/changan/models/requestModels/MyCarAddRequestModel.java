/*
 * Gathers the details of a car to add, which are set one at a time through the setters, and copies
 * them into the request JSON. Only appId and vCode pass through an emptiness check. The car
 * number, brand, series, eCode and sale id are always written, so a field left null has no key in
 * the output, because org.json removes a key that is put with null.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarAddRequestModel extends BaseRequestModel {

	private Integer appId;
	private String vCode;
	private String carNo;
	private String carBand;//品牌
	private String carSerious;//车系
	private String eCode;
	private String  saleId;// 销售ID


	@Override
	public void addToJSONObject(JSONObject jsonObject) throws JSONException {

		if (!CommonUtils.isEmpty(appId+""))
			jsonObject.put("appId", appId);

		if (!CommonUtils.isEmpty(vCode)) {
			jsonObject.put("vCode", vCode);
		}

		// carBand and carSerious are written under these exact spellings, and those are the keys
		// the server receives.
		jsonObject.put("carNo", carNo);
		jsonObject.put("carBand", carBand);
		jsonObject.put("carSerious", carSerious);
		jsonObject.put("eCode", eCode);
		jsonObject.put("saleId", saleId);

	}

	@Override
	public void describeModel() {
		
	}

	public Integer getAppId() {
		return appId;
	}

	public String getCarBand() {
		return carBand;
	}

	public String getCarNo() {
		return carNo;
	}

	public String getCarSerious() {
		return carSerious;
	}

	public String getSaleId() {
		return saleId;
	}

	public String geteCode() {
		return eCode;
	}

	public String getvCode() {
		return vCode;
	}

	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public void setCarBand(String carBand) {
		this.carBand = carBand;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public void setCarSerious(String carSerious) {
		this.carSerious = carSerious;
	}

	public void setSaleId(String saleId) {
		this.saleId = saleId;
	}

	public void seteCode(String eCode) {
		this.eCode = eCode;
	}

	public void setvCode(String vCode) {
		this.vCode = vCode;
	}
}
