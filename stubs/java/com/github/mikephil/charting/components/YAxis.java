// Stand-in for MPAndroidChart's YAxis: the value axis of a bar chart, or the radius of a radar chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public YAxisLabelPosition getPosition() {
        return position;
    }

    /**
     * Room left above the highest value, in percent of the range, when the top is not fixed.
     */
    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    /**
     * Number of labels (and grid lines, or radar rings) spread evenly over the range.
     */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = Math.max(1, count);
    }
}
