/*
 * Holds one feed post in public fields with a no-argument constructor. The getter names follow the
 * snake_case field names, so a bean mapper sees one property per field.
 */
package com.melsatra.jcp.Models;

/**
 * A feed post: thumbnail and full image URLs, text and time (epoch milliseconds).
 */
public class Post {

    public String thumb_url;
    public String full_url;
    public String text;
    public long timestamp;

    public Post() {
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public String getFull_url() {
        return full_url;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
