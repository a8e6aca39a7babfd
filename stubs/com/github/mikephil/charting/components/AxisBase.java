// Stand-in for MPAndroidChart's AxisBase: label drawing and a fixed or data-fitted range.
package com.github.mikephil.charting.components;

public abstract class AxisBase {
    public boolean drawLabels = true;
    public Float axisMinimum;
    public Float axisMaximum;

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    /**
     * Ignored; no grid is drawn here.
     */
    public void setDrawGridLines(boolean enabled) {
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }
}
