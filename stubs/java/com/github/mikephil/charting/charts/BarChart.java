// Stand-in for MPAndroidChart's BarChart: draws each bar set as plain columns over the X axis range, with value labels, axes and legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;
import java.util.Locale;

public class BarChart extends Chart<BarData> {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    /**
     * Starts on; MPAndroidChart's bar charts leave the grid background off until
     * setDrawGridBackground(true).
     */
    private boolean drawGridBackground = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * Draws a light column behind each bar, the full height of the chart.
     */
    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
        invalidate();
    }

    /**
     * Value labels above the bar's top, or just inside it.
     */
    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
        invalidate();
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
        invalidate();
    }

    /**
     * Drops the data; the chart is empty until setData.
     */
    public void clear() {
        data = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            drawDescription(canvas);
            return;
        }
        float barWidth = data.getBarWidth();
        float dataXMin = Float.MAX_VALUE;
        float dataXMax = -Float.MAX_VALUE;
        float dataYMin = 0f;
        float dataYMax = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (BarEntry entry : set.getEntries()) {
                // Bars always fit: half a bar width pads each end. MPAndroidChart does this only
                // after setFitBars(true), and by default it cuts the edge bars in half.
                dataXMin = Math.min(dataXMin, entry.getX() - barWidth / 2f);
                dataXMax = Math.max(dataXMax, entry.getX() + barWidth / 2f);
                dataYMin = Math.min(dataYMin, entry.getY());
                dataYMax = Math.max(dataYMax, entry.getY());
            }
        }
        if (dataXMin > dataXMax) {
            dataXMin = 0f;
            dataXMax = 1f;
        }
        float xMin = xAxis.getAxisMinimum(dataXMin);
        float xMax = xAxis.getAxisMaximum(dataXMax);
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
        float yMin = axisLeft.getAxisMinimum(dataYMin);
        float yMax = axisLeft.getAxisMaximum(dataYMax + (dataYMax - dataYMin) * axisLeft.getSpaceTop() / 100f);
        if (yMax <= yMin) {
            yMax = yMin + 1f;
        }

        float valueTextSize = dp(data.getValueTextSize());
        float left = getPaddingLeft() + dp(8f) + (axisLeft.isDrawLabelsEnabled() ? dp(24f) : 0f);
        float right = getWidth() - getPaddingRight() - dp(8f) - (axisRight.isDrawLabelsEnabled() ? dp(24f) : 0f);
        float top = getPaddingTop() + valueTextSize + dp(4f);
        float bottom = getHeight() - getPaddingBottom() - dp(4f)
                - (xAxis.isDrawLabelsEnabled() ? dp(xAxis.getTextSize()) + dp(4f) : 0f);
        if (right <= left || bottom <= top) {
            return;
        }
        viewPortHandler.setContentRect(left, top, right, bottom);
        RectF content = viewPortHandler.getContentRect();

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }

        // X 轴标签与竖线：从 xMin 起，最多约 labelCount 个整数位置
        float xStep = Math.max(1f, (float) Math.ceil((xMax - xMin) / xAxis.getLabelCount()));
        paint.setTextSize(dp(xAxis.getTextSize()));
        paint.setTextAlign(Paint.Align.CENTER);
        for (float x = (float) Math.ceil(xMin); x <= xMax; x += xStep) {
            float px = mapX(x, xMin, xMax, content);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(0.5f));
                paint.setColor(xAxis.getGridColor());
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                canvas.drawText(xAxis.getFormattedLabel(x), px, content.bottom + dp(2f) + dp(xAxis.getTextSize()), paint);
            }
        }
        drawYAxis(canvas, axisLeft, yMin, yMax, content, true);
        // Both axes use the left axis's range, and the right axis's own limits go unused, unlike
        // MPAndroidChart, which scales each axis separately.
        drawYAxis(canvas, axisRight, yMin, yMax, content, false);
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1f));
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
        }

        float base = Math.max(yMin, Math.min(0f, yMax));
        IValueFormatter formatter = data.getValueFormatter();
        List<IBarDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry entry = entries.get(i);
                float barLeft = mapX(entry.getX() - barWidth / 2f, xMin, xMax, content);
                float barRight = mapX(entry.getX() + barWidth / 2f, xMin, xMax, content);
                float barTop = mapY(base + (entry.getY() - base) * phaseY, yMin, yMax, content);
                float barBottom = mapY(base, yMin, yMax, content);
                canvas.save();
                canvas.clipRect(content);
                if (drawBarShadow) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.rgb(215, 215, 215));
                    // Fixed shadow colour; MPAndroidChart uses each data set's bar shadow colour.
                    canvas.drawRect(barLeft, content.top, barRight, content.bottom, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                canvas.drawRect(barLeft, Math.min(barTop, barBottom), barRight, Math.max(barTop, barBottom), paint);
                canvas.restore();

                if (set.isDrawValuesEnabled()) {
                    String text = formatter != null
                            ? formatter.getFormattedValue(entry.getY(), entry, s, viewPortHandler)
                            : String.format(Locale.US, "%.1f", entry.getY());
                    // Always dark grey; MPAndroidChart uses the data set's value text colour.
                    paint.setColor(Color.DKGRAY);
                    paint.setTextSize(valueTextSize);
                    paint.setTextAlign(Paint.Align.CENTER);
                    float textY = drawValueAboveBar ? Math.min(barTop, barBottom) - dp(2f)
                            : Math.min(barTop, barBottom) + valueTextSize + dp(2f);
                    canvas.drawText(text, (barLeft + barRight) / 2f, textY, paint);
                }
            }
        }
        drawLegend(canvas, content);
        drawDescription(canvas);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float yMin, float yMax, RectF content, boolean leftSide) {
        int count = axis.getLabelCount();
        for (int i = 0; i <= count; i++) {
            // labelCount equal steps give labelCount + 1 unrounded labels (0 to 100 with 4 gives
            // 0, 25, 50, 75, 100); MPAndroidChart picks about labelCount rounded ones.
            float value = yMin + (yMax - yMin) * i / count;
            float py = mapY(value, yMin, yMax, content);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(0.5f));
                paint.setColor(axis.getGridColor());
                canvas.drawLine(content.left, py, content.right, py, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axis.getTextColor());
                paint.setTextSize(dp(axis.getTextSize()));
                paint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(axis.getFormattedLabel(value),
                        leftSide ? content.left - dp(3f) : content.right + dp(3f), py + dp(3f), paint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1f));
            paint.setColor(axis.getAxisLineColor());
            float px = leftSide ? content.left : content.right;
            canvas.drawLine(px, content.top, px, content.bottom, paint);
        }
    }

    private void drawLegend(Canvas canvas, RectF content) {
        float form = dp(legend.getFormSize());
        float textSize = dp(9f);
        boolean inside = legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART_INSIDE;
        // Entries stack vertically in fixed 9 dp dark grey text; MPAndroidChart's default legend
        // lays them out in a row, in the legend's own text size and colour.
        float y = inside ? content.top + dp(4f) : getHeight() - getPaddingBottom() - dp(4f) - textSize;
        for (IBarDataSet set : data.getDataSets()) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            if (form <= 0 && label.length() == 0) {
                continue;
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            float width = form + dp(4f) + paint.measureText(label);
            float x = inside ? content.right - dp(4f) - width : getPaddingLeft() + dp(4f);
            if (form > 0) {
                paint.setColor(set.getColor(0));
                canvas.drawRect(x, y, x + form, y + form, paint);
            }
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, x + form + dp(4f), y + textSize, paint);
            y += Math.max(form, textSize) + dp(4f);
        }
    }

    private static float mapX(float x, float xMin, float xMax, RectF content) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private static float mapY(float y, float yMin, float yMax, RectF content) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }
}
