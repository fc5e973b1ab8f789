package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

/**
 * Despite the class name, this reads login/getuserdetails, the same record that
 * UpdateUserNameRequest writes.
 */
public class GetUserPortraitRequest extends BaseRequest{

	public GetUserPortraitRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/login/getuserdetails");
	}
	
	@Override
	public void onRetry2(int retryNo) {
		super.onRetry2(retryNo);
		LogUtils.log("GetUserPortraitRequest", "onRetry");
	}
	
	@Override
	public void onSuccess2(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess2(statusCode, headers, responseBody);
		LogUtils.log("GetUserPortraitRequest", "onSuccess");
		// Base handling first, then notification. Failure also notifies, so this call does not
		// signal success.
		notifyListener();
	}
	
	@Override
	public void onFailure2(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure2(statusCode, headers, responseBody, error);
		LogUtils.log("GetUserPortraitRequest", "onFailure");
		notifyListener();
	}
}
