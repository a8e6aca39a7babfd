/*
 * Holds an int plan type together with a discount code string; both fields are private and can be
 * replaced through setters after construction.
 */
package com.melsatra.jcp.Models;

public class PlanType {

    private int planType;
    private String discountCode;

    public PlanType(int planType, String discountCode) {
        this.planType = planType;
        this.discountCode = discountCode;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public void setDiscountCode(String discountCode) {
        this.discountCode = discountCode;
    }
}
