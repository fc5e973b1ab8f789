package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

/**
 * Fetches the historical journey list from jny/gethisjnys, using the model supplied by the caller.
 */
public class GetJourneyListRequest extends BaseRequest{

	public GetJourneyListRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/jny/gethisjnys");
	}
	
	@Override
	public void onRetry2(int retryNo) {
		super.onRetry2(retryNo);
		LogUtils.log("GetJourneyListRequest", "onRetry");
	}
	
	@Override
	public void onSuccess2(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess2(statusCode, headers, responseBody);
		LogUtils.log("GetJourneyListRequest", "onSuccess");
		// Runs after base handling. Success and failure both reach listeners through this same
		// call.
		notifyListener();
	}
	
	@Override
	public void onFailure2(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure2(statusCode, headers, responseBody, error);
		LogUtils.log("GetJourneyListRequest", "onFailure");
		notifyListener();
	}
}
