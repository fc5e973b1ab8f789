/*
 * Sends the given request model to a fixed endpoint through BaseRequest and logs each callback.
 * Success and failure both end in notifyListener, so a listener hears of either.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class UnBindObdRequest extends BaseRequest{
	
	public UnBindObdRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/extend/removedevice");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// The tag's letter case differs from the class name; search the logs with this exact
		// string.
		LogUtils.log("UnBindOBDRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("UnBindOBDRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("UnBindOBDRequest", "onFailure");
		notifyListener();
	}
}
