/*
 * Holds a news item in public fields read through getters. Because timestamp is a boxed Long, it
 * is null when the value is absent, and callers that unbox it must check for null first.
 */
package com.melsatra.jcp.Models;

/**
 * A news item: adsType is "facebook", "instagram" or "tradersLab"; timestamp in epoch
 * milliseconds.
 */
public class OnlineAds {

    public String title;
    public String photoUrl;
    public String url;
    public String adsType;
    public Long timestamp;

    public OnlineAds() {
    }

    public String getTitle() {
        return title;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getAdsType() {
        return adsType;
    }

    public Long getTimestamp() {
        return timestamp;
    }
}
