/*
 * Pairs a request model with a fixed endpoint and leaves the sending to BaseRequest. Each callback
 * adds a log line under the class name. Success and failure both end in notifyListener, so
 * listeners hear of either outcome.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class ForgottenPasswordRequest extends BaseRequest{

	public ForgottenPasswordRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/login/forgetpassword");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// A retry is only logged; the listener is not told until a final success or failure
		// arrives.
		LogUtils.log("ForgottenPasswordRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("ForgottenPasswordRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("ForgottenPasswordRequest", "onFailure");
		notifyListener();
	}
}
