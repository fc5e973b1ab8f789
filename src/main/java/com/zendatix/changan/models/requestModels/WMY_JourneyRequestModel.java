package com.zendatix.changan.models.requestModels;

/**
 * 周/月/年行程评分 Model（周期由 WmyJourneyRequest 的 URL 决定）: the appId alone, as OnlyCarLocationRequestModel sends it
 * */
public class WMY_JourneyRequestModel extends OnlyCarLocationRequestModel {
}
