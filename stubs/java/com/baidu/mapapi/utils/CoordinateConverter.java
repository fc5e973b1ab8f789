// Stand-in for the Baidu map SDK's CoordinateConverter: coordinates pass through unchanged.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { GPS }

    private CoordType from = CoordType.GPS;
    private LatLng coord;

    public CoordinateConverter from(CoordType type) {
        from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    /** The map here draws on the same datum as the fixes, so a GPS point is its own map point. */
    public LatLng convert() {
        if (coord == null)
            return null;
        return new LatLng(coord.latitude, coord.longitude);
    }
}
