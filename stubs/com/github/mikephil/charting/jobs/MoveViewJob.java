// Stand-in for MPAndroidChart's MoveViewJob: the stand-in chart keeps no pool of jobs.
package com.github.mikephil.charting.jobs;

import android.view.View;

public class MoveViewJob {
    /**
     * Every argument is ignored, whereas MPAndroidChart's real job is pooled and moves the chart's
     * view when it runs.
     */
    public static MoveViewJob getInstance(Object viewPortHandler, float xValue, float yValue, Object transformer, View v) {
        return new MoveViewJob();
    }
}
