/*
 * Checks how SimulatorUtil picks chart axis bounds from a trade's entry and target prices, using
 * the same axis built by axis() in every case. The callback only records in calls which of its
 * four methods ran. A test can therefore assert both each returned bound and which callbacks
 * fired, and in what order, across all its calls.
 */
package com.melsatra.jcp.Helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SimulatorUtilTest {

    /**
     * JUnit creates a new instance for every test method, so each test starts with an empty
     * record.
     */
    private final StringBuilder calls = new StringBuilder();

    private final SimulatorUtil.resetScale callBack = new SimulatorUtil.resetScale() {
        @Override public void decreaseTopScale() { calls.append("decreaseTop "); }
        @Override public void resetTopScale() { calls.append("resetTop "); }
        @Override public void decreaseBottomScale() { calls.append("decreaseBottom "); }
        @Override public void resetBottomScale() { calls.append("resetBottom "); }
    };

    /** Visible quotes between 1.1000 and 1.1200, borders 1.1020 / 1.1180, padding 0.0010. */
    private SimulatorUtil axis(double newTopScale, double newBottomScale) {
        SimulatorUtil util = new SimulatorUtil();
        util.setData(1.1020, 1.1180, 0.0010, 1.1200, 1.1000, newTopScale, newBottomScale);
        return util;
    }

    @Test
    public void aTargetOutsideTheVisibleRangeWidensTheAxisByThePadding() {
        // trade 1.1100, take-profit above the top, stop-loss inside
        assertEquals(1.1260f, axis(0, 0).getMax(1.1100, 1.1250, 1.1050, callBack), 1e-6);
        // stop-loss below the bottom
        assertEquals(1.0940f, axis(0, 0).getMin(1.1100, 1.1150, 1.0950, callBack), 1e-6);
        // Stop-loss 1.0940 lies under the bottom 1.1000, so the minimum is 1.0940 − 0.0010 =
        // 1.0930.
        assertEquals(1.0930f, axis(0, 0).getMinSLOnly(1.1100, 1.0940, callBack), 1e-6);
        // Take-profit 1.1230 lies over the top 1.1200, so the maximum is 1.1230 + 0.0010 = 1.1240.
        assertEquals(1.1240f, axis(0, 0).getMaxTPOnly(1.1100, 1.1230, callBack), 1e-6);
        assertEquals("", calls.toString());
    }

    @Test
    public void aTargetOnAnEntryBeyondTheRangeWidensTheAxisToo() {
        // An entry and a target both at 1.1250 give 1.1250 + 0.0010 = 1.1260 above; on the low
        // side, 1.0950 − 0.0010 = 1.0940.
        assertEquals(1.1260f, axis(0, 0).getMax(1.1250, 1.1250, 1.1050, callBack), 1e-6);
        assertEquals(1.0940f, axis(0, 0).getMin(1.0950, 1.0950, 1.1150, callBack), 1e-6);
        assertEquals(1.1260f, axis(0, 0).getMaxTPOnly(1.1250, 1.1250, callBack), 1e-6);
        assertEquals(1.0940f, axis(0, 0).getMinTPOnly(1.0950, 1.0950, callBack), 1e-6);
        assertEquals("", calls.toString());
    }

    @Test
    public void paddingIsKeptNearTheBorderAndShrinksWhenTheTargetsMoveInside() {
        // take-profit still between the high border and the top: padding kept, no callback
        assertEquals(1.1230f, axis(0.0030, 0).getMaxTPOnly(1.1100, 1.1190, callBack), 1e-6);
        assertEquals("", calls.toString());
        // both values back under the high border: the padding is asked to shrink
        assertEquals(1.1230f, axis(0.0030, 0).getMaxSLOnly(1.1100, 1.1050, callBack), 1e-6);
        // A bottom scale of 0.0030 gives 1.1000 − 0.0030 = 1.0970, while values inside the borders
        // ask decreaseBottom, after the decreaseTop fired just before.
        assertEquals(1.0970f, axis(0, 0.0030).getMinTPOnly(1.1100, 1.1150, callBack), 1e-6);
        assertEquals("decreaseTop decreaseBottom ", calls.toString());
    }

    @Test
    public void aNegativeScaleResetsTheAxisToTheVisibleRange() {
        // A negative scale returns the plain visible top or bottom and fires the matching reset
        // callback.
        assertEquals(1.1200f, axis(-0.0010, 0).getMax(1.1100, 1.1150, 1.1050, callBack), 1e-6);
        assertEquals(1.1000f, axis(0, -0.0010).getMin(1.1100, 1.1150, 1.1050, callBack), 1e-6);
        assertEquals("resetTop resetBottom ", calls.toString());
    }
}
