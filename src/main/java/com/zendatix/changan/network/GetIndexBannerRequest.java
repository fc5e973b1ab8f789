/*
 * Sends a request model to a fixed endpoint through BaseRequest, logging every callback stage
 * under the class name. Success and failure both close with notifyListener, so a listener is told
 * once per final callback.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class GetIndexBannerRequest extends BaseRequest{

	public GetIndexBannerRequest(BaseRequestModel request) {
		super(request);
		// setUrl runs only after the base constructor returns, so the base constructor cannot see
		// this URL.
		setUrl("https://api.ubi-service.example/api_ca/home/getindexbanner");
		
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// Retries are logged but not passed on to listeners.
		LogUtils.log("GetIndexBannerRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("GetIndexBannerRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("GetIndexBannerRequest", "onFailure");
		notifyListener();
	}

}
