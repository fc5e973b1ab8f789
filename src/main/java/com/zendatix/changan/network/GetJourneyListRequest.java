/*
 * Sends the given request model to a fixed endpoint via BaseRequest, logging each callback stage.
 * Both success and failure call notifyListener once the base handling is done.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class GetJourneyListRequest extends BaseRequest{

	public GetJourneyListRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/jny/gethisjnys");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// Only logs; listeners are not notified on a retry.
		LogUtils.log("GetJourneyListRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("GetJourneyListRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// The base failure handler runs before the listener is told, so it sees whatever the base
		// records.
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("GetJourneyListRequest", "onFailure");
		notifyListener();
	}
}
