// Stand-in for Firebase Auth's UserProfileChangeRequest.
package com.google.firebase.auth;

import android.net.Uri;

public class UserProfileChangeRequest {
    final String displayName;
    final Uri photoUri;
    final boolean setsName;
    final boolean setsPhoto;

    private UserProfileChangeRequest(Builder b) {
        displayName = b.displayName;
        photoUri = b.photoUri;
        setsName = b.setsName;
        setsPhoto = b.setsPhoto;
    }

    public static class Builder {
        private String displayName;
        private Uri photoUri;
        private boolean setsName;
        private boolean setsPhoto;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            setsName = true;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            setsPhoto = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
