// Stand-in for the Baidu search SDK's GeoCoder: answers a reverse geocode with an address made from the coordinates.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Locale;

public class GeoCoder {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener listener;
    private volatile boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** The answer comes later, on the main thread, through the listener. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed)
            return false;
        final ReverseGeoCodeResult result = reverseGeoCode(option.location);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (!destroyed && l != null)
                    l.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static ReverseGeoCodeResult reverseGeoCode(LatLng point) {
        if (point == null || Double.isNaN(point.latitude) || Double.isNaN(point.longitude)
                || Math.abs(point.latitude) > 90 || Math.abs(point.longitude) > 180)
            return new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        return new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, address(point.latitude, point.longitude));
    }

    /** The address this stand-in makes from coordinates; LocationClient gives its fixes the same. */
    public static String address(double latitude, double longitude) {
        return String.format(Locale.US, "%s%.5f°, %s%.5f°", latitude >= 0 ? "北纬" : "南纬", Math.abs(latitude),
                longitude >= 0 ? "东经" : "西经", Math.abs(longitude));
    }
}
