/*
 * Binds a request model to one fixed endpoint and relays the result. Its URL uses a different path
 * prefix from most sibling requests. Success and failure both call notifyListener after the base
 * handling.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import cz.msebera.android.httpclient.Header;

public class GetH5HrefRequest extends BaseRequest{

	public GetH5HrefRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/pjms/user/v3_1/active/H5Href");
	}
	
	@Override
	public void onRetry(int retryNo) {
		// Retry adds nothing of its own and does not notify anyone.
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
