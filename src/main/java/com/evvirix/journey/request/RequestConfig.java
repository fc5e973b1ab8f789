/*
 * Holds static, mutable endpoint addresses and flags, plus a success test for each of the two
 * request kinds.
 */
package com.evvirix.journey.request;

public class RequestConfig {
    public RequestConfig() {}

    public static boolean isMediaTek = false;
    public static boolean hasAccelerometer = true;
    public static float hdop = 999.0f;
    public static String baseUrl = "https://api.journey.example/pjms/driving/";
    public static String offboardTripUrl =  "https://api.journey.example/telemetry/procOffboardTrip";

    /**
     * Returns true only for HTTP 200. A status of 0, left before any reply or after a retry, and
     * other 2xx codes such as 201 all count as failure.
     */
    public static boolean isSuccess(final ApiRequest req) {
        if (req.getStatusCode() != 0 && req.getStatusCode() == 200) {
            return true;
        }
        return false;
    }

    public static boolean isSuccess(final JourneyBaseRequest req) {
        if (req.getStatusCode() != 0 && req.getStatusCode() == 200) {
            return true;
        }
        return false;
    }
}
