package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * SDK configuration set by the app through JourneyManager.setConfigData and kept in
 * "JourneyConfigPersistence.sdf".
 */
public class JourneyConfigData implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean isAutoMode = true;
    public boolean isForeground = true;
    public String secretKey = "";
    public String channelId = "";
    public String userId = "";

    // Foreground notification of JourneyService
    public String title = "行程记录";
    public String message = "正在后台记录您的行程";
    public int smallIcon = android.R.drawable.ic_menu_mylocation;
    public int largeIcon = android.R.drawable.ic_menu_mylocation;
    public int noticeId = 1001;
}
