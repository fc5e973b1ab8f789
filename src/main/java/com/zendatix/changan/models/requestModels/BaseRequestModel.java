package com.zendatix.changan.models.requestModels;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求 Model 抽象基类
 */
public abstract class BaseRequestModel implements Serializable{

    // 封装成 JSON 参数
    public abstract void addToJSONObject(JSONObject jsonObject) throws JSONException;

    // 描述对象
    public abstract void describeModel();
}
