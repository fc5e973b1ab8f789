/*
 * Builds a password reset request from a phone number, a new password and a verification code and
 * writes them into a JSON object under the keys "tel", "newPassWord" and "code".
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码Model
 */
public class ForgottenPasswordRequestModel extends BaseRequestModel {

    private  String mTell;
    private String mPassword;
    private String code;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        // Phone and new password are each left out when empty, while the code at the end is always
        // put, even if never set and so still null.
        if(!CommonUtils.isEmpty(mTell))
            jsonObject.put("tel", mTell);

        if(!CommonUtils.isEmpty(mPassword))
            jsonObject.put("newPassWord", mPassword);

        jsonObject.put("code", code);

    }

    @Override
    public void describeModel() {

    }

    public String getmTell() {
        return mTell;
    }

    public String getmPassword() {
        return mPassword;
    }

    public String getCode() {
        return code;
    }

    public void setmTell(String mTell) {
        this.mTell = mTell;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
