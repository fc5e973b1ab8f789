/*
 * Callbacks for a journey detail query; JourneyManager posts one of them for each finished
 * request.
 */
package com.evvirix.journey.http.listener.journeyListener;

import com.evvirix.journey.http.bean.JourneyDetailsModel;

/**
 * 行程详情请求的结果，在主线程回调
 */
public interface JourneyDetailsListener {
    void onGetJourneyDetailFailed(String errorMsg);

    void onGetJourneyDetailSuccess(JourneyDetailsModel details);
}
