package com.evvirix.journey.utils;

import android.util.Log;

/**
 * 调试日志通道：手机姿态矩阵，以 "MatrixLog" 为 tag 输出，便于单独过滤
 */
public class MatrixLog {

    public static void log(String tag, String msg) {
        Log.d("MatrixLog", tag + ": " + msg);
    }
}
