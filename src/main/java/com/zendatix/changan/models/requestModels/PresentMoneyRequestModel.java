/*
 * Holds an app id and paging values for a paged query and writes them into the request JSON: the
 * paging values always, the app id after a text check.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentMoneyRequestModel extends BaseRequestModel {

	private int appId;
	private int pageNum;
	private int pageSize;


	@Override
	public void addToJSONObject(JSONObject jsonObject) throws JSONException {
		//判断有没有appId调用传
		if (!CommonUtils.isEmpty(appId + ""))
			jsonObject.put("appId", appId);

		// pageNum and pageSize are 0 if never set, and they are sent as they are.
		jsonObject.put("pageNum", pageNum);
		jsonObject.put("pageSize", pageSize);


	}

	@Override
	public void describeModel() {

	}

	public int getAppId() {
		return appId;

	}

	public int getPageNum() {
		return pageNum;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * A null argument fails when it is unboxed into the int field.
	 */
	public void setAppId(Integer appId) {
		this.appId = appId;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
