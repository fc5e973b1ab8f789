package com.zendatix.changan.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.zendatix.changan.application.SDApplication;
import com.zendatix.changan.config.AppConfig;

import java.util.UUID;

public class DeviceUtils {

    private static final String PREFS = "device";

    private static SharedPreferences prefs() {
        return SDApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * 首次运行时生成设备标识并保存，之后一直使用同一个
     */
    public static void init() {
        String uuid = getUuid();
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs().edit().putString("uuid", uuid).apply();
        }
        AppConfig.uuid = uuid;
    }

    public static String getUuid() {
        return prefs().getString("uuid", null);
    }

    /**
     * Android 8 以上以前台服务方式启动
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
