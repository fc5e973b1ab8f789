/*
 * Wrappers over android.util.Log at info, debug and error level; d and debug both log at debug
 * level, and String.valueOf turns a null message into the text "null".
 */
package com.zendatix.changan.util;

import android.util.Log;

public class LogUtils {

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg, Throwable error) {
        Log.e(tag, String.valueOf(msg), error);
    }
}
