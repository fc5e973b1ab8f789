/*
 * Requests a verification code for a phone number by sending the phone and a fixed system id;
 * describeModel logs the phone.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAuchCodeModel extends BaseRequestModel {

    private String tel;
    private String sysid;
    private String appid;

    /**
     * tel starts as "", so an unset phone reaches CommonUtils.isEmpty as an empty string rather
     * than as null.
     */
    public GetAuchCodeModel() {
        this.tel = "";
        this.sysid = "IMEI_AND00000002";
        this.appid = "1010";
    }

    @Override
    public void describeModel() {

        LogUtils.log("GetAuchCodeModel ", "================ BEGIN =================");
        LogUtils.log("GetAuchCodeModel", "tel: " + tel);
        LogUtils.log("GetAuchCodeModel", "================== END =================");

    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        if (!CommonUtils.isEmpty(tel))
            jsonObject.put("tel", tel);

        // sysId is put unconditionally, after the optional tel key.
        jsonObject.put("sysId", sysid);
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
