/*
 * Data holder that pairs an image id with a title stored as an int, not a String, both reachable
 * through accessors.
 */
package com.melsatra.jcp.Models;

public class ItemCell {

    int img_id;

    public int getImg_id() {
        return img_id;
    }

    public void setImg_id(int img_id) {
        this.img_id = img_id;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    int title;

    public ItemCell(int img_id, int title) {
        this.img_id = img_id;
        this.title = title;
    }
}
