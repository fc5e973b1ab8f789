// Stand-in for MPAndroidChart's IRadarDataSet: what a radar chart reads from one polygon's values and style.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.RadarEntry;

import java.util.List;

public interface IRadarDataSet {

    List<RadarEntry> getEntries();

    String getLabel();

    int getColor();

    int getFillColor();

    int getFillAlpha();

    float getLineWidth();

    boolean isDrawFilledEnabled();

    boolean isDrawValuesEnabled();
}
