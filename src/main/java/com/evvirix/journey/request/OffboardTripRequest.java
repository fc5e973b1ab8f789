/*
 * Posts the gzip-compressed params through JourneyBaseRequest to the offboard trip URL, with no V3
 * suffix. It notifies the listener after each reply or failure.
 */
package com.evvirix.journey.request;

import com.evvirix.journey.request.params.RequestParams;

import cz.msebera.android.httpclient.Header;

public class OffboardTripRequest extends JourneyBaseRequest{

    public OffboardTripRequest(RequestParams pp){
        super(pp);
        this.setUrl(RequestConfig.offboardTripUrl);
    }

    @Override
    public void handleRetry(int retry) {
        super.handleRetry(retry);
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] a_response) {
        super.handleSuccess(statusCode, headers, a_response);
        // Runs after super, so errorCode, errorDescription and the status are already set for the
        // listener.
        this.notifyFinished();
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] a_response, Throwable error){
        super.handleFailure(statusCode, headers, a_response, error);
        this.notifyFinished();
    }
}
