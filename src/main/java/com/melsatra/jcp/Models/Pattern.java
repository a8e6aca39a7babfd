/*
 * Public data holder for a pattern: int title and image ids, detail text and a main category
 * string.
 */
package com.melsatra.jcp.Models;

public class Pattern {

    public int title;
    public int image;
    public String detail;
    public String mainCat;

    public Pattern(int title, int image, String detail, String mainCat) {
        this.title = title;
        this.image = image;
        this.detail = detail;
        this.mainCat = mainCat;
    }
}
