/*
 * Sends a request model to one of three endpoints, chosen by a flag passed to the constructor, and
 * logs each callback. Success and failure both call notifyListener after the base handling, so
 * listeners hear of either outcome whatever period was asked for.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class WmyJourneyRequest extends BaseRequest{

	public WmyJourneyRequest(BaseRequestModel request, int flag) {
		super(request);
		// The flag picks the URL: 0 gives the weekly-score path, 1 the monthly and 2 the yearly.
		// Any other value, such as 3 or -1, skips setUrl and leaves the URL as BaseRequest holds
		// it.
		switch (flag) {
		case 0:
			setUrl("https://api.ubi-service.example/api_ca/jny/getweeklyscore");
			break;
		case 1:
			setUrl("https://api.ubi-service.example/api_ca/jny/getmonthlyscore");
			break;
		case 2:
			setUrl("https://api.ubi-service.example/api_ca/jny/getyearlyscore");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// Retries are logged but not passed to listeners.
		LogUtils.log("WMY_JourneyRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("WMY_JourneyRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("WMY_JourneyRequest", "onFailure");
		notifyListener();
	}
}
