/*
 * Posts the signed ApiRequest body to the getJourney endpoint, which becomes getJourneyV3. It
 * tells the listener after each reply or failure has been processed.
 */
package com.evvirix.journey.request;

import com.evvirix.journey.request.params.RequestParams;

import cz.msebera.android.httpclient.Header;

public class JourneyRequest extends ApiRequest{

    public JourneyRequest(RequestParams pp){
        super(pp);
        this.setUrl(RequestConfig.baseUrl + "getJourney");
    }

    @Override
    public void handleRetry(int retry) {
        super.handleRetry(retry);
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] a_response) {
        super.handleSuccess(statusCode, headers, a_response);
        // Runs after super, so status, responseJson and the error hooks are already applied for
        // the listener.
        this.notifyFinished();
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] a_response, Throwable error){
        super.handleFailure(statusCode, headers, a_response, error);
        this.notifyFinished();
    }
}
