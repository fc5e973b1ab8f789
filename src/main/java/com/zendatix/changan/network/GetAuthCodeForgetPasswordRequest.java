/*
 * Sends the given request model to a fixed endpoint through BaseRequest and logs each callback.
 * Both success and failure call notifyListener after the base handling, so a listener is woken
 * whatever the outcome.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class GetAuthCodeForgetPasswordRequest extends BaseRequest{

	public GetAuthCodeForgetPasswordRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/login/smssendtofindpw");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// The log tag differs from the class name, so search the logs by this exact string.
		LogUtils.log("GetAuchCodeForgetpasswordRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("GetAuchCodeForgetpasswordRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Base failure handling runs first, so anything it records from the response is set before
		// notifyListener fires.
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("GetAuchCodeForgetpasswordRequest", "onFailure");
		notifyListener();
	}
}
