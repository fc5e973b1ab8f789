/*
 * Helpers for bitmaps: getBitmap downloads and decodes an image, bitmapToByteArray shrinks a
 * bitmap to JPEG bytes, compressImage downsizes an image file into a new JPEG file, and clearImage
 * drops an ImageView's picture. The methods share no state. getBitmap blocks on the network and
 * returns null on an I/O error, so callers must run it off the main thread and check the result.
 */
package com.zendatix.changan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtils {

    /**
     * 下载图片（阻塞，需在子线程调用），失败返回 null
     */
    public static Bitmap getBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connect and read each get 15 s, so a stalled server ends in an IOException and a
            // null result instead of a hang.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream itself returns null when the bytes are not an image it can decode,
                // so null here does not always mean a network failure.
                return BitmapFactory.decodeStream(in);
            } finally {
                // Closing the stream before disconnect in the outer finally releases the response
                // body first.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 压缩为 JPEG 字节，微信缩略图不能超过 32KB
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean needRecycle) {
        // Reused across attempts; reset drops the previous attempt's bytes so only the last
        // compression is returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        do {
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // Steps 100, 90, … 10; after the pass at 10 the value reaches 0 and the loop stops, so
            // the last output is returned whatever its size.
            quality -= 10;
        } while (out.size() > 32 * 1024 && quality > 0);
        // After recycling, the caller must not draw or compress this bitmap again; the returned
        // bytes are independent of it.
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * 页面销毁时释放图片
     */
    public static void clearImage(ImageView imageView) {
        // A null view is ignored, so this can be called from teardown code whether or not the view
        // was inflated.
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * 把图片缩小到长边不超过 maxSize 像素，以 JPEG 写入 dstPath
     */
    public static boolean compressImage(String srcPath, int maxSize, String dstPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the width and height into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        // Doubles the sample size while halving once more still leaves the long edge at or above
        // maxSize. For 5000x2000 with maxSize 1000: 2500≥1000 gives 2, 1250≥1000 gives 4, 625<1000
        // stops, so sample is 4.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        // A fresh Options object clears inJustDecodeBounds so this pass decodes pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // Null when the source is missing or not decodable; nothing is written then.
        if (bitmap == null) {
            return false;
        }
        int longEdge = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Sampling only divides by powers of two, so the result can still be too large. Continuing
        // the example, 5000x2000 decoded at sample 4 is 1250x500; scale 0.8 gives 1000x400.
        if (longEdge > maxSize) {
            float scale = (float) maxSize / longEdge;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // The unscaled bitmap is no longer needed once the scaled copy exists.
            bitmap.recycle();
            bitmap = scaled;
        }
        try {
            FileOutputStream out = new FileOutputStream(dstPath);
            try {
                // Quality 80; the return value is compress's own success flag.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
                // Runs after compress whether it succeeded or threw, so the bitmap is always
                // recycled once the file stream was opened.
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
