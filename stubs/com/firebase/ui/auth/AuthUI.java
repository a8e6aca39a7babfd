// Stand-in for FirebaseUI Auth's AuthUI: sign-out goes to the FirebaseAuth stand-in; the sign-in Intent names no screen.
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-out only reaches FirebaseAuth and returns an already completed task, unlike FirebaseUI,
 * which also signs out of identity providers such as Google and finishes asynchronously.
 */
public class AuthUI {
    /** Action of the sign-in Intent; extras "providers" (ArrayList of provider ids), "logo" and "theme" (resource ids). */
    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    private static AuthUI instance;

    private AuthUI() {
    }

    public static synchronized AuthUI getInstance() {
        if (instance == null) instance = new AuthUI();
        return instance;
    }

    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        private final String providerId;

        public IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }
    }

    public static class SignInIntentBuilder {
        private final ArrayList<String> providers = new ArrayList<>();
        private int logo;
        private int theme;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> configs) {
            providers.clear();
            for (IdpConfig config : configs) providers.add(config.getProviderId());
            return this;
        }

        /** Smart Lock is a Google service; there is none here. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Intent build() {
            return new Intent(ACTION_SIGN_IN)
                    .putStringArrayListExtra("providers", providers)
                    .putExtra("logo", logo)
                    .putExtra("theme", theme);
        }
    }
}
