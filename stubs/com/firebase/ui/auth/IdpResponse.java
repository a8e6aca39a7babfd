// Stand-in for FirebaseUI Auth's IdpResponse: the outcome a sign-in screen puts in its result Intent.
package com.firebase.ui.auth;

import android.content.Intent;

import java.io.Serializable;

/**
 * Holds only an error, whereas FirebaseUI's IdpResponse is Parcelable and also carries the
 * signed-in user.
 */
public class IdpResponse implements Serializable {
    private static final String EXTRA = "extra_idp_response";
    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    public static IdpResponse from(Exception e) {
        return new IdpResponse(e instanceof FirebaseUiException
                ? (FirebaseUiException) e : new FirebaseUiException(ErrorCodes.UNKNOWN_ERROR, e.getMessage()));
    }

    /** Null when the Intent carries no response (the user backed out). */
    public static IdpResponse fromResultIntent(Intent intent) {
        return intent == null ? null : (IdpResponse) intent.getSerializableExtra(EXTRA);
    }

    public Intent toIntent() {
        return new Intent().putExtra(EXTRA, this);
    }

    public FirebaseUiException getError() {
        return error;
    }
}
