/*
 * Carries a product id, an id, a quantity and a message, together with the device token and app
 * id, for a product redemption request. addToJSONObject puts each value into the caller's JSON
 * object, guarding all but message with CommonUtils.isEmpty.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: ExchangeProductRequestModel
 * Function: Request Model To Api
 */
public class ExchangeProductRequestModel extends BaseRequestModel{

    private String deviceToken;
    private Integer appId;
    private String productId;
    private String id;
    private Integer num;
    private String message;


    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        if (!CommonUtils.isEmpty(deviceToken))
            jsonObject.put("deviceToken", deviceToken);
        if (!CommonUtils.isEmpty(appId+""))
            jsonObject.put("appId", appId);
        if (!CommonUtils.isEmpty(productId))
            jsonObject.put("productId",productId);
        // id is already a String, so appending "" only turns null into "null"; num is likewise
        // tested as text, so 3 becomes "3" and null becomes "null".
        if (!CommonUtils.isEmpty(id+""))
            jsonObject.put("id",id);
        if (!CommonUtils.isEmpty(num+""))
            jsonObject.put("num",num);
        // message is written with no check, so it goes in whether or not the caller set it.
        jsonObject.put("message",message);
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

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public Integer getNum() {
        return num;
    }

    public String getProductId() {
        return productId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
