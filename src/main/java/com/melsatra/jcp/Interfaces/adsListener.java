/*
 * Callback interface that delivers one ads status value to its implementer.
 */
package com.melsatra.jcp.Interfaces;

import com.melsatra.jcp.Helpers.StatusUtil;

public interface adsListener {

    public void onAdsCallBack(StatusUtil.ADS_STATUS status);
}
