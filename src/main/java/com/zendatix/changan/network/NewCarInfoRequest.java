/*
 * Requests new-car information through BaseRequest: the constructor fixes the endpoint, each final
 * hook parses via super and then calls notifyListener, and onRetry keeps the base behaviour of
 * setting statusCode to -1.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;

import cz.msebera.android.httpclient.Header;

/**
 * 新车信息请求
 */
public class NewCarInfoRequest extends BaseRequest {

    public NewCarInfoRequest(BaseRequestModel requestModel) {

        super(requestModel);
        setUrl("https://api.telematics.example/api_ca/extend/newCarInfo");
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
