// Stand-in for the Baidu map SDK's BaiduMap: keeps overlays, info window and map status in memory; no tiles are drawn.
package com.baidu.mapapi.map;

import android.os.SystemClock;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<>();
    private volatile MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12);
    private volatile InfoWindow infoWindow;
    private volatile boolean myLocationEnabled;
    private volatile MyLocationData myLocationData;
    private volatile OnMarkerClickListener markerClickListener;
    private volatile OnMapLoadedCallback mapLoadedCallback;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        if (overlay instanceof Marker)
            ((Marker) overlay).addedAt = SystemClock.uptimeMillis();
        synchronized (overlays) {
            overlays.add(overlay);
        }
        redraw();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        synchronized (overlays) {
            overlays.remove(overlay);
        }
        overlay.map = null;
        redraw();
    }

    /** The overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        synchronized (overlays) {
            return new ArrayList<>(overlays);
        }
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        synchronized (overlays) {
            for (Overlay overlay : overlays)
                overlay.map = null;
            overlays.clear();
        }
        infoWindow = null;
        mapView.showInfoWindowView(null);
        redraw();
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus, mapView.getWidth(), mapView.getHeight());
        redraw();
    }

    /** Moves at once: this map has nothing to animate between. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Projection getProjection() {
        return new Projection(mapStatus, mapView.getWidth(), mapView.getHeight());
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw();
    }

    boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        redraw();
    }

    public MyLocationData getLocationData() {
        return myLocationData;
    }

    /** Shows the window's view on the map, replacing the one shown before. */
    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        mapView.showInfoWindowView(window.view);
        redraw();
    }

    InfoWindow infoWindow() {
        return infoWindow;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The callback runs once, on the main thread, when the map view is first shown. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        mapView.post(new Runnable() {
            @Override
            public void run() {
                if (mapLoadedCallback == callback && !mapView.isDestroyed()) {
                    mapLoadedCallback = null;
                    callback.onMapLoaded();
                }
            }
        });
    }

    /** What a tap on the marker does: hands it to the marker click listener. */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        return listener != null && listener.onMarkerClick(marker);
    }

    /** Drops the listeners and overlays when the map view is destroyed. */
    void destroy() {
        markerClickListener = null;
        mapLoadedCallback = null;
        clear();
    }

    void redraw() {
        mapView.redraw();
    }
}
