// Stand-in for MPAndroidChart's Legend: where a chart lists its data sets, and the size of the colour square by each.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART_INSIDE
    }

    /**
     * null: below the chart, on the left.
     */
    private LegendPosition position;
    private float formSize = 8f;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    /**
     * Side of the colour square in dp; 0 draws none.
     */
    public void setFormSize(float formSize) {
        this.formSize = formSize;
    }

    public float getFormSize() {
        return formSize;
    }
}
