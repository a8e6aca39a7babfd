// Stand-in for MPAndroidChart's CandleEntry: one candle at x.
package com.github.mikephil.charting.data;

/**
 * MPAndroidChart's CandleEntry extends Entry and keeps these values behind getters such as getX(),
 * getHigh() and getLow(), but here they are plain public fields.
 */
public class CandleEntry {
    public final float x;
    public final float high;
    public final float low;
    public final float open;
    public final float close;

    public CandleEntry(float x, float shadowH, float shadowL, float open, float close) {
        this.x = x;
        this.high = shadowH;
        this.low = shadowL;
        this.open = open;
        this.close = close;
    }
}
