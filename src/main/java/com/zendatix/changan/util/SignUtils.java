/*
 * Stores an app id and secret in static fields via setCredentials, and signs text by passing it
 * and the given key straight to HmacSigner.sign.
 */
package com.zendatix.changan.util;

import com.evvirix.journey.request.HmacSigner;

/**
 * 请求签名：与行程 SDK 相同的 HMAC 签名
 */
public class SignUtils {

    private static String appId;
    private static String secretKey;

    public static void setCredentials(String appId, String secretKey) {
        SignUtils.appId = appId;
        SignUtils.secretKey = secretKey;
    }

    public static String sign(String text, String key) {
        return HmacSigner.sign(text, key);
    }
}
