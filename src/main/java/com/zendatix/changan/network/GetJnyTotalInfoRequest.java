/*
 * Sends a request model to a fixed endpoint through BaseRequest and logs each callback under the
 * class name. Success and failure both end in notifyListener, so callers must tell the outcomes
 * apart from state set in the base class.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class GetJnyTotalInfoRequest extends BaseRequest{

	public GetJnyTotalInfoRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/home/getjnytotalinfo");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// Retries stay silent toward listeners; only the log records them.
		LogUtils.log("GetJnyTotalInfoRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("GetJnyTotalInfoRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("GetJnyTotalInfoRequest", "onFailure");
		notifyListener();
	}
}
