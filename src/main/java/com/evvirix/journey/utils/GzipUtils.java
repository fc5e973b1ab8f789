/*
 * Gzip compression of strings.
 */
package com.evvirix.journey.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    /**
     * UTF-8 编码后 gzip 压缩
     */
    public static byte[] compress(String str) throws IOException {
        // The buffer is read only after close, because closing writes the remaining compressed
        // data and the gzip trailer; reading earlier would return truncated output.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        try {
            gzip.write(str.getBytes("UTF-8"));
        } finally {
            gzip.close();
        }
        return out.toByteArray();
    }
}
