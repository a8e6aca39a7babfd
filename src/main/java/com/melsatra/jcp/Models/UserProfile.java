/*
 * Holds the profile record. The empty constructor allows field-by-field mapping, and the full one
 * sets all six fields in argument order. Nothing here converts the two timestamp values or checks
 * their units.
 */
package com.melsatra.jcp.Models;

/**
 * The signed-in user's profile as written under users/<uid>.
 */
public class UserProfile {

    public long creationTimestamp;
    public boolean emailVerified;
    public long lastSignInTimestamp;
    public String photoUrl;
    public String email;
    public String displayName;

    public UserProfile() {
    }

    public UserProfile(long creationTimestamp, boolean emailVerified, long lastSignInTimestamp, String photoUrl, String email, String displayName) {
        this.creationTimestamp = creationTimestamp;
        this.emailVerified = emailVerified;
        this.lastSignInTimestamp = lastSignInTimestamp;
        this.photoUrl = photoUrl;
        this.email = email;
        this.displayName = displayName;
    }
}
