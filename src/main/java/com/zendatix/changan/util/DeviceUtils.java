/*
 * Keeps a per-install device id in preferences and copies it into AppConfig.uuid; it also starts
 * services with the call that suits the platform version.
 */
package com.zendatix.changan.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zendatix.changan.config.AppConfig;

import java.util.UUID;

public class DeviceUtils {

    /**
     * 首次运行时生成设备标识并保存，之后一直使用同一个
     */
    public static void init() {
        String uuid = getUuid();
        // A new random UUID is generated and saved only when none is stored, so later runs reuse
        // the same id.
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            PreferenceUtils.getInstance().saveString(uuid, "uuid");
        }
        AppConfig.uuid = uuid;
    }

    public static String getUuid() {
        return PreferenceUtils.getInstance().getString("uuid");
    }

    /**
     * Android 8 以上以前台服务方式启动
     */
    public static void startServiceSafely(Context context, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android 8, background service starts go through startForegroundService, and
                // the started service must then call startForeground promptly.
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
