/*
 * Loads past system messages: the constructor sets the endpoint, and on success or failure
 * BaseRequest parses the reply before notifyListener hands this request to the listener. onRetry
 * keeps the base behaviour, so a retry does not notify.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;

import cz.msebera.android.httpclient.Header;

/**
 * 历史系统消息请求
 */
public class SysMessageHistoryRequest extends BaseRequest {

    public SysMessageHistoryRequest(BaseRequestModel requestModel) {

        super(requestModel);
        setUrl("https://api.telematics.example/api_ca/home/gethistorysysmsg");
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
