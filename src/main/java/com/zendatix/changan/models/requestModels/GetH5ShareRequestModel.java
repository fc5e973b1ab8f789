/*
 * Sends a single url, read from the public field as it stands, in a JSON object for an H5 share
 * request.
 */
package com.zendatix.changan.models.requestModels;

import org.json.JSONException;
import org.json.JSONObject;

public class GetH5ShareRequestModel extends BaseRequestModel{
    public String url;

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("url", url);
    }

    @Override
    public void describeModel() {

    }
}
