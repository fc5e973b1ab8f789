/*
 * Binds a request model to one fixed endpoint and relays the result. The constructor passes the
 * model to BaseRequest and sets the URL, and both success and failure end in notifyListener.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import cz.msebera.android.httpclient.Header;

public class GetCarTypeRequest extends BaseRequest{

	public GetCarTypeRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/home/getCarType");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// The base handler runs before the listener is notified, so whatever it stores is ready
		// when listeners read it.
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
