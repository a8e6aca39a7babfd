/*
 * Computes the top and bottom bounds of a plotted range from two or three values (open, close and
 * sometimes volume) and the scale state set by setData. When a value crosses currentMaxY or
 * currentMinY, the bound becomes the outermost crossing value pushed out by gap. Otherwise the
 * current bound is kept, widened by newTopScale or newBottomScale when that scale is positive. In
 * that fallback the getters may call back through resetScale to ask the caller to shrink a
 * positive scale or reset a negative one. setData must run before any getter, because every field
 * but base starts null.
 */
package com.melsatra.jcp.Helpers;

public class SimulatorUtil {

    /**
     * Zero reference that the sign of newTopScale and newBottomScale is tested against; a scale
     * exactly equal to zero matches neither the shrink nor the reset branches and falls to the
     * plain return of the current bound.
     */
    Double base = 0.0;
    /**
     * A value between currentMaxY and highBorder (or between currentMinY and lowBorder) keeps the
     * widened bound, while values past these borders lead to a shrink or reset request.
     */
    Double lowBorder;
    Double highBorder;
    Double gap;
    Double currentMaxY;
    Double currentMinY;
    Double newTopScale;
    Double newBottomScale;
    /**
     * Holds the callback from the most recent getter call; each getter overwrites it before
     * testing anything.
     */
    resetScale mCallBack;

    /**
     * The getters only read these fields; a null argument makes the next getter that compares
     * against it throw NullPointerException when the Double is unboxed.
     */
    public void setData(Double lowBorder, Double highBorder, Double gap, Double currentMaxY, Double currentMinY, Double newTopScale, Double newBottomScale) {
        this.lowBorder = lowBorder;
        this.highBorder = highBorder;
        this.gap = gap;
        this.currentMaxY = currentMaxY;
        this.currentMinY = currentMinY;
        this.newTopScale = newTopScale;
        this.newBottomScale = newBottomScale;
    }

    //get Max Type for both
    public float getMax(Double open, Double close, Double volume, resetScale callBack) {
        mCallBack = callBack;
        // The first three branches catch exactly one value strictly above currentMaxY; after that
        // the largest wins, open first and then close on ties. For example, with currentMaxY 100
        // and gap 2, open 110, close 120 and volume 90 fail the first four tests and return 122
        // from the fifth.
        if ((open < currentMaxY && volume < currentMaxY) && close > currentMaxY) {
            return (float) (close.floatValue() + gap);
        } else if ((open > currentMaxY && volume < currentMaxY) && close < currentMaxY) {
            return (float) (open.floatValue() + gap);
        } else if ((open < currentMaxY && volume > currentMaxY) && close < currentMaxY) {
            return (float) (volume.floatValue() + gap);
        } else if ((open > currentMaxY || close > currentMaxY || volume > currentMaxY) && (open >= close && open >= volume)) {
            return (float) (open.floatValue() + gap);
        } else if ((open > currentMaxY || close > currentMaxY || volume > currentMaxY) && (close > open && close >= volume)) {
            return (float) (close.floatValue() + gap);
        } else if ((open > currentMaxY || close > currentMaxY || volume > currentMaxY) && (volume > open && volume > close)) {
            return (float) (volume.floatValue() + gap);
        } else {
            // Control falls here when no value is strictly above currentMaxY. With a positive
            // newTopScale, currentMaxY + newTopScale is returned, and when close and volume are
            // both below highBorder, decreaseTopScale is requested first. A negative scale is
            // reset only once open, close and volume are all below highBorder. Example:
            // currentMaxY 100, highBorder 90, newTopScale 5, close 80, volume 85 asks for a
            // decrease and returns 105.
            if (newTopScale > base && close < currentMaxY && close >= highBorder) {
                return (float) (currentMaxY + newTopScale);
            } else if (newTopScale > base && volume < currentMaxY && volume >= highBorder) {
                return (float) (currentMaxY + newTopScale);
            } else if (newTopScale > base && volume >= highBorder && close >= highBorder) {
                return (float) (currentMaxY + newTopScale);
            } else if (newTopScale > base && close < highBorder && volume < highBorder) {
                mCallBack.decreaseTopScale();
                return (float) (currentMaxY + newTopScale);
            } else if (newTopScale < base && close < highBorder && open < highBorder && volume < highBorder) {
                mCallBack.resetTopScale();
                return currentMaxY.floatValue();
            } else {
                return currentMaxY.floatValue();
            }
        }
    }

