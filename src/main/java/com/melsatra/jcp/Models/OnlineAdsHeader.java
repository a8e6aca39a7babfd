/*
 * Header variant of an online ads item: type() reports HEADER and sectionPosition() returns the
 * inherited position field.
 */
package com.melsatra.jcp.Models;

public class OnlineAdsHeader extends OnlineAdsItem {

    public OnlineAdsHeader(){

    }

    public OnlineAdsHeader(String id, String title, String detail, String imageUrl, Object data) {
        super(id, title, detail, imageUrl, data);
    }

    @Override
    public int type() {
        return HEADER;
    }

    @Override
    public int sectionPosition() {
        return position;
    }
}
