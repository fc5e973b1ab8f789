// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon taken from the app's resources.
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDescriptor {
    final int resourceId;
    private Bitmap bitmap;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Decoded on first use, with the resources of the map that draws it. */
    synchronized Bitmap bitmap(Resources resources) {
        if (bitmap == null)
            bitmap = BitmapFactory.decodeResource(resources, resourceId);
        return bitmap;
    }
}