    /**
     * Lower bound from two values: if one is strictly below currentMinY and the other strictly
     * above, the lower one becomes the bound; if both are below, the smaller wins, open on a tie;
     * either way it is lowered by gap. A value equal to currentMinY matches none of these tests.
     * Example: currentMinY 50, gap 1, open 45, close 40 returns 39.
     */
    public float getMinTPOnly(Double open, Double close, resetScale callBack) {
        mCallBack = callBack;
        if (open > currentMinY && close < currentMinY) {
            return (float) (close.floatValue() - gap);
        } else if (open < currentMinY && close > currentMinY) {
            return (float) (open.floatValue() - gap);
        } else if (open < currentMinY && close < currentMinY) {
            if (open <= close) {
                return (float) (open.floatValue() - gap);
            } else if (close < open) {
                return (float) (close.floatValue() - gap);
            }
        }
        //PROCESS TO REDUCE SCALE OR RESET
        if ((newBottomScale > base && close > currentMinY && close <= lowBorder)) {
            return (float) (currentMinY - newBottomScale);
        } else if (newBottomScale > base && close > lowBorder && open > lowBorder) {
            mCallBack.decreaseBottomScale();
            return (float) (currentMinY - newBottomScale);
        } else if (newBottomScale < base && close > lowBorder && open > lowBorder) {
            mCallBack.resetBottomScale();
            return currentMinY.floatValue();
        }
        //BY DEFAULT
        return currentMinY.floatValue();
    }

    /**
     * Same logic as getMinTPOnly.
     */
    public float getMinSLOnly(Double open, Double close, resetScale callBack) {
        mCallBack = callBack;
        if (open > currentMinY && close < currentMinY) {
            return (float) (close.floatValue() - gap);
        } else if (open < currentMinY && close > currentMinY) {
            return (float) (open.floatValue() - gap);
        } else if (open < currentMinY && close < currentMinY) {
            if (open <= close) {
                return (float) (open.floatValue() - gap);
            } else if (close < open) {
                return (float) (close.floatValue() - gap);
            }
        }
        //PROCESS TO REDUCE SCALE OR RESET
        if ((newBottomScale > base && close > currentMinY && close <= lowBorder)) {
            return (float) (currentMinY - newBottomScale);
        } else if (newBottomScale > base && close > lowBorder && open > lowBorder) {
            mCallBack.decreaseBottomScale();
            return (float) (currentMinY - newBottomScale);
        } else if (newBottomScale < base && close > lowBorder && open > lowBorder) {
            mCallBack.resetBottomScale();
            return currentMinY.floatValue();
        }
        //BY DEFAULT
        return currentMinY.floatValue();
    }

