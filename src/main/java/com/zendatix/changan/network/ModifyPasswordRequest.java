/*
 * Sends a request model to a fixed endpoint via BaseRequest, logging every callback stage under
 * the class name. Success and failure both close with notifyListener, so callers learn the outcome
 * from state kept by the base class.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class ModifyPasswordRequest extends BaseRequest{

	public ModifyPasswordRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/login/changepassword");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// A retry is only logged; listeners are not called.
		LogUtils.log("ModifyPasswordRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("ModifyPasswordRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Base failure handling runs before the listener is notified.
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("ModifyPasswordRequest", "onFailure");
		notifyListener();
	}
}
