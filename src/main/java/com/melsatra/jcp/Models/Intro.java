/*
 * Public data holder for one intro entry: an image id, a title and detail text.
 */
package com.melsatra.jcp.Models;

public class Intro {

    public int imageID;
    public String title;
    public String detail;

    public Intro(int imageID, String title, String detail) {
        this.imageID = imageID;
        this.title = title;
        this.detail = detail;
    }
}
