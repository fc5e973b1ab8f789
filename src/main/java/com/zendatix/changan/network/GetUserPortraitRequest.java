/*
 * Sends a request model to a fixed endpoint via BaseRequest and logs each callback under the class
 * name. Both success and failure call notifyListener after the base handling, so a listener reacts
 * to either.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class GetUserPortraitRequest extends BaseRequest{

	public GetUserPortraitRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/login/getuserdetails");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// Retry is recorded in the log but not sent on to listeners.
		LogUtils.log("GetUserPortraitRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("GetUserPortraitRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("GetUserPortraitRequest", "onFailure");
		notifyListener();
	}
}
