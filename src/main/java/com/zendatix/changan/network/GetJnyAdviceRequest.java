/*
 * Binds a request model to one fixed endpoint and relays the result. The constructor passes the
 * model to BaseRequest and sets the URL, while success and failure each end with notifyListener.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import cz.msebera.android.httpclient.Header;

public class GetJnyAdviceRequest extends BaseRequest{

	public GetJnyAdviceRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/jny/getjnyadvice");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// Base success handling comes first so any state it keeps is ready before the listener
		// runs.
		super.onSuccess(statusCode, headers, responseBody);
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		notifyListener();
	}
}
