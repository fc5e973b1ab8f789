/*
 * String helpers for detecting the hardware platform and for estimating location accuracy from a
 * satellite count.
 */
package com.evvirix.journey.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * 规整硬件名（去空格、小写）后判断是否为需要按卫星数修正定位精度的芯片平台（MediaTek，"mt" 开头）。
     * 为 true 时 JourneyLocator 用 accuracyFromSatellites 替换定位精度，并监听原始 GPS 与 NMEA。
     */
    public static boolean isMediaTek(String hardware) {
        if (isEmpty(hardware)) {
            return false;
        }
        // Trimming and lowercasing with the US locale make " MT123 " match and avoid
        // locale-specific case rules.
        return hardware.trim().toLowerCase(Locale.US).startsWith("mt");
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 由参与定位的卫星数估算精度（米）：卫星越多越准，没有卫星时为 999
     */
    public static float accuracyFromSatellites(int satellites) {
        // Thresholds are checked from the most satellites down, so 9 satellites returns 10 m, and
        // 0 or a negative count returns 999.
        if (satellites >= 10) {
            return 5.0F;
        } else if (satellites >= 8) {
            return 10.0F;
        } else if (satellites >= 6) {
            return 20.0F;
        } else if (satellites >= 4) {
            return 30.0F;
        } else if (satellites > 0) {
            return 50.0F;
        }
        return 999.0F;
    }
}
