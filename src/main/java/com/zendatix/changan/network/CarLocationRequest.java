/*
 * Requests the car position through the shared BaseRequest flow: the URL is fixed at construction,
 * and the overridden hooks call super before logging, so statusCode and jsonBody are filled when
 * notifyListener runs. Success and failure both end in a listener call; a retry does not.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 获取车辆位置信息
 */

public class CarLocationRequest extends BaseRequest {

    public CarLocationRequest(BaseRequestModel requestModel) {
        super(requestModel);
        setUrl("https://api.telematics.example/api_ca/extend/carposition");
    }

    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
        LogUtils.log("OnlyCarLocationRequest", "onRetry");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        LogUtils.log("OnlyCarLocationRequest", "onSuccess");
        // Called last so the listener reads the jsonBody and error code already set by super.
        notifyListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        LogUtils.log("OnlyCarLocationRequest", "onFailure");
        notifyListener();
    }
}