    /**
     * Example: currentMinY 50, gap 1, open 60, close 55, volume 45 matches the third branch and
     * returns 44.
     */
    public float getMin(Double open, Double close, Double volume, resetScale callBack) {
        mCallBack = callBack;
        // The first three branches cover exactly one value strictly below currentMinY; after that,
        // the smallest wins, open first and then close on a tie.
        if ((open > currentMinY && volume > currentMinY) && close < currentMinY) {
            return (float) (close.floatValue() - gap);
        } else if ((open < currentMinY && volume > currentMinY) && close > currentMinY) {
            return (float) (open.floatValue() - gap);
        } else if ((open > currentMinY && volume < currentMinY) && close > currentMinY) {
            return (float) (volume.floatValue() - gap);
        } else if ((open < currentMinY || close < currentMinY || volume < currentMinY) && (open <= close && open <= volume)) {
            return (float) (open.floatValue() - gap);
        } else if ((open < currentMinY || close < currentMinY || volume < currentMinY) && (close < open && close <= volume)) {
            return (float) (close.floatValue() - gap);
        } else if ((open < currentMinY || close < currentMinY || volume < currentMinY) && (volume < open && volume < close)) {
            return (float) (volume.floatValue() - gap);
        } else {
            // Control falls here when no value is strictly below currentMinY. A positive
            // newBottomScale keeps currentMinY - newBottomScale in the listed cases where close or
            // volume is at or below lowBorder, and requests decreaseBottomScale when both are
            // above it. A negative scale is reset only when open, close and volume are all above
            // lowBorder.
            if ((newBottomScale > base && close > currentMinY && close <= lowBorder)) {
                return (float) (currentMinY - newBottomScale);
            } else if (newBottomScale > base && volume > currentMinY && volume <= lowBorder) {
                return (float) (currentMinY - newBottomScale);
            } else if (newBottomScale > base && volume <= lowBorder && close <= lowBorder) {
                return (float) (currentMinY - newBottomScale);
            } else if (newBottomScale > base && close > lowBorder && volume > lowBorder) {
                mCallBack.decreaseBottomScale();
                return (float) (currentMinY - newBottomScale);
            } else if (newBottomScale < base && close > lowBorder && open > lowBorder && volume > lowBorder) {
                mCallBack.resetBottomScale();
                return currentMinY.floatValue();
            } else {
                return currentMinY.floatValue();
            }
        }
    }

    /**
     * Top-side mirror of getMinTPOnly: one value above currentMaxY with the other below becomes
     * the bound plus gap, and with two values above, the larger wins, open on a tie. Example:
     * currentMaxY 100, gap 2, open 104, close 103 returns 106.
     */
    public float getMaxSLOnly(Double open, Double close, resetScale callBack) {
        mCallBack = callBack;
        if (open < currentMaxY && close > currentMaxY) {
            return (float) (close.floatValue() + gap);
        } else if (open > currentMaxY && close < currentMaxY) {
            return (float) (open.floatValue() + gap);
        } else if (open > currentMaxY && close > currentMaxY) {
            if (open >= close) {
                return (float) (open.floatValue() + gap);
            } else if (close > open) {
                return (float) (close.floatValue() + gap);
            }
        }
        //PROCESS TO REDUCE SCALE OR RESET
        if (newTopScale > base && close < currentMaxY && close >= highBorder) {
            return (float) (currentMaxY + newTopScale);
        } else if (newTopScale > base && close < highBorder && open < highBorder) {
            mCallBack.decreaseTopScale();
            return (float) (currentMaxY + newTopScale);
        } else if (newTopScale < base && close < highBorder && open < highBorder) {
            mCallBack.resetTopScale();
            return currentMaxY.floatValue();
        }
        //BY DEFAULT
        return currentMaxY.floatValue();
    }

    /**
     * Same branches and results as getMaxSLOnly.
     */
    public float getMaxTPOnly(Double open, Double close, resetScale callBack) {
        mCallBack = callBack;
        if (open < currentMaxY && close > currentMaxY) {
            return (float) (close.floatValue() + gap);
        } else if (open > currentMaxY && close < currentMaxY) {
            return (float) (open.floatValue() + gap);
        } else if (open > currentMaxY && close > currentMaxY) {
            if (open >= close) {
                return (float) (open.floatValue() + gap);
            } else if (close > open) {
                return (float) (close.floatValue() + gap);
            }
        }
        //PROCESS TO REDUCE SCALE OR RESET
        if (newTopScale > base && close < currentMaxY && close >= highBorder) {
            return (float) (currentMaxY + newTopScale);
        } else if (newTopScale > base && close < highBorder && open < highBorder) {
            mCallBack.decreaseTopScale();
            return (float) (currentMaxY + newTopScale);
        } else if (newTopScale < base && close < highBorder && open < highBorder) {
            mCallBack.resetTopScale();
            return currentMaxY.floatValue();
        }
        //BY DEFAULT
        return currentMaxY.floatValue();
    }

    /**
     * Callbacks the getters use to report scale changes; one getter call invokes at most one of
     * these, and only after every branch that returns a value pushed out by gap has failed to
     * match.
     */
    public interface resetScale {
        void decreaseTopScale();

        void resetTopScale();

        void decreaseBottomScale();

        void resetBottomScale();
    }
}
