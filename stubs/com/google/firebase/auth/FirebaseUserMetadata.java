// Stand-in for Firebase Auth's FirebaseUserMetadata.
package com.google.firebase.auth;

/**
 * Firebase Auth declares FirebaseUserMetadata as an interface, but here it is a class, and code in
 * the same package can change its last sign-in time.
 */
public class FirebaseUserMetadata {
    private final long creationTimestamp;
    long lastSignInTimestamp;

    FirebaseUserMetadata(long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
        this.lastSignInTimestamp = creationTimestamp;
    }

    public long getCreationTimestamp() {
        return creationTimestamp;
    }

    public long getLastSignInTimestamp() {
        return lastSignInTimestamp;
    }
}
