/*
 * Asks for one page of the journey list, by default the first page of four entries, with the
 * device token taken from the UserModel singleton.
 */
package com.zendatix.changan.models.requestModels;

import com.zendatix.changan.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJourneyListFourRequestModel extends BaseRequestModel {

    private String deviceToken;
    private Integer appId;
    private Integer PageNum ;
    private Integer PageSize ;

    /**
     * The token is read once, at construction, so the model has to be built after UserModel holds
     * it; there is no setter to change it later.
     */
    public GetJourneyListFourRequestModel() {
        deviceToken =  UserModel.getInstance().getmDeviceToken();
        appId =0;
        PageNum  = 1;
        PageSize = 4;
    }

    @Override
    public void addToJSONObject(JSONObject jsonObject) throws JSONException {

        // appId is compared with 0 rather than checked as text, so the default 0 leaves the key
        // out, and a null appId throws when unboxed.
        if (appId != 0)
            jsonObject.put("appId", appId);
        jsonObject.put("pageNum", PageNum);
        jsonObject.put("pageSize", PageSize);
        jsonObject.put("deviceToken", deviceToken);

    }

    @Override
    public void describeModel() {

    }

    public Integer getAppId() {
        return appId;
    }

    public Integer getPageNum(){
        return PageNum;
    }
    public Integer getPageSize(){
        return PageSize;
    }
    public void setAppId(Integer appid){
        this.appId=appid;
    }
    public void setPageNum(Integer pageNum){
        this.PageNum=pageNum;
    }

    public void setPageSize(Integer pageSize){
        this.PageSize=pageSize;
    }
}
