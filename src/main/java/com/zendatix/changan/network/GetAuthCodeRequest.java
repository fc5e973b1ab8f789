/*
 * Sends the given request model to a fixed endpoint via BaseRequest and logs each callback stage.
 * Success and failure both finish with notifyListener, letting the caller react to either.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class GetAuthCodeRequest extends BaseRequest{

	public GetAuthCodeRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/login/smssend2");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// This tag does not match the class name; filter the logs by this string.
		LogUtils.log("GetAuchCodeRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("GetAuchCodeRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("GetAuchCodeRequest", "onFailure");
		notifyListener();
	}
}
