/*
 * Draws a radar chart with one axis per entry of the longer of the titles or data arrays. It draws
 * nothing for fewer than three axes. onDraw draws five concentric regular polygons and the spokes,
 * then a label just outside each vertex, then the data polygon scaled by maxValue. Vertex i sits
 * at angle 2πi/count from the positive x axis. Each setter replaces its array or paint color and
 * calls invalidate to redraw.
 */
package com.zendatix.changan.ui_elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达图：按标题数画出多边形网格，标题写在各顶点外侧，数据按 value / maxValue 画成填充多边形。
 * 第一根轴朝右、顺时针排列，调用方用 setRotation(-90) 把整个控件转成第一根轴朝上；标题文字按控件的
 * 旋转角反向转回，始终保持正立。
 */
public class RadarView extends View {

    /**
     * 网格圈数
     */
    private static final int LAYER_COUNT = 5;

    /**
     * These default to empty arrays, and the setters map null to empty, so onDraw can read their
     * lengths without null checks.
     */
    private String[] titles = new String[0];
    private float[] data = new float[0];
    private float maxValue = 100f;

    /**
     * 网格画笔
     */
    private final Paint mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 标题画笔
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 数据区画笔
     */
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mainPaint.setStyle(Paint.Style.STROKE);
        mainPaint.setStrokeWidth(density);
        mainPaint.setColor(Color.GRAY);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        valuePaint.setColor(Color.BLUE);
    }

    public void setTitles(String[] titles) {
        this.titles = titles == null ? new String[0] : titles;
        invalidate();
    }

    /**
     * 数据的顺序与标题一致
     */
    public void setData(float[] data) {
        this.data = data == null ? new float[0] : data;
        invalidate();
    }

    /**
     * 网格最外圈代表的数值
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setMainPaintColor(int color) {
        mainPaint.setColor(color);
        invalidate();
    }

    public void setTextPaintColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setValuePaintColor(int color) {
        valuePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With 5 titles and 3 data values there are 5 axes. The missing values get a ratio of 0
        // and are drawn at the center.
        int count = Math.max(titles.length, data.length);
        if (count < 3) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the smaller padded side minus 2.5 text heights kept free for labels.
        // For example, a 300×300 view with no padding and 36 px text gives 150 − 90 = 60.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - textPaint.getTextSize() * 2.5f;
        // A view too small for the label margin leaves a radius of zero or less, and nothing is
        // drawn.
        if (radius <= 0) {
            return;
        }

        // 网格：各圈多边形与中心到顶点的连线
        for (int layer = 1; layer <= LAYER_COUNT; layer++) {
            // Ring radii step by radius/5; in the 60 px example they are 12, 24, 36, 48 and 60.
            canvas.drawPath(polygon(cx, cy, radius * layer / LAYER_COUNT, count, null), mainPaint);
        }
        for (int i = 0; i < count; i++) {
            canvas.drawLine(cx, cy, x(cx, radius, i, count), y(cy, radius, i, count), mainPaint);
        }

        // 标题：写在顶点外侧，按控件旋转角反向旋转保持正立
        float textRadius = radius + textPaint.getTextSize() * 1.3f;
        for (int i = 0; i < titles.length; i++) {
            float tx = x(cx, textRadius, i, count);
            float ty = y(cy, textRadius, i, count);
            canvas.save();
            // The canvas is rotated by minus the view's rotation around the label anchor. This
            // cancels the whole-view rotation so the text stays upright.
            canvas.rotate(-getRotation(), tx, ty);
            // Shifting the baseline down by a third of the text size roughly centers the text
            // vertically on the anchor.
            canvas.drawText(titles[i], tx, ty + textPaint.getTextSize() / 3f, textPaint);
            canvas.restore();
        }

        // 数据区：半透明填充加实线边框
        if (data.length > 0 && maxValue > 0) {
            float[] ratios = new float[count];
            for (int i = 0; i < count; i++) {
                // Values are not clamped. With maxValue 100, a value of 80 sits at 0.8 of the
                // radius, and 120 lands outside the outer ring.
                ratios[i] = i < data.length ? data[i] / maxValue : 0f;
            }
            Path path = polygon(cx, cy, radius, count, ratios);
            int color = valuePaint.getColor();
            valuePaint.setStyle(Paint.Style.FILL);
            // setAlpha changes the paint's color, so the color saved above is restored before the
            // outline is drawn. This gives a half-transparent fill and an opaque border twice the
            // grid width.
            valuePaint.setAlpha(128);
            canvas.drawPath(path, valuePaint);
            valuePaint.setColor(color);
            valuePaint.setStyle(Paint.Style.STROKE);
            valuePaint.setStrokeWidth(mainPaint.getStrokeWidth() * 2);
            canvas.drawPath(path, valuePaint);
        }
    }

    private static float x(float cx, float r, int index, int count) {
        // Screen y points down, so angles grow clockwise. With 4 axes, index 1 is at π/2, giving
        // the point (cx, cy + r) directly below the center.
        return cx + (float) (r * Math.cos(2 * Math.PI * index / count));
    }

    private static float y(float cy, float r, int index, int count) {
        return cy + (float) (r * Math.sin(2 * Math.PI * index / count));
    }

    /**
     * ratios 为空时画正多边形，否则第 i 个顶点在 radius * ratios[i] 处
     */
    private static Path polygon(float cx, float cy, float radius, int count, float[] ratios) {
        Path path = new Path();
        for (int i = 0; i < count; i++) {
            float r = ratios == null ? radius : radius * ratios[i];
            if (i == 0) {
                path.moveTo(x(cx, r, i, count), y(cy, r, i, count));
            } else {
                path.lineTo(x(cx, r, i, count), y(cy, r, i, count));
            }
        }
        path.close();
        return path;
    }
}
