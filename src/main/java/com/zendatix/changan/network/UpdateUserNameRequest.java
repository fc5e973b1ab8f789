/*
 * Sends the given request model to a fixed endpoint through BaseRequest, logging each callback
 * stage under the class name. Success and failure both finish with notifyListener, so listeners
 * hear of either result.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class UpdateUserNameRequest extends BaseRequest{

	public UpdateUserNameRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/login/updateuserdetails");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// Retries are logged only and never reach the listener.
		LogUtils.log("UpdateUserNameRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("UpdateUserNameRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// The base handler runs first so its recorded state is set before notifying.
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("UpdateUserNameRequest", "onFailure");
		notifyListener();
	}
}
