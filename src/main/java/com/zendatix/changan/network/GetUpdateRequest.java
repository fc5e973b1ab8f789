/*
 * Sends a request model to a fixed endpoint through BaseRequest and logs each callback. Its URL
 * shares the path prefix used by GetH5HrefRequest, not the one most siblings use. Success and
 * failure both end in notifyListener.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class GetUpdateRequest extends BaseRequest{

	public GetUpdateRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/pjms/user/getAppVersion");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// Retries are only logged, never passed to listeners.
		LogUtils.log("GetUpdateRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("GetUpdateRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("GetUpdateRequest", "onFailure");
		notifyListener();
	}
}
