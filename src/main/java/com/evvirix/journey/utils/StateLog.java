package com.evvirix.journey.utils;

import android.util.Log;

/**
 * 调试日志通道：通话驾驶状态，以 "StateLog" 为 tag 输出，便于单独过滤
 */
public class StateLog {

    public static void log(String tag, String msg) {
        Log.d("StateLog", tag + ": " + msg);
    }
}
