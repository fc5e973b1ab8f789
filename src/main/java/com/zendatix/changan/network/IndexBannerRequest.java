/*
 * Loads the home page banner data over the shared BaseRequest path: the endpoint is set at
 * construction, and success and failure each notify the listener once the base class has parsed
 * the body. Retries only reset statusCode.
 */
package com.zendatix.changan.network;

import com.zendatix.changan.models.requestModels.BaseRequestModel;

import cz.msebera.android.httpclient.Header;

/**
 * 首页Banner请求
 */
public class IndexBannerRequest extends BaseRequest {

    public IndexBannerRequest(BaseRequestModel requestModel) {

        super(requestModel);
        setUrl("https://api.telematics.example/api_ca/socialdriver/getindexbanner");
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
