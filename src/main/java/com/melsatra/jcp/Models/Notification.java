/*
 * Holds one subscription event in public fields with a no-argument constructor and reads them
 * through getters.
 */
package com.melsatra.jcp.Models;

/**
 * A subscription event for the user: its type and time (epoch milliseconds).
 */
public class Notification {

    public String type;
    public long timestamp;

    public Notification() {
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
