/*
 * Posts the signed ApiRequest body to one of four summary endpoints, picked by period. It tells
 * the listener after each reply or failure is handled.
 */
package com.evvirix.journey.request;

import com.evvirix.journey.request.params.RequestParams;

import cz.msebera.android.httpclient.Header;

public class SummaryPeriodRequest extends ApiRequest{

    public SummaryPeriodRequest(RequestParams pp, int period){
        super(pp);
        // 0 selects getWeekSummary, 1 getMonthSummary, 2 getYearSummary and 3 getDaySummary, each
        // with V3 appended. Any other value leaves the URL null, so send returns without posting
        // and the listener never fires.
        switch(period){
            case 0:
                this.setUrl(RequestConfig.baseUrl + "getWeekSummary");
                break;
            case 1:
                this.setUrl(RequestConfig.baseUrl + "getMonthSummary");
                break;
            case 2:
                this.setUrl(RequestConfig.baseUrl + "getYearSummary");
                break;
            case 3:
                this.setUrl(RequestConfig.baseUrl + "getDaySummary");
                break;
        };

    }

    @Override
    public void handleRetry(int retry) {
        super.handleRetry(retry);
    }

    @Override
    public void handleSuccess(int statusCode, Header[] headers, byte[] a_response) {
        super.handleSuccess(statusCode, headers, a_response);
        // Placed after super, so the listener reads finished results.
        this.notifyFinished();
    }

    @Override
    public void handleFailure(int statusCode, Header[] headers, byte[] a_response, Throwable error){
        super.handleFailure(statusCode, headers, a_response, error);
        this.notifyFinished();
    }
}
