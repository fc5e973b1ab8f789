/*
 * Sends a request model to a fixed endpoint via BaseRequest and logs each callback stage. Both
 * success and failure call notifyListener after the base handling, so the listener runs on either
 * outcome.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class UniRealNameRegRequest extends BaseRequest{

	public UniRealNameRegRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/login/unirealnameReg");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// The tag's letter case differs from the class name, so match this exact string when
		// filtering logs.
		LogUtils.log("UnirealNameRegRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("UnirealNameRegRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("UnirealNameRegRequest", "onFailure");
		notifyListener();
	}
}
