/*
 * Mutable coupon description: a validity flag, duration text, a duration in months, and a
 * percentage or fixed-amount discount, each read and written through its own getter and setter.
 */
package com.melsatra.jcp.Models;

public class Coupon {

    /**
     * The no-argument constructor leaves these defaults in place: invalid, empty duration and zero
     * months.
     */
    boolean valid = false;
    String duration = "";
    int duration_in_months = 0;
    /**
     * Both discount fields start at -1 under the no-argument constructor, a value that no zero or
     * positive discount can take.
     */
    double percent_off = -1;
    double amount_off = -1;

    public Coupon (){}


    public Coupon(boolean valid, String duration, int duration_in_months, double percent_off, double amount_off) {
        this.valid = valid;
        this.duration = duration;
        this.duration_in_months = duration_in_months;
        this.percent_off = percent_off;
        this.amount_off = amount_off;
    }

    public boolean  isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getDuration_in_months() {
        return duration_in_months;
    }

    public void setDuration_in_months(int duration_in_months) {
        this.duration_in_months = duration_in_months;
    }

    public double getPercent_off() {
        return percent_off;
    }

    public void setPercent_off(double percent_off) {
        this.percent_off = percent_off;
    }

    public double getAmount_off() {
        return amount_off;
    }

    public void setAmount_off(double amount_off) {
        this.amount_off = amount_off;
    }
}
