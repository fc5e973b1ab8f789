/*
 * Sends the given request model to a fixed endpoint via BaseRequest, logging each callback stage
 * under the class name. Success and failure both call notifyListener afterwards, so a listener
 * hears of either.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class GetUniRegInfoRequest extends BaseRequest{

	public GetUniRegInfoRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/login/getUniReginfo");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// Retry adds a log line only and does not notify.
		LogUtils.log("GetUniRegInfoRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("GetUniRegInfoRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("GetUniRegInfoRequest", "onFailure");
		notifyListener();
	}
}
