/*
 * Callback interface that delivers one payment status value from StatusUtil.
 */
package com.melsatra.jcp.Interfaces;

import com.melsatra.jcp.Helpers.StatusUtil;

public interface paymentListener {
    public void onPaymentCallback(StatusUtil.PAYMENT_STATUS status);
}
