// Stand-in for Firebase Auth's FirebaseUser: one in-memory account.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final FirebaseUserMetadata metadata = new FirebaseUserMetadata(System.currentTimeMillis());
    final List<String> signInMethods = new ArrayList<>();
    String password;
    String displayName;
    Uri photoUrl;
    boolean emailVerified;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    /** The account is held in memory, so this object is always current. */
    public Task<Void> reload() {
        return Tasks.forResult(null);
    }

    /**
     * The change is applied at once and in memory, whereas the real call is a server request that
     * finishes later.
     */
    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        synchronized (FirebaseAuth.getInstance()) {
            if (request.setsName) displayName = request.displayName;
            if (request.setsPhoto) photoUrl = request.photoUri;
        }
        return Tasks.forResult(null);
    }

    /** No mail leaves this machine: the request succeeds and the address stays unverified. */
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }
}
