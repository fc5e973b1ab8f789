/*
 * Sends a request model to a fixed endpoint and logs each callback. Its URL is the same one
 * LoginRequest uses, so the two differ only in log tag, and the request model alone decides what
 * the server receives. Success and failure both end in notifyListener.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class LoginCodeRequest extends BaseRequest{

	public LoginCodeRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/login/loginuser");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// Retries are logged only; no listener call.
		LogUtils.log("LoginCodeRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("LoginCodeRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("LoginCodeRequest", "onFailure");
		notifyListener();
	}

}
