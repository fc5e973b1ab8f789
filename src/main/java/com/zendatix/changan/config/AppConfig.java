package com.zendatix.changan.config;

import com.evvirix.journey.model.JourneyConfigData;

/**
 * 应用配置
 */
public class AppConfig {

    /**
     * 行程 SDK 配置，由 MainActivity 和 SettingActivity 填写
     */
    public static JourneyConfigData journeyConfig = new JourneyConfigData();

    /**
     * 设备标识，DeviceUtils.init 时写入
     */
    public static String uuid;

    /**
     * SIM 实名认证照片的 FTP 服务器
     */
    public static String FTP_HOST = "ftp.ubi-service.example";
    public static int FTP_PORT = 21;
    public static String FTP_USER = "simphoto";
    public static String FTP_PASSWORD = "simphoto";
    public static String FTP_UPLOAD_PATH = "/sim_photos";
}
