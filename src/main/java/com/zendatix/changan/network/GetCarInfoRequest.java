/*
 * Fetches the car record read by MineFragment.refreshCarInfo: the constructor sets the endpoint,
 * and both final hooks call notifyListener after BaseRequest has parsed the reply. onRetry adds
 * nothing to the base behaviour, so retries stay silent to the listener.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;

import cz.msebera.android.httpclient.Header;

/**
 * 获取车辆信息请求
 */
public class GetCarInfoRequest extends BaseRequest {

    public GetCarInfoRequest(BaseRequestModel requestModel) {

        super(requestModel);
        setUrl("https://api.telematics.example/api_ca/extend/getCarInfo");
    }


    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        notifyListener();
    }


    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        notifyListener();
    }
}
