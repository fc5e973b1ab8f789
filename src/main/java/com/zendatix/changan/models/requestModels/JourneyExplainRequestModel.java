package com.zendatix.changan.models.requestModels;

/**
 * 评分说明 Model: the appId alone, as OnlyCarLocationRequestModel sends it
 * */
public class JourneyExplainRequestModel extends OnlyCarLocationRequestModel {
}
