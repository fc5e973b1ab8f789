/*
 * Builds the registration request: phone number, verification code and optional password, plus a
 * fixed system id and the device token read from the UserModel singleton. addToJSONObject writes
 * nothing unless both phone and code are non-empty. describeModel logs the phone and code and
 * masks any password.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;
import com.zendatix.changan.util.LogUtils;
import com.zendatix.changan.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserRequestModel extends BaseRequestModel {

    private String tel;  //电话
    private String sysId;
    private String code;   //验证码
    private String mPassword;
    private String appId;
    private String deviceToken;

    /**
     * The device token is copied from UserModel when the model is constructed, so a token stored
     * there afterwards is not picked up; the text fields start as "" rather than null.
     */
    public CreateUserRequestModel() {
        sysId = "IMEI_AND00000002"; //系统 ID
        appId = "1010";   //应用 ID
        deviceToken = UserModel.getInstance().getmDeviceToken();
        tel = "";
        code = "";
        mPassword = "";
    }

    @Override
    public void describeModel() {

        LogUtils.log("Registration Model", "================ BEGIN =================");
        LogUtils.log("Registration Model", "tel: " + tel);
        LogUtils.log("Registration Model", "code: " + code);
        // Six asterisks are logged in place of a non-empty password, so neither its length nor its
        // content reaches the log.
        LogUtils.log("Registration Model", "mPassword: " + (CommonUtils.isEmpty(mPassword) ? "" : "******"));
        LogUtils.log("Registration Model", "================== END =================");
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        // 电话和验证码都不为空时才提交注册参数
        if (CommonUtils.isEmpty(tel) || CommonUtils.isEmpty(code)) {

        } else {
            jsonObject.put("sysId", sysId);
            if (!CommonUtils.isEmpty(tel)) {
                jsonObject.put("tel", tel);
            }
            if (!CommonUtils.isEmpty(code)) {
                jsonObject.put("code", code);
            }
            // The password is the only truly optional key in this branch and is sent under the key
            // "passWord".
            if (!CommonUtils.isEmpty(mPassword)) {
                jsonObject.put("passWord", mPassword);
            }
            jsonObject.put("deviceToken", deviceToken);
        }
    }

    public String getCode() {
        return code;
    }

    public String getTel() {
        return tel;
    }

    public String getmPassword() {
        return mPassword;
    }


    public void setCode(String code) {
        this.code = code;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }
}
