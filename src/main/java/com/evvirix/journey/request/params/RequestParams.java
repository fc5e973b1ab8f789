package com.evvirix.journey.request.params;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求体参数的提供者：ApiRequest / JourneyBaseRequest 在发送前调用 addParams 填入请求参数
 */
public interface RequestParams {
    void addParams(JSONObject params) throws JSONException;
}
