// Stand-in for MPAndroidChart's XAxis: the axis along a bar chart's bottom or around a radar chart's rim.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /**
     * Label text size in dp.
     */
    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    /**
     * null goes back to plain numbers.
     */
    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
