// Stand-in for MPAndroidChart's RadarChart: draws a web of spokes and rings, the X labels at the tips and each data set as a polygon.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarChart extends Chart<RadarData> {

    private final YAxis yAxis = new YAxis();
    private int webColor = Color.LTGRAY;
    private int webColorInner = Color.LTGRAY;
    private boolean rotationEnabled = true;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    /**
     * Colour of the spokes.
     */
    public void setWebColor(int color) {
        this.webColor = color;
        invalidate();
    }

    /**
     * Colour of the rings between the spokes.
     */
    public void setWebColorInner(int color) {
        this.webColorInner = color;
        invalidate();
    }

    /**
     * Whether a drag may turn the web; this chart keeps the setting and never turns.
     */
    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = 0;
        float dataMin = 0f;
        float dataMax = 0f;
        if (data != null) {
            for (IRadarDataSet set : data.getDataSets()) {
                count = Math.max(count, set.getEntries().size());
                for (RadarEntry entry : set.getEntries()) {
                    dataMin = Math.min(dataMin, entry.getY());
                    dataMax = Math.max(dataMax, entry.getY());
                }
            }
        }
        // With no data, or with fewer than three spokes, only the description is drawn.
        // MPAndroidChart instead shows its no-data text when data is null, and it sets no
        // three-spoke minimum.
        if (count < 3) {
            drawDescription(canvas);
            return;
        }
        // Both extremes start at 0, so an unfixed range always includes 0. The range is then taken
        // as is, and spaceTop is ignored. MPAndroidChart would widen an unfixed range by the
        // axis's top and bottom space percentages.
        float min = yAxis.getAxisMinimum(dataMin);
        float max = yAxis.getAxisMaximum(dataMax);
        if (max <= min) {
            max = min + 1f;
        }

        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        viewPortHandler.setContentRect(left, top, right, bottom);
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float labelRoom = xAxis.isDrawLabelsEnabled() ? dp(xAxis.getTextSize()) * 2.5f : dp(4f);
        float radius = Math.min(right - left, bottom - top) / 2f - labelRoom;
        if (radius <= 0) {
            return;
        }

        // 辐条：第一根朝上，顺时针排列
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1f));
        paint.setColor(webColor);
        for (int i = 0; i < count; i++) {
            canvas.drawLine(cx, cy, pointX(cx, radius, i, count), pointY(cy, radius, i, count), paint);
        }
        // 圈：按 Y 轴的标签数均分
        int rings = yAxis.getLabelCount();
        paint.setColor(webColorInner);
        for (int r = 1; r <= rings; r++) {
            canvas.drawPath(polygon(cx, cy, radius * r / rings, count), paint);
        }

        paint.setStyle(Paint.Style.FILL);
        if (yAxis.isDrawLabelsEnabled()) {
            paint.setColor(yAxis.getTextColor());
            paint.setTextSize(dp(yAxis.getTextSize()));
            paint.setTextAlign(Paint.Align.LEFT);
            for (int r = 1; r <= rings; r++) {
                float value = min + (max - min) * r / rings;
                canvas.drawText(yAxis.getFormattedLabel(value), cx + dp(2f), cy - radius * r / rings, paint);
            }
        }
        if (xAxis.isDrawLabelsEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextSize(dp(xAxis.getTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            float labelRadius = radius + labelRoom / 2f;
            for (int i = 0; i < count; i++) {
                canvas.drawText(xAxis.getFormattedLabel(i), pointX(cx, labelRadius, i, count),
                        pointY(cy, labelRadius, i, count) + paint.getTextSize() / 3f, paint);
            }
        }

        for (IRadarDataSet set : data.getDataSets()) {
            List<RadarEntry> entries = set.getEntries();
            if (entries.isEmpty()) {
                continue;
            }
            Path path = new Path();
            float[] xs = new float[entries.size()];
            float[] ys = new float[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                float r = (entries.get(i).getY() - min) / (max - min) * radius * phaseY;
                xs[i] = pointX(cx, r, i, count);
                ys[i] = pointY(cy, r, i, count);
                if (i == 0) {
                    path.moveTo(xs[i], ys[i]);
                } else {
                    path.lineTo(xs[i], ys[i]);
                }
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, paint);
            }
            if (set.getLineWidth() > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(set.getLineWidth()));
                paint.setColor(set.getColor());
                canvas.drawPath(path, paint);
            }
            if (set.isDrawValuesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setTextSize(dp(9f));
                paint.setTextAlign(Paint.Align.CENTER);
                for (int i = 0; i < entries.size(); i++) {
                    // Value labels go through the Y axis formatter here, so a bare number like
                    // 3.25 shows as 3.3. MPAndroidChart formats these labels with the data set's
                    // own value formatter.
                    canvas.drawText(yAxis.getFormattedLabel(entries.get(i).getY()), xs[i], ys[i] - dp(3f), paint);
                }
            }
        }
        drawDescription(canvas);
    }

    private static double angle(int index, int count) {
        return Math.toRadians(-90.0 + 360.0 * index / count);
    }

    private static float pointX(float cx, float r, int index, int count) {
        return cx + (float) (r * Math.cos(angle(index, count)));
    }

    private static float pointY(float cy, float r, int index, int count) {
        return cy + (float) (r * Math.sin(angle(index, count)));
    }

    private static Path polygon(float cx, float cy, float r, int count) {
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            if (i == 0) {
                path.moveTo(pointX(cx, r, i, count), pointY(cy, r, i, count));
            } else {
                path.lineTo(pointX(cx, r, i, count), pointY(cy, r, i, count));
            }
        }
        path.close();
        return path;
    }
}
