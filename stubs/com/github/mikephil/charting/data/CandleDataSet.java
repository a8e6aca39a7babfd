// Stand-in for MPAndroidChart's CandleDataSet: candles with their colours and styles.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class CandleDataSet {
    public static final int DEFAULT_COLOR = Color.rgb(140, 234, 255);
    public final List<CandleEntry> entries;
    public final String label;
    public YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    public Integer shadowColor;
    public float shadowWidth = 3f;
    public int increasingColor = DEFAULT_COLOR;
    public int decreasingColor = DEFAULT_COLOR;
    public Paint.Style increasingPaintStyle = Paint.Style.STROKE;
    public Paint.Style decreasingPaintStyle = Paint.Style.FILL;

    public CandleDataSet(List<CandleEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    /**
     * Ignored, as is setDrawIcons; MPAndroidChart draws value text over the candles when this is
     * enabled.
     */
    public void setDrawValues(boolean enabled) {
    }

    public void setDrawIcons(boolean enabled) {
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setShadowColor(int color) {
        shadowColor = color;
    }

    /** In dp. */
    public void setShadowWidth(float width) {
        shadowWidth = width;
    }

    public void setIncreasingColor(int color) {
        increasingColor = color;
    }

    public void setDecreasingColor(int color) {
        decreasingColor = color;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        increasingPaintStyle = style;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        decreasingPaintStyle = style;
    }
}
