// Stand-in for MPAndroidChart's CandleData: the data sets and their x and y extremes.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class CandleData {
    public final List<CandleDataSet> dataSets;
    public float xMin, xMax;
    private float yMin, yMax;

    public CandleData(CandleDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        for (CandleDataSet set : dataSets) {
            for (CandleEntry e : set.entries) {
                xMin = Math.min(xMin, e.x);
                xMax = Math.max(xMax, e.x);
            }
        }
        calcMinMaxY(xMin, xMax);
    }

    /** Takes the y extremes over the candles from fromX to toX. */
    public void calcMinMaxY(float fromX, float toX) {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (CandleDataSet set : dataSets) {
            for (CandleEntry e : set.entries) {
                if (e.x < fromX || e.x > toX) continue;
                yMin = Math.min(yMin, e.low);
                yMax = Math.max(yMax, e.high);
            }
        }
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public boolean isEmpty() {
        return xMin > xMax;
    }
}
