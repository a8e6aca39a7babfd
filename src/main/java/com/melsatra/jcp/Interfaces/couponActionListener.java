/*
 * Callback interface that hands back a coupon action value together with the Coupon it concerns.
 */
package com.melsatra.jcp.Interfaces;

import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Models.Coupon;

public interface couponActionListener {
    public void onCouponActionCallback(StatusUtil.COUPON_ACTION action, Coupon coupon);
}
