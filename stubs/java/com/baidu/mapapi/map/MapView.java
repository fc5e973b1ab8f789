// Stand-in for the Baidu map SDK's MapView: a plain view that gives its BaiduMap and draws its overlays plainly (no tiles).
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {
    private static final int LAND_COLOR = 0xFFF2EFE9;
    private static final int MY_LOCATION_COLOR = 0xFF2D8CF0;
    private static final long GROW_MILLIS = 300;

    private final BaiduMap map = new BaiduMap(this);
    private final ZoomControls zoomControls;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;
    private final int touchSlop;
    private float downX, downY;
    private boolean paused, destroyed;
    private View infoView;

    private final Runnable redrawOnMain = new Runnable() {
        @Override
        public void run() {
            redraw();
        }
    };

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomBy(1);
            }
        });
        zoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomBy(-1);
            }
        });
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    /** While paused the map shows no overlays and takes no taps. */
    public void onResume() {
        paused = false;
        redraw();
    }

    public void onPause() {
        paused = true;
        redraw();
    }

    public void onDestroy() {
        destroyed = true;
        map.destroy();
    }

    boolean isDestroyed() {
        return destroyed;
    }

    private void zoomBy(float levels) {
        float zoom = map.getMapStatus().zoom + levels;
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoom).build()));
    }

    /** May be called from any thread; the view is changed on the main thread. */
    void redraw() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(redrawOnMain);
            return;
        }
        if (infoView != null)
            requestLayout();
        invalidate();
    }

    void showInfoWindowView(final View view) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    showInfoWindowView(view);
                }
            });
            return;
        }
        if (infoView != null && infoView.getParent() == this)
            removeView(infoView);
        infoView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup)
                ((ViewGroup) view.getParent()).removeView(view);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow();
        if (window != null && window.view == infoView && infoView != null) {
            // The window's bottom centre sits on its point, moved by its y offset.
            Point point = map.getProjection().toScreenLocation(window.position);
            int width = infoView.getMeasuredWidth();
            int height = infoView.getMeasuredHeight();
            int x = point.x - width / 2;
            int y = point.y + window.yOffset - height;
            infoView.layout(x, y, x + width, y + height);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(LAND_COLOR);
        if (paused || destroyed)
            return;
        Projection projection = map.getProjection();
        for (Overlay overlay : overlaysByZIndex()) {
            if (overlay instanceof Circle)
                drawCircle(canvas, (Circle) overlay, projection);
            else if (overlay instanceof Polyline)
                drawPolyline(canvas, (Polyline) overlay, projection);
            else if (overlay instanceof Marker)
                drawMarker(canvas, (Marker) overlay, projection);
        }
        // Only the position is drawn, as a dot of fixed size; the SDK's location layer also draws
        // an accuracy circle around it.
        MyLocationData location = map.getLocationData();
        if (map.isMyLocationEnabled() && location != null) {
            Point point = projection.toScreenLocation(new LatLng(location.latitude, location.longitude));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(MY_LOCATION_COLOR);
            canvas.drawCircle(point.x, point.y, 7 * density, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(point.x, point.y, 7 * density, paint);
        }
    }

    private List<Overlay> overlaysByZIndex() {
        List<Overlay> overlays = map.getOverlays();
        Collections.sort(overlays, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return Integer.compare(a.zIndex, b.zIndex);
            }
        });
        return overlays;
    }

    private void drawCircle(Canvas canvas, Circle circle, Projection projection) {
        Point center = projection.toScreenLocation(circle.center);
        float radius = circle.radius * projection.metresToPixels(circle.center.latitude);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circle.fillColor);
        canvas.drawCircle(center.x, center.y, radius, paint);
        if (circle.stroke != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.stroke.strokeWidth);
            paint.setColor(circle.stroke.color);
            canvas.drawCircle(center.x, center.y, radius, paint);
        }
    }

    private void drawPolyline(Canvas canvas, Polyline polyline, Projection projection) {
        path.reset();
        for (int i = 0; i < polyline.points.size(); i++) {
            Point point = projection.toScreenLocation(polyline.points.get(i));
            if (i == 0)
                path.moveTo(point.x, point.y);
            else
                path.lineTo(point.x, point.y);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(polyline.width);
        paint.setColor(polyline.color);
        canvas.drawPath(path, paint);
    }

    private void drawMarker(Canvas canvas, Marker marker, Projection projection) {
        Point point = projection.toScreenLocation(marker.position);
        float scale = 1;
        if (marker.grow) {
            long age = SystemClock.uptimeMillis() - marker.addedAt;
            if (age < GROW_MILLIS) {
                scale = age / (float) GROW_MILLIS;
                postInvalidateOnAnimation();
            }
        }
        canvas.save();
        canvas.rotate(-marker.rotate, point.x, point.y);
        canvas.scale(scale, scale, point.x, point.y);
        Bitmap icon = marker.icon != null ? marker.icon.bitmap(getResources()) : null;
        if (icon != null) {
            canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), null);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFE53935);
            canvas.drawCircle(point.x, point.y - 10 * density, 10 * density, paint);
        }
        canvas.restore();
    }

    /** A tap goes to the topmost marker under it, else to a line under it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (paused || destroyed)
            return false;
        // Only taps are handled, so dragging or pinching neither pans nor zooms the map, unlike
        // the SDK's MapView, where those gestures move the map.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop)
                    tap(event.getX(), event.getY());
                return true;
            default:
                return true;
        }
    }

    private void tap(float x, float y) {
        Projection projection = map.getProjection();
        List<Overlay> overlays = overlaysByZIndex();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i) instanceof Marker) {
                Marker marker = (Marker) overlays.get(i);
                Point point = projection.toScreenLocation(marker.position);
                Bitmap icon = marker.icon != null ? marker.icon.bitmap(getResources()) : null;
                float width = icon != null ? icon.getWidth() : 20 * density;
                float height = icon != null ? icon.getHeight() : 20 * density;
                if (x >= point.x - width / 2 && x <= point.x + width / 2 && y >= point.y - height && y <= point.y) {
                    map.performMarkerClick(marker);
                    return;
                }
            }
        }
    }
}
