/*
 * Thin wrapper over Android info logging; String.valueOf turns a null message into "null".
 */
package com.evvirix.journey.utils;

import android.util.Log;

/**
 * SDK 日志
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
