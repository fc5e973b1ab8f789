// Stand-in for the Baidu map SDK's MarkerOptions: the position and icon of a marker to add.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    public enum MarkerAnimateType { none, grow }

    private LatLng position;
    private BitmapDescriptor icon;
    /** Flat markers lie on the map; this map neither rotates nor tilts, so they look the same. */
    private boolean flat;
    private MarkerAnimateType animateType = MarkerAnimateType.none;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions flat(boolean flat) {
        this.flat = flat;
        return this;
    }

    public MarkerOptions animateType(MarkerAnimateType animateType) {
        this.animateType = animateType;
        return this;
    }

    @Override
    Overlay newOverlay() {
        if (position == null)
            throw new IllegalArgumentException("marker position not set");
        Marker marker = new Marker();
        marker.position = position;
        marker.icon = icon;
        marker.grow = animateType == MarkerAnimateType.grow;
        return marker;
    }
}
