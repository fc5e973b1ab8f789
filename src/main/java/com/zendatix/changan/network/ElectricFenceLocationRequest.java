/*
 * Fetches the position used when setting up an electric fence: the constructor fixes the endpoint,
 * and each overridden hook lets BaseRequest parse first, then logs. Both final outcomes call
 * notifyListener, while onRetry only logs after the base resets statusCode to -1.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 获取设置电子围栏用的车辆位置
 */

public class ElectricFenceLocationRequest extends BaseRequest {
    public ElectricFenceLocationRequest(BaseRequestModel requestModel) {
        super(requestModel);
        setUrl("https://api.telematics.example/api_ca/extend/electricfence");
    }

    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
        LogUtils.log("EFenceGetLocationRequest", "onRetry");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        LogUtils.log("EFenceGetLocationRequest", "onSuccess");
        // By now handleResponseError has run if the body was JSON, so the listener sees the
        // server's error code.
        notifyListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        LogUtils.log("EFenceGetLocationRequest", "onFailure");
        notifyListener();
    }
}
