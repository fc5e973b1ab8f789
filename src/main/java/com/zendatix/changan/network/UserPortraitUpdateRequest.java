/*
 * Sends a request model to a fixed endpoint via BaseRequest and logs each callback. Success and
 * failure both end in notifyListener, so a listener is told either way.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class UserPortraitUpdateRequest extends BaseRequest{

	public UserPortraitUpdateRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/login/updateuserportrait");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// The tag leaves out "Update", so these lines look much like GetUserPortraitRequest's;
		// match this exact string in the logs.
		LogUtils.log("UserPortraitRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("UserPortraitRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("UserPortraitRequest", "onFailure");
		notifyListener();
	}
}
