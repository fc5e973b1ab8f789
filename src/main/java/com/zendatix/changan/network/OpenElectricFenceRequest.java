/*
 * Sends the fence-opening call: the constructor sets the endpoint, and the overridden hooks run
 * BaseRequest's parsing before logging and notifying. The listener hears about success and failure
 * alike; a retry is only logged.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 打开电子围栏
 */

public class OpenElectricFenceRequest extends BaseRequest {
    public OpenElectricFenceRequest(BaseRequestModel requestModel) {
        super(requestModel);
        setUrl("https://api.telematics.example/api_ca/extend/openelectricfence");
    }

    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
        LogUtils.log("EFenceOpenRequest", "onRetry");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        LogUtils.log("EFenceOpenRequest", "onSuccess");
        // Notifying after super means jsonBody is still null here if the reply was not JSON.
        notifyListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        LogUtils.log("EFenceOpenRequest", "onFailure");
        notifyListener();
    }
}
