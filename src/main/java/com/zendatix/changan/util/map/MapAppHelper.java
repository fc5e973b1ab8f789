/*
 * Launches Baidu, Gaode or Tencent map apps with a driving-route URI. Each open method builds the
 * app's URI from the caller's coordinate strings and sends it through open, which limits the
 * intent to that package. The coordinates are concatenated as given. isInstalled lets callers
 * check for the app first, since open does not.
 */
package com.zendatix.changan.util.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 调起手机上的地图应用导航
 */
public class MapAppHelper {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openBaiduNavi(Context context, String lat, String lng) {
        // Baidu's URI marks the destination as bd09ll coordinates, so lat and lng must be in that
        // system.
        open(context, "com.baidu.BaiduMap",
                "baidumap://map/direction?destination=" + lat + "," + lng + "&coord_type=bd09ll&mode=driving");
    }

    public static void openGaodeNavi(Context context, String lat, String lng) {
        open(context, "com.autonavi.minimap",
                "androidamap://navi?sourceApplication=changan&lat=" + lat + "&lon=" + lng + "&dev=0&style=2");
    }

    /**
     * Only the Tencent route takes a start point as well as the destination.
     */
    public static void openTencentNavi(Context context, String fromLat, String fromLng, String toLat, String toLng) {
        open(context, "com.tencent.map",
                "qqmap://map/routeplan?type=drive&from=&fromcoord=" + fromLat + "," + fromLng
                        + "&to=&tocoord=" + toLat + "," + toLng);
    }

    private static void open(Context context, String packageName, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // With the package set, only that app can handle the intent; if it is absent,
        // startActivity throws ActivityNotFoundException.
        intent.setPackage(packageName);
        // Needed when context is not an Activity, such as an application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
