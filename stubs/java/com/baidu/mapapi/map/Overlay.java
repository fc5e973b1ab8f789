// Stand-in for the Baidu map SDK's Overlay: something drawn on the map, kept by BaiduMap until removed.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;
    int zIndex;

    public void remove() {
        if (map != null)
            map.removeOverlay(this);
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
        changed();
    }

    public int getZIndex() {
        return zIndex;
    }

    void changed() {
        if (map != null)
            map.redraw();
    }
}
