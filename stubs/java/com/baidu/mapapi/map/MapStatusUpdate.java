// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's centre and zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final MapStatus status;
    private final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }

    /** The status after this update, for a map of the given size in pixels. */
    MapStatus applyTo(MapStatus current, int width, int height) {
        if (bounds != null) {
            float zoom = current.zoom;
            if (width > 0 && height > 0) {
                double spanX = Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude);
                double spanY = Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude);
                double scale = Math.min(spanX > 0 ? width / spanX : Double.MAX_VALUE,
                        spanY > 0 ? height / spanY : Double.MAX_VALUE);
                zoom = (float) (Math.log(scale) / Math.log(2));
            }
            return new MapStatus(bounds.getCenter(), Projection.clampZoom(zoom));
        }
        LatLng target = status.target != null ? status.target : current.target;
        float zoom = Float.isNaN(status.zoom) ? current.zoom : Projection.clampZoom(status.zoom);
        return new MapStatus(target, zoom);
    }
}
