/*
 * Callback interface that reports an ads action value together with a list of OnlineAds entries.
 */
package com.melsatra.jcp.Interfaces;

import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Models.OnlineAds;

import java.util.ArrayList;

public interface homeAdsListener {

    public void onHomeAdsActionCallback(StatusUtil.ADS_ACTION action, ArrayList<OnlineAds> adsArray);
}
