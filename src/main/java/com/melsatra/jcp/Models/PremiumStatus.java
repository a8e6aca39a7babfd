/*
 * Holds a subscription's state in public fields with snake_case getters. current_period_end is in
 * seconds, so multiply it by 1000 before comparing it with millisecond times; for example, 60
 * becomes 60000.
 */
package com.melsatra.jcp.Models;

/**
 * A subscription as the payment backend stores it: status ("active", "past_due", ...), period
 * end in epoch seconds, subscription id, and whether it ends at the period end.
 */
public class PremiumStatus {

    public String status;
    public long current_period_end;
    public String sub_id;
    public boolean cancel_at_period_end;

    public PremiumStatus() {
    }

    public String getStatus() {
        return status;
    }

    public long getCurrent_period_end() {
        return current_period_end;
    }

    public String getSub_id() {
        return sub_id;
    }

    public boolean isCancel_at_period_end() {
        return cancel_at_period_end;
    }
}
