/*
 * Sends a caller-built request model to one fixed endpoint and reports back: the constructor hands
 * the model to BaseRequest and sets the URL, and both success and failure end by calling
 * notifyListener.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import cz.msebera.android.httpclient.Header;

public class AddFeedbackRequest extends BaseRequest{

	public AddFeedbackRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/home/addFeedback");
	}
	
	@Override
	public void onRetry(int retryNo) {
		// Adds nothing to the base retry handling and does not notify the listener, so a retry
		// produces no callback.
		super.onRetry(retryNo);
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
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
