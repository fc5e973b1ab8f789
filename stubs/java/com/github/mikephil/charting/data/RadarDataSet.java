// Stand-in for MPAndroidChart's RadarDataSet: the values of one radar polygon with its outline and fill style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.ArrayList;
import java.util.List;

public class RadarDataSet implements IRadarDataSet {

    private final List<RadarEntry> entries;
    private final String label;
    private float lineWidth = 1f;
    private int color = Color.DKGRAY;
    private int fillColor = Color.DKGRAY;
    private int fillAlpha = 85;
    private boolean drawValues = true;
    private boolean drawFilled = false;

    public RadarDataSet(List<RadarEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<RadarEntry>() : entries;
        this.label = label;
    }

    /**
     * Outline width in dp; 0 draws no outline.
     */
    public void setLineWidth(float lineWidth) {
        // Any value is stored as given, including negatives, and it is converted to pixels only
        // when drawn. MPAndroidChart caps the width at 10 dp.
        this.lineWidth = lineWidth;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    public void setDrawFilled(boolean drawFilled) {
        this.drawFilled = drawFilled;
    }

    /**
     * 0 (transparent) to 255 (opaque).
     */
    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    @Override
    public List<RadarEntry> getEntries() {
        return entries;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public int getFillAlpha() {
        return fillAlpha;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
