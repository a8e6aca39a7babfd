// Stand-in for Firebase Storage's FirebaseStorage: objects are files in a folder on this machine (see StorageReference).
package com.google.firebase.storage;

import android.net.Uri;

import java.util.List;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    /** Takes gs://bucket/path or the https download form (.../b/bucket/o/encoded%2Fpath?alt=media...). */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if ("gs".equals(uri.getScheme()) && uri.getPath() != null && uri.getPath().length() > 1) {
            // The bucket is dropped, so the same path in two buckets is one file here; Firebase
            // keeps the bucket.
            return new StorageReference(uri.getPath().substring(1));
        }
        List<String> segments = uri.getPathSegments();
        int o = segments.indexOf("o");
        if (("https".equals(uri.getScheme()) || "http".equals(uri.getScheme()))
                && o >= 2 && o + 1 < segments.size() && segments.get(o - 2).equals("b")) {
            return new StorageReference(segments.get(o + 1));
        }
        throw new IllegalArgumentException("Not a storage URL: " + url);
    }
}
