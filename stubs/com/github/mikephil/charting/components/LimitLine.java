// Stand-in for MPAndroidChart's LimitLine: a horizontal line at a value, with a label.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine {
    public enum LimitLabelPosition {
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    public final float limit;
    public final String label;
    public float lineWidth = 2f;
    public float textSize = 10f;
    public int lineColor = Color.rgb(237, 91, 91);
    public LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    /** In dp. */
    public void setLineWidth(float width) {
        // Not clamped, unlike MPAndroidChart, which keeps the width between 0.2 and 12.
        lineWidth = width;
    }

    /** In dp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        labelPosition = position;
    }
}
