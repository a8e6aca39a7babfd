// Stand-in for Firebase Auth's GoogleAuthProvider.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String GOOGLE_SIGN_IN_METHOD = "google.com";

    /**
     * The access token is ignored here; only the id token is kept.
     */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
