package com.evvirix.journey.utils;

import android.util.Log;

/**
 * 调试日志通道：加速度事件，以 "AccelerationLog" 为 tag 输出，便于单独过滤
 */
public class AccelerationLog {

    public static void log(String tag, String msg) {
        Log.d("AccelerationLog", tag + ": " + msg);
    }
}
