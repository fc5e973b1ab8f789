package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;

import cz.msebera.android.httpclient.Header;

/**
 * 获取车辆信息请求
 */
public class GetCarInfoRequest extends BaseRequest {

    public GetCarInfoRequest(BaseRequestModel requestModel) {

        super(requestModel);
        // Fixed car-info endpoint, which MineFragment calls with signing on.
        setUrl("https://api.telematics.example/api_ca/extend/getCarInfo");
    }


    @Override
    public void onRetry2(int retryNo) {
        super.onRetry2(retryNo);
    }

    @Override
    public void onSuccess2(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess2(statusCode, headers, responseBody);
        // The listener is called after base parsing on both outcomes. Retries do not notify.
        notifyListener();
    }


    @Override
    public void onFailure2(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure2(statusCode, headers, responseBody, error);
        notifyListener();
    }
}
