/*
 * Holds one premium feature row in public fields with a no-argument constructor and reads them
 * through getters; clickAction is a plain string that callers interpret.
 */
package com.melsatra.jcp.Models;

/**
 * A premium feature row: SVG icon URL, title and the action a tap runs.
 */
public class Feature {

    public String icon;
    public String title;
    public String clickAction;

    public Feature() {
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getClickAction() {
        return clickAction;
    }
}
