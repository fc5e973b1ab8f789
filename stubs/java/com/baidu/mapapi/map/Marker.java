// Stand-in for the Baidu map SDK's Marker: an icon at a point, anchored at its bottom centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    float rotate;
    /** Grows from nothing to full size in its first moments on the map. */
    boolean grow;
    long addedAt;

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        changed();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Degrees, anticlockwise. */
    public void setRotate(float rotate) {
        this.rotate = rotate;
        changed();
    }
}
