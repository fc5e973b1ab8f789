/*
 * Computes an HMAC-SHA1 of a message under a key, both taken as UTF-8 bytes, and returns it as 40
 * lowercase hex characters. Any exception, such as a null key, makes it return null.
 */
package com.evvirix.journey.request;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {
    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    public static String sign(String message, String key){

        try {
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), HMAC_SHA1_ALGORITHM);
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(message.getBytes("UTF-8"));

            StringBuilder sign = new StringBuilder();
            for (byte b : rawHmac) {
                // Masking turns a negative byte such as -1 into 255 ("ff"), and a single hex digit
                // such as "a" is padded to "0a".
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    sign.append('0');
                }
                sign.append(hex);
            }

            return sign.toString();
        }
        catch(Exception e){
            return null;
        }
    };

}
