/*
 * Hands out the auth instance and the database references the rest of the app uses, keeping node
 * names in one place. Shared nodes come straight from the database root. Per-user nodes append the
 * current uid at the moment of the call, so a reference kept across a sign-out still points at the
 * old user's node. releaseAdapter is for list adapters that are swapped at runtime.
 */
package com.melsatra.jcp.Helpers;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Auth and database entry points. Per-user nodes are keyed by uid and are null while nobody is
 * signed in. The profile lives alone under users/<uid>, because setValue(UserProfile) replaces
 * that node whole.
 */
public class FirebaseUtil {

    public static FirebaseAuth getAuth() {
        return FirebaseAuth.getInstance();
    }

    public static FirebaseUser getCurrentUser() {
        return getAuth().getCurrentUser();
    }

    /**
     * Null while signed out; userNode tests this to return null references.
     */
    public static String getCurrentUserID() {
        FirebaseUser user = getCurrentUser();
        return user != null ? user.getUid() : null;
    }

    /**
     * Each call builds a new reference to that child of the default database root.
     */
    private static DatabaseReference root(String node) {
        return FirebaseDatabase.getInstance().getReference(node);
    }

    /**
     * Example: uid abc gives messages/abc, and signed out gives null, which callers must test
     * before use.
     */
    private static DatabaseReference userNode(String node) {
        String uid = getCurrentUserID();
        return uid != null ? root(node).child(uid) : null;
    }

    public static DatabaseReference getUserPathRef() {
        return userNode("users");
    }

    public static DatabaseReference getPremiumRef() {
        return userNode("premium");
    }

    public static DatabaseReference getPremiumOtherRef() {
        return userNode("premium_other");
    }

    /**
     * Holds the id of the one device that has the user's session.
     */
    public static DatabaseReference getUserConnectedRef() {
        return userNode("connected");
    }

    public static DatabaseReference getFCMRef() {
        return userNode("fcm");
    }

    public static DatabaseReference getNotificationsRef() {
        return userNode("notifications");
    }

    public static DatabaseReference getMessagesRef() {
        return userNode("messages");
    }

    public static DatabaseReference getUpdatePaymentRef() {
        return userNode("update_payment");
    }

    public static DatabaseReference getPaymentRef() {
        // Payments are a shared node, not a per-user one, so this never returns null.
        return root("payments");
    }

    /**
     * True while the database is connected.
     */
    public static DatabaseReference getConnectionRef() {
        return root(".info/connected");
    }

    public static DatabaseReference getNewsRef() {
        return root("news");
    }

    public static DatabaseReference getFeaturesRef() {
        return root("features");
    }

    public static DatabaseReference getMainBookRef() {
        return root("books");
    }

    public static DatabaseReference getPostsRef() {
        return root("posts");
    }

    /**
     * Latest versionCode of the app.
     */
    public static DatabaseReference getVersionRef() {
        return root("version");
    }

    /**
     * Social links: children facebook and instagram.
     */
    public static DatabaseReference getSocialRef() {
        return root("social");
    }

    /**
     * Requests to the payment backend; it writes its answer under each request.
     */
    public static DatabaseReference getBillingRef() {
        return root("billing_requests");
    }

    /**
     * A list adapter about to be replaced stops listening and leaves its owner's lifecycle.
     */
    public static void releaseAdapter(LifecycleOwner owner, RecyclerView.Adapter<?> adapter) {
        // Adapters of any other type are left as they are.
        if (adapter instanceof FirebaseRecyclerAdapter) {
            FirebaseRecyclerAdapter<?, ?> replaced = (FirebaseRecyclerAdapter<?, ?>) adapter;
            // stopListening ends the database listener now. Removing the observer keeps the
            // owner's next start event from restarting it.
            replaced.stopListening();
            owner.getLifecycle().removeObserver(replaced);
        }
    }
}
