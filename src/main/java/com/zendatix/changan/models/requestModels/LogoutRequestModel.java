package com.zendatix.changan.models.requestModels;

/**
 * Logout Model: the appId alone, as OnlyCarLocationRequestModel sends it
 * */
public class LogoutRequestModel extends OnlyCarLocationRequestModel {
}
