/*
 * Holds the device token, app id, order id and order timestamp for an order confirmation and
 * writes them into a caller-supplied JSON object.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 */
public class ConfirmOrderRequestModel extends BaseRequestModel {

    private String deviceToken;
    private Integer appId;
    private String orderId;
    private String orderTimeStamp;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        // Token and app id are optional keys guarded by CommonUtils.isEmpty; the app id test uses
        // its string form, so null is checked as "null".
        if (!CommonUtils.isEmpty(deviceToken))
            jsonObject.put("deviceToken", deviceToken);
        if (!CommonUtils.isEmpty(appId+""))
            jsonObject.put("appId", appId);
        // orderId and orderTimeStamp are written unguarded, with the timestamp kept as a string
        // exactly as the caller set it.
        jsonObject.put("orderId",orderId);
        jsonObject.put("orderTimeStamp",orderTimeStamp);

    }

    @Override
    public void describeModel() {

    }

    public Integer getAppId() {
        return appId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderTimeStamp() {
        return orderTimeStamp;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderTimeStamp(String orderTimeStamp) {
        this.orderTimeStamp = orderTimeStamp;
    }
}
