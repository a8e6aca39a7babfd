/*
 * Adapts a news item to the Section interface so a sectioned list treats it as an ordinary item
 * row. position is never set here; whoever builds the list must assign it.
 */
package com.melsatra.jcp.Models;

import com.melsatra.jcp.Interfaces.Section;

/**
 * A news row in a sectioned list. position is the list index of its section's header row.
 */
public class OnlineAdsItem extends OnlineAds implements Section {

    public int position;

    public OnlineAdsItem() {
    }

    /**
     * id is the section (the ads type), detail the link, data the timestamp.
     */
    public OnlineAdsItem(String id, String title, String detail, String imageUrl, Object data) {
        this.adsType = id;
        this.title = title;
        this.url = detail;
        this.photoUrl = imageUrl;
        // The cast throws ClassCastException unless data is a Long; a null data leaves timestamp
        // null.
        this.timestamp = (Long) data;
    }

    @Override
    public int type() {
        return ITEM;
    }

    @Override
    public int sectionPosition() {
        return position;
    }
}
