/*
 * Tells whether an Activity can still be used for UI work: it is non-null, not finishing and not
 * destroyed.
 */
package com.zendatix.changan.util;

import android.app.Activity;

public class ActivityUtils {

    /**
     * 页面未结束且未销毁
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
