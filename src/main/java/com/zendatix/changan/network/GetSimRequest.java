/*
 * Sends a request model to a fixed endpoint through BaseRequest and logs each callback under the
 * class name. Success and failure both finish with notifyListener.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class GetSimRequest extends BaseRequest{

	public GetSimRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/home/getsimmsg");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// A retry is logged and nothing more; listeners wait for the final callback.
		LogUtils.log("GetSimRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("GetSimRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Base handling runs first, so anything it sets is visible to the listener.
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("GetSimRequest", "onFailure");
		notifyListener();
	}
	
}
