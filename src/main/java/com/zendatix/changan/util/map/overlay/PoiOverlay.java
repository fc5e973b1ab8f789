/*
 * Base for a set of Baidu map overlays: a subclass supplies the overlay options and handles marker
 * and polyline clicks. addToMap adds every option to the map and keeps the returned overlays;
 * zoomToSpan then fits the camera to the markers among them, so it must be called after addToMap.
 * Both do nothing when the map is null.
 */
package com.zendatix.changan.util.map.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 在百度地图上显示一组POI：子类给出要添加的覆盖物并处理点击
 */
public abstract class PoiOverlay implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

    /**
     * May be null, in which case addToMap and zoomToSpan return at once.
     */
    protected BaiduMap baiduMap;

    /**
     * addToMap 添加到地图上的覆盖物
     */
    private List<Overlay> overlays = new ArrayList<Overlay>();

    public PoiOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    /**
     * 要添加到地图上的覆盖物
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    @Override
    public abstract boolean onMarkerClick(Marker marker);

    @Override
    public abstract boolean onPolylineClick(Polyline polyline);

    /**
     * 把 getOverlayOptions 给出的覆盖物添加到地图上
     */
    public void addToMap() {
        if (baiduMap == null) {
            return;
        }
        List<OverlayOptions> options = getOverlayOptions();
        if (options == null) {
            return;
        }
        for (OverlayOptions option : options) {
            // Each call appends, so calling addToMap twice adds and remembers every overlay a
            // second time.
            overlays.add(baiduMap.addOverlay(option));
        }
    }

    /**
     * 缩放地图，使所有标注都在视野内
     */
    public void zoomToSpan() {
        if (baiduMap == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasMarker = false;
        for (Overlay overlay : overlays) {
            // Only markers have a single position; polylines and other overlays do not affect the
            // zoom.
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
                hasMarker = true;
            }
        }
        // With no markers the bounds would be empty, so the map status is left unchanged.
        if (hasMarker) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }
}
