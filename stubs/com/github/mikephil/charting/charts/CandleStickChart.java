// Stand-in for MPAndroidChart's CandleStickChart: draws candles, limit lines and y labels over the visible x range.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.MPPointD;

import java.util.Locale;

/**
 * Extends View directly, whereas MPAndroidChart's chart extends BarLineChartBase; there is no
 * pinch zoom or highlighting, and no grid, x labels, legend or description is drawn.
 */
public class CandleStickChart extends View {
    private static final int LABEL_COUNT = 6;
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF content = new RectF();
    private final float dp;
    private final GestureDetector detector;
    private CandleData data;
    private OnChartGestureListener gestureListener;
    private ChartGesture lastGesture = ChartGesture.NONE;
    private float minRange, maxRange = Float.MAX_VALUE;
    /** The x value wanted at the left edge; clamped to the data when used. */
    private float left = -Float.MAX_VALUE;

    public CandleStickChart(Context context) {
        this(context, null);
    }

    public CandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                lastGesture = ChartGesture.SINGLE_TAP;
                if (gestureListener != null) gestureListener.onChartSingleTapped(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                lastGesture = ChartGesture.DOUBLE_TAP;
                if (gestureListener != null) gestureListener.onChartDoubleTapped(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                lastGesture = ChartGesture.LONG_PRESS;
                if (gestureListener != null) gestureListener.onChartLongPressed(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastGesture = ChartGesture.FLING;
                if (gestureListener != null) gestureListener.onChartFling(e1, e2, velocityX, velocityY);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                lastGesture = ChartGesture.DRAG;
                frame();
                left = getLowestVisibleX() + distanceX / content.width() * visibleRange();
                invalidate();
                if (gestureListener != null) gestureListener.onChartTranslate(e2, -distanceX, -distanceY);
                return true;
            }
        });
    }

    public void setData(CandleData data) {
        this.data = data;
        invalidate();
    }

    public CandleData getData() {
        return data;
    }

    /**
     * The description is dropped, whereas MPAndroidChart draws it in a corner of the chart.
     */
    public void setDescription(Description description) {
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setVisibleXRangeMinimum(float range) {
        minRange = range;
    }

    public void setVisibleXRangeMaximum(float range) {
        maxRange = range;
    }

    /** Puts x at the left edge, as far as the data allows. */
    public void moveViewToX(float x) {
        left = x;
        invalidate();
    }

    /**
     * Only redraws, because the ranges are worked out again on every draw; MPAndroidChart
     * recomputes its axes and legend at this point.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    private boolean hasData() {
        return data != null && !data.isEmpty();
    }

    private float chartXMin() {
        return hasData() ? data.xMin - 0.5f : 0f;
    }

    private float chartXMax() {
        return hasData() ? data.xMax + 0.5f : 1f;
    }

    private float visibleRange() {
        return Math.max(minRange, Math.min(maxRange, chartXMax() - chartXMin()));
    }

    public float getLowestVisibleX() {
        return Math.max(chartXMin(), Math.min(left, chartXMax() - visibleRange()));
    }

    public float getHighestVisibleX() {
        return Math.min(chartXMax(), getLowestVisibleX() + visibleRange());
    }

    /** The axis minimum and maximum: as set, else fitted to the data with 10% space. */
    private double[] yRange(YAxis.AxisDependency dependency) {
        YAxis axis = dependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        double min = 0, max = 1;
        // Both axes fit the y extremes of all sets together, whereas MPAndroidChart fits each axis
        // only to the sets that depend on it.
        if (hasData() && data.getYMax() >= data.getYMin()) {
            min = data.getYMin();
            max = data.getYMax();
            double space = max > min ? (max - min) * 0.1 : 1;
            min -= space;
            max += space;
        }
        if (axis.axisMinimum != null) min = axis.axisMinimum;
        if (axis.axisMaximum != null) max = axis.axisMaximum;
        return new double[]{min, max > min ? max : min + 1};
    }

    private String[] labels(double[] r) {
        // Splits the range evenly from end to end, whereas MPAndroidChart rounds the step to a
        // tidy interval. For a range of 0 to 1 the step is 0.2, and ceil(-log10 0.2) = 1 gives one
        // decimal: 0.0, 0.2, up to 1.0.
        double step = (r[1] - r[0]) / (LABEL_COUNT - 1);
        int digits = Math.min(8, Math.max(0, (int) Math.ceil(-Math.log10(step))));
        String[] labels = new String[LABEL_COUNT];
        for (int i = 0; i < LABEL_COUNT; i++) {
            labels[i] = String.format(Locale.US, "%." + digits + "f", r[0] + i * step);
        }
        return labels;
    }

    private float labelWidth(YAxis.AxisDependency dependency) {
        YAxis axis = dependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        if (!axis.drawLabels) return 0;
        paint.setTextSize(10 * dp);
        float width = 0;
        for (String label : labels(yRange(dependency))) width = Math.max(width, paint.measureText(label));
        return width + 8 * dp;
    }

    private void frame() {
        float offset = 10 * dp;
        content.set(offset + labelWidth(YAxis.AxisDependency.LEFT), offset,
                getWidth() - offset - labelWidth(YAxis.AxisDependency.RIGHT), getHeight() - offset);
    }

    private double px(double x) {
        return content.left + (x - getLowestVisibleX()) / visibleRange() * content.width();
    }

    private double py(double y, double[] r) {
        return content.bottom - (y - r[0]) / (r[1] - r[0]) * content.height();
    }

    public MPPointD getPixelForValues(float x, float y, YAxis.AxisDependency axis) {
        frame();
        return new MPPointD(px(x), py(y, yRange(axis)));
    }

    public MPPointD getValuesByTouchPoint(float x, float y, YAxis.AxisDependency axis) {
        frame();
        double[] r = yRange(axis);
        return new MPPointD(getLowestVisibleX() + (x - content.left) / content.width() * visibleRange(),
                r[0] + (content.bottom - y) / content.height() * (r[1] - r[0]));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        frame();
        canvas.save();
        canvas.clipRect(content);
        if (hasData()) {
            float low = getLowestVisibleX() - 0.5f, high = getHighestVisibleX() + 0.5f;
            for (CandleDataSet set : data.dataSets) {
                double[] r = yRange(set.axisDependency);
                paint.setStrokeWidth(set.shadowWidth * dp);
                for (CandleEntry e : set.entries) {
                    if (e.x < low || e.x > high) continue;
                    boolean up = e.close > e.open;
                    int color = up ? set.increasingColor : set.decreasingColor;
                    paint.setColor(set.shadowColor != null ? set.shadowColor : color);
                    paint.setStyle(Paint.Style.STROKE);
                    float x = (float) px(e.x);
                    canvas.drawLine(x, (float) py(e.high, r), x, (float) py(e.low, r), paint);
                    float top = (float) py(Math.max(e.open, e.close), r);
                    float bottom = (float) py(Math.min(e.open, e.close), r);
                    float l = (float) px(e.x - 0.4f), rt = (float) px(e.x + 0.4f);
                    if (e.open == e.close) {
                        canvas.drawLine(l, top, rt, top, paint);
                        continue;
                    }
                    paint.setColor(color);
                    paint.setStyle(up ? set.increasingPaintStyle : set.decreasingPaintStyle);
                    canvas.drawRect(l, top, rt, bottom, paint);
                }
            }
        }
        for (YAxis.AxisDependency dependency : YAxis.AxisDependency.values()) {
            YAxis axis = dependency == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
            double[] r = yRange(dependency);
            for (LimitLine line : axis.limitLines) {
                float y = (float) py(line.limit, r);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(line.lineColor);
                paint.setStrokeWidth(line.lineWidth * dp);
                canvas.drawLine(content.left, y, content.right, y, paint);
                if (line.label == null) continue;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                paint.setTextSize(line.textSize * dp);
                boolean leftSide = line.labelPosition == LimitLine.LimitLabelPosition.LEFT_TOP
                        || line.labelPosition == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
                boolean top = line.labelPosition == LimitLine.LimitLabelPosition.LEFT_TOP
                        || line.labelPosition == LimitLine.LimitLabelPosition.RIGHT_TOP;
                paint.setTextAlign(leftSide ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(line.label, leftSide ? content.left + 4 * dp : content.right - 4 * dp,
                        top ? y - 4 * dp : y + 4 * dp + paint.getTextSize(), paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(10 * dp);
        for (YAxis.AxisDependency dependency : YAxis.AxisDependency.values()) {
            boolean leftSide = dependency == YAxis.AxisDependency.LEFT;
            if (!(leftSide ? axisLeft : axisRight).drawLabels) continue;
            double[] r = yRange(dependency);
            String[] labels = labels(r);
            paint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
            for (int i = 0; i < LABEL_COUNT; i++) {
                double value = r[0] + i * (r[1] - r[0]) / (LABEL_COUNT - 1);
                canvas.drawText(labels[i], leftSide ? content.left - 4 * dp : content.right + 4 * dp,
                        (float) py(value, r) + paint.getTextSize() / 3, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (gestureListener != null) gestureListener.onChartGestureStart(event, lastGesture);
            lastGesture = ChartGesture.NONE;
        }
        detector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.onChartGestureEnd(event, lastGesture);
        }
        return true;
    }
}
