/*
 * Callback interface that delivers a subscription status value along with the matching
 * PremiumStatus object.
 */
package com.melsatra.jcp.Interfaces;

import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Models.PremiumStatus;

public interface getPremiumStatusListener {
    public void getPremiumCallback(StatusUtil.SUB_STATUS status, PremiumStatus premiumStatus);
}
