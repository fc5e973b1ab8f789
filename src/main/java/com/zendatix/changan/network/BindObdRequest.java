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
        // Posts to the add-device endpoint.
        setUrl("https://api.telematics.example/api_ca/extend/adddevice");
    }

    @Override
    public void onRetry2(int retryNo) {
        super.onRetry2(retryNo);
        // A retry only logs and resets the status code to -1. The listener waits for the final
        // outcome.
        LogUtils.log("BindOBDRequest", "onRetry");
    }

    @Override
    public void onSuccess2(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess2(statusCode, headers, responseBody);
        LogUtils.log("BindOBDRequest", "onSuccess");
        // Notifies after parsing on success and failure alike, so the listener checks the result.
        notifyListener();
    }

    @Override
    public void onFailure2(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure2(statusCode, headers, responseBody, error);
        LogUtils.log("BindOBDRequest", "onFailure");
        notifyListener();
    }
}
