/*
 * Holds a product id and an area with the device token and app id for an exchange-goods request
 * and copies them into a caller-supplied JSON object.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换时，换货请求的Request Model
 */
public class ExchangeGoodsRequestModel extends BaseRequestModel {

    private String deviceToken;
    private Integer appId;
    private String productId;
    private String area;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        if (!CommonUtils.isEmpty(deviceToken))
            jsonObject.put("deviceToken", deviceToken);
        // The app id check runs on its string form, so null is tested as the text "null".
        if (!CommonUtils.isEmpty(appId+""))
            jsonObject.put("appId", appId);
        // productId and area are written unconditionally; both stay null until set, since no
        // constructor seeds them.
        jsonObject.put("productId",productId);
        jsonObject.put("area",area);
    }

    @Override
    public void describeModel() {

    }

    public Integer getAppId() {
        return appId;
    }

    public String getArea() {
        return area;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getProductId() {
        return productId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }


}
