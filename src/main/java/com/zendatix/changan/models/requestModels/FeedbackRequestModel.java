/*
 * Writes an app id and a feedback comment into a JSON object; no device token is sent with this
 * request.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.util.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequestModel extends BaseRequestModel {

    private Integer appId;   //程序id
    private String comment;  //评论


    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        // appId is checked as text, so null becomes "null"; comment is then put unguarded,
        // whatever its value.
        if (!CommonUtils.isEmpty(appId+""))
            jsonObject.put("appId", appId);
        jsonObject.put("comment", comment);
    }

    @Override
    public void describeModel() {

    }

    public Integer getAppId() {
        return appId;
    }

    public String getComment() {
        return comment;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
