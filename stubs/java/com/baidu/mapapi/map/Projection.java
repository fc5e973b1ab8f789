// Stand-in for the Baidu map SDK's Projection: map points to view pixels and back (Web Mercator).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 21;
    /** Size of the whole world in pixels at zoom 0. */
    private static final double WORLD = 256;

    private final MapStatus status;
    private final int width, height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    /**
     * Latitudes and longitudes are projected as given, whereas the Baidu SDK by default reads a
     * LatLng as its own BD09 coordinates, so positions can differ from a real Baidu map.
     */
    public Point toScreenLocation(LatLng point) {
        double scale = Math.pow(2, status.zoom);
        double x = (worldX(point.longitude) - worldX(status.target.longitude)) * scale + width / 2.0;
        double y = (worldY(point.latitude) - worldY(status.target.latitude)) * scale + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = Math.pow(2, status.zoom);
        double x = worldX(status.target.longitude) + (point.x - width / 2.0) / scale;
        double y = worldY(status.target.latitude) + (point.y - height / 2.0) / scale;
        return new LatLng(latitudeOf(y), longitudeOf(x));
    }

    /** Pixels per metre on the ground at the given latitude. */
    float metresToPixels(double latitude) {
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, status.zoom);
        return (float) (1 / metresPerPixel);
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360 * WORLD;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD;
    }

    static double longitudeOf(double x) {
        return x / WORLD * 360 - 180;
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / WORLD))));
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
