/*
 * Gathers the query fields for a traffic-violation lookup: car number, city, the two vehicle codes
 * and owner details, plus the device token and app id. The constructor seeds syncFlag, appId and
 * deviceToken with defaults, and callers fill the rest through the public fields or the setters.
 * addToJSONObject then copies each value that CommonUtils.isEmpty reports non-empty into the
 * caller's JSON object, under a key equal to the field name.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 无需处理的违章交易查询
 */
public class BreakRulesNoHandleRequestModel extends BaseRequestModel {

    public String deviceToken;     //设备标识
    public Integer appId;
    public String carNo;
    public String cityCode;
    public String syncFlag;
    /**
     * 车辆信息
     */
    public String vCode;
    public String eCode;
    /**
     * 车主信息
     */
    public String owner;
    public String idNum;
    public String cityName;

    /**
     * These defaults mean a fresh model sends syncFlag "0" and an appId of 0 even if the caller
     * sets neither; deviceToken starts as "" rather than null.
     */
    public BreakRulesNoHandleRequestModel() {
        syncFlag = "0";
        appId = 0;
        deviceToken = "";
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        if (!CommonUtils.isEmpty(deviceToken))
            jsonObject.put("deviceToken", deviceToken);
        // appId is tested through its string form, so the default 0 becomes "0" and a null appId
        // becomes "null" before the emptiness check.
        if (!CommonUtils.isEmpty(appId+""))
            jsonObject.put("appId", appId);
        // Each optional field is written only when CommonUtils.isEmpty reports it non-empty, so
        // the request carries just the criteria the caller filled in.
        if (!CommonUtils.isEmpty(carNo))
            jsonObject.put("carNo", carNo);
        if (!CommonUtils.isEmpty(cityCode))
            jsonObject.put("cityCode", cityCode);
        if (!CommonUtils.isEmpty(cityName))
            jsonObject.put("cityName", cityName);
        if (!CommonUtils.isEmpty(owner))
            jsonObject.put("owner", owner);
        if (!CommonUtils.isEmpty(idNum))
            jsonObject.put("idNum", idNum);
        if (!CommonUtils.isEmpty(eCode)) {
            jsonObject.put("eCode", eCode);
        }
        if (!CommonUtils.isEmpty(vCode)) {
            jsonObject.put("vCode", vCode);
        }
        // syncFlag goes in unconditionally, after all the optional keys; it is the constructor's
        // "0" unless setSyncFlag or the public field changed it.
        jsonObject.put("syncFlag", syncFlag);

    }

    @Override
    public void describeModel() {

    }

    public Integer getAppId() {
        return appId;
    }

    public String getCarNo() {
        return carNo;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getOwner() {
        return owner;
    }

    public String getSyncFlag() {
        return syncFlag;
    }

    public String geteCode() {
        return eCode;
    }

    public String getvCode() {
        return vCode;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setSyncFlag(String syncFlag) {
        this.syncFlag = syncFlag;
    }

    public void seteCode(String eCode) {
        this.eCode = eCode;
    }

    public void setvCode(String vCode) {
        this.vCode = vCode;
    }
}
