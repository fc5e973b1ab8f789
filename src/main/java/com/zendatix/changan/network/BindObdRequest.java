/*
 * Posts the device-adding call through BaseRequest: the constructor fixes the endpoint, and each
 * hook runs the base handling first, so parsing and error extraction are done before
 * notifyListener delivers the result. Success and failure both notify the listener, each logged
 * under its own tag.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 绑定obd
 */

public class BindObdRequest extends BaseRequest {
    public BindObdRequest(BaseRequestModel requestModel) {
        super(requestModel);
        setUrl("https://api.telematics.example/api_ca/extend/adddevice");
    }

    @Override
    public void onRetry(int retryNo) {
        // A retry only resets the status code and logs; the listener waits for the final outcome.
        super.onRetry(retryNo);
        LogUtils.log("BindOBDRequest", "onRetry");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        LogUtils.log("BindOBDRequest", "onSuccess");
        notifyListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        LogUtils.log("BindOBDRequest", "onFailure");
        notifyListener();
    }
}
