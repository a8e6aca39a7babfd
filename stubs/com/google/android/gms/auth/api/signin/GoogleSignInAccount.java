// Stand-in for Play services' GoogleSignInAccount: an account typed on the stand-in sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;

    GoogleSignInAccount(String email, String displayName) {
        this.email = email;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The form the Firebase Auth stand-in reads back. */
    public String getIdToken() {
        return "google|" + Uri.encode(email) + "|" + Uri.encode(displayName);
    }
}
