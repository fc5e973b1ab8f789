package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import cz.msebera.android.httpclient.Header;

/**
 * Fetches the score explanation from jny/getscoreexplain. It has no logging, only base handling
 * plus notification.
 */
public class GetScoreExplainRequest extends BaseRequest{

	public GetScoreExplainRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/jny/getscoreexplain");
	}
	
	@Override
	public void onRetry2(int retryNo) {
		super.onRetry2(retryNo);
	}
	
	@Override
	public void onSuccess2(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess2(statusCode, headers, responseBody);
		// Listeners are notified on success and failure alike.
		notifyListener();
	}
	
	@Override
	public void onFailure2(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure2(statusCode, headers, responseBody, error);
		notifyListener();
	}
}
