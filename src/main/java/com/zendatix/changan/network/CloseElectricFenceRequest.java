/*
 * Sends the fence-closing call with BaseRequest doing the work: the constructor sets the endpoint,
 * super parses the reply in each hook, and the listener is told on both success and failure. A
 * retry is logged and resets the status code without reaching the listener.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 关闭电子围栏request
 */

public class CloseElectricFenceRequest extends BaseRequest {
    public CloseElectricFenceRequest(BaseRequestModel requestModel) {
        super(requestModel);
        setUrl("https://api.telematics.example/api_ca/extend/closeelectricfence");
    }

    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
        LogUtils.log("EFenceCloseRequest", "onRetry");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        LogUtils.log("EFenceCloseRequest", "onSuccess");
        // The listener decides success itself from statusCode, jsonBody and the error code.
        notifyListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        LogUtils.log("EFenceCloseRequest", "onFailure");
        notifyListener();
    }
}
