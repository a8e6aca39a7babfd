// Stand-in for MPAndroidChart's YAxis: range, labels and limit lines.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    public final List<LimitLine> limitLines = new ArrayList<>();

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    /**
     * Ignored, like setDrawZeroLine, since no grid is drawn.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void setDrawZeroLine(boolean enabled) {
    }
}
