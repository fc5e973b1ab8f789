/*
 * Submits car information updates through BaseRequest: the endpoint is fixed at construction, the
 * reply is parsed by super in each final hook, and notifyListener follows on both success and
 * failure. A retry only sets statusCode to -1.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;

import cz.msebera.android.httpclient.Header;

/**
 * 更新车辆信息请求
 */
public class UpdateCarInfoRequest extends BaseRequest {

    public UpdateCarInfoRequest(BaseRequestModel requestModel) {

        super(requestModel);
        setUrl("https://api.telematics.example/api_ca/extend/updateCarInfo");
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
