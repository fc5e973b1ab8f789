/*
 * Shows a short Toast from any thread: on the main thread directly, otherwise by posting the same
 * call to the main looper.
 */
package com.zendatix.changan.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * 可在任意线程调用，Toast 总在主线程显示
     */
    public static void show(final Context context, final String message) {
        // Toasts need a Looper thread; comparing loopers detects whether the call is already on
        // the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
