/*
 * Posts to its history endpoint through BaseRequest; the constructor fixes the URL and the hooks
 * call super first, so the reply is parsed before logging. Success and failure both reach the
 * listener, while a retry is logged and leaves it waiting.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;
import com.zendatix.changan.util.LogUtils;

import cz.msebera.android.httpclient.Header;

public class PresentMoneyHistoryRequest extends BaseRequest {
    public PresentMoneyHistoryRequest(BaseRequestModel requestModel) {
        super(requestModel);
        setUrl("https://api.telematics.example/api_ca/data/gethistorygivemoneyv2");
    }
    @Override
    public void onRetry(int retryNo) {
        super.onRetry(retryNo);
        LogUtils.log("PresentMoneyRequest", "onRetry");
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        super.onSuccess(statusCode, headers, responseBody);
        LogUtils.log("PresentMoneyRequest", "onSuccess");
        // The listener runs after parsing, so it can read jsonBody and the error code.
        notifyListener();
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        super.onFailure(statusCode, headers, responseBody, error);
        LogUtils.log("PresentMoneyRequest", "onFailure");
        notifyListener();
    }
}
