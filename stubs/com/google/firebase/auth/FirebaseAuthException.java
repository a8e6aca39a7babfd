// Stand-in for Firebase Auth's FirebaseAuthException: an auth failure with its message.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    /**
     * Takes no error code, unlike the real class, which has getErrorCode.
     */
    FirebaseAuthException(String message) {
        super(message);
    }
}
