package com.zendatix.changan.models.requestModels;

/**
 * My Car Query Model (car types and the car on file): the appId alone, as OnlyCarLocationRequestModel sends it
 * */
public class MyCarQueryRequestModel extends OnlyCarLocationRequestModel {
}
