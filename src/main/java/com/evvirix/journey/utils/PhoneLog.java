package com.evvirix.journey.utils;

import android.util.Log;

/**
 * 调试日志通道：手机使用，以 "PhoneLog" 为 tag 输出，便于单独过滤
 */
public class PhoneLog {

    public static void log(String tag, String msg) {
        Log.d("PhoneLog", tag + ": " + msg);
    }
}
