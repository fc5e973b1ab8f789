/*
 * Binds a request model to one fixed endpoint and relays the result. The constructor passes the
 * model to BaseRequest and sets the URL, and both success and failure end with notifyListener.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import cz.msebera.android.httpclient.Header;

public class GetScoreExplainRequest extends BaseRequest{

	public GetScoreExplainRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/jny/getscoreexplain");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		// Notifies only after the base success handling, so its results are in place.
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		notifyListener();
	}
}
