/*
 * Pairs a PremiumStatus object with a product type string, both replaceable through setters. The
 * constructor and the setter store the PremiumStatus reference as given, so the object is shared
 * with the caller.
 */
package com.melsatra.jcp.Models;

public class Product {

    private PremiumStatus premiumStatus;
    private String productType;

    public Product(PremiumStatus premiumStatus, String productType) {
        this.premiumStatus = premiumStatus;
        this.productType = productType;
    }

    public PremiumStatus getPremiumStatus() {
        return premiumStatus;
    }

    public void setPremiumStatus(PremiumStatus premiumStatus) {
        this.premiumStatus = premiumStatus;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }
}
