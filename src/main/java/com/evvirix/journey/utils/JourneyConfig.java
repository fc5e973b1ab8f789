package com.evvirix.journey.utils;

import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.model.PhoneInfo;

/**
 * SDK 当前使用的配置和手机信息
 */
public class JourneyConfig {
    /** 由 JourneyManager.setConfigData 设置，HandleJourneyService 从 "JourneyConfigPersistence.sdf" 重新读取 */
    public static JourneyConfigData journeyConfigData;
    public static PhoneInfo phoneInfoData;
}
