/*
 * Sends the given request model to a fixed endpoint through BaseRequest, logging each callback
 * stage under the class name. Success and failure each end with notifyListener, so listeners are
 * told of either outcome.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;
import cz.msebera.android.httpclient.Header;

public class GetUserDeviceRequest extends BaseRequest{

	public GetUserDeviceRequest(BaseRequestModel request) {
		super(request);
		setUrl("https://api.ubi-service.example/api_ca/extend/findObdVehicleByAppId");
	}
	
	@Override
	public void onRetry(int retryNo) {
		super.onRetry(retryNo);
		// Logging alone; a retry does not reach the listener.
		LogUtils.log("GetUserDeviceRequest", "onRetry");
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		super.onSuccess(statusCode, headers, responseBody);
		LogUtils.log("GetUserDeviceRequest", "onSuccess");
		notifyListener();
	}
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// The base failure handler runs first so its stored state is ready before notifyListener.
		super.onFailure(statusCode, headers, responseBody, error);
		LogUtils.log("GetUserDeviceRequest", "onFailure");
		notifyListener();
	}
}
