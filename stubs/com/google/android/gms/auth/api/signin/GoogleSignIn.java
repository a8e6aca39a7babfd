// Stand-in for Play services' GoogleSignIn: the account comes from SignInStandInActivity.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_NAME = "name";
    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * The options are ignored here, whereas the real client requests what they ask for, such as an
     * id token.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        return Tasks.forResult(new GoogleSignInAccount(email, data.getStringExtra(EXTRA_NAME)));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString(EXTRA_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email, prefs.getString(EXTRA_NAME, ""));
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }
}
