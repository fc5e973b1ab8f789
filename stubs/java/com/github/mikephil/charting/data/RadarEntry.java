// Stand-in for MPAndroidChart's RadarEntry: one corner value of a radar polygon, laid out by its position in the set.
package com.github.mikephil.charting.data;

public class RadarEntry extends Entry {

    public RadarEntry(float value, Object data) {
        super(0f, value, data);
    }
}
