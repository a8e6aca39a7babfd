// Stand-in for Firebase Auth's FirebaseAuth: e-mail/password and Google accounts kept in memory for the process.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class FirebaseAuth {
    // The first three are the texts EmailSignInActivity compares word for word.
    static final String WRONG_PASSWORD = "The password is invalid or the user does not have a password.";
    static final String EMAIL_IN_USE = "The email address is already in use by another account.";
    static final String BAD_EMAIL = "The email address is badly formatted.";
    static final String NO_ACCOUNT = "There is no account for this email address.";
    static final String WEAK_PASSWORD = "The password must be at least 6 characters long.";
    static final String BAD_TOKEN = "The Google id token is not valid.";
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> accounts = new HashMap<>();
    private final Random random = new Random();
    /**
     * Lost when the process ends, whereas the real library keeps the signed-in user across
     * restarts.
     */
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!isEmail(email)) return fail(BAD_EMAIL);
        if (accounts.containsKey(key(email))) return fail(EMAIL_IN_USE);
        if (password == null || password.length() < 6) return fail(WEAK_PASSWORD);
        FirebaseUser user = newAccount(email);
        user.password = password;
        user.signInMethods.add(EmailAuthProvider.EMAIL_PASSWORD_SIGN_IN_METHOD);
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!isEmail(email)) return fail(BAD_EMAIL);
        FirebaseUser user = accounts.get(key(email));
        if (user == null) return fail(NO_ACCOUNT);
        if (user.password == null || !user.password.equals(password)) return fail(WRONG_PASSWORD);
        return signIn(user);
    }

    /** Takes id tokens of the form "google|" + Uri.encode(email) + "|" + Uri.encode(displayName). */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // The token is only parsed, never checked with Google as the real service does, so any
        // token of this form signs in.
        String token = credential.idToken;
        String[] parts = token == null ? new String[0] : token.split("\\|", -1);
        String email = parts.length == 3 && parts[0].equals("google") ? Uri.decode(parts[1]) : null;
        if (!isEmail(email)) return fail(BAD_TOKEN);
        FirebaseUser user = accounts.get(key(email));
        if (user == null) user = newAccount(email);
        if (!user.emailVerified) {
            // Google vouches for the address, so it takes over an account whose address was never verified.
            user.password = null;
            user.signInMethods.clear();
        }
        if (!user.signInMethods.contains(GoogleAuthProvider.GOOGLE_SIGN_IN_METHOD)) {
            user.signInMethods.add(GoogleAuthProvider.GOOGLE_SIGN_IN_METHOD);
        }
        user.emailVerified = true;
        if (user.displayName == null && !parts[2].isEmpty()) user.displayName = Uri.decode(parts[2]);
        return signIn(user);
    }

    /** No mail leaves this machine: the request succeeds for a known address. */
    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!isEmail(email)) return fail(BAD_EMAIL);
        if (!accounts.containsKey(key(email))) return fail(NO_ACCOUNT);
        return Tasks.forResult(null);
    }

    public synchronized Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        if (!isEmail(email)) return fail(BAD_EMAIL);
        FirebaseUser user = accounts.get(key(email));
        return Tasks.forResult(new SignInMethodQueryResult(
                user == null ? new ArrayList<>() : new ArrayList<>(user.signInMethods)));
    }

    private static boolean isEmail(String email) {
        return email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static String key(String email) {
        return email.toLowerCase(Locale.ROOT);
    }

    private FirebaseUser newAccount(String email) {
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        FirebaseUser user = new FirebaseUser(uid.toString(), key(email));
        accounts.put(key(email), user);
        return user;
    }

    /**
     * The Task is already complete when returned, whereas real sign-in finishes later, after a
     * server round trip.
     */
    private Task<AuthResult> signIn(FirebaseUser user) {
        user.getMetadata().lastSignInTimestamp = System.currentTimeMillis();
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    /**
     * Every failure here is a plain FirebaseAuthException with only a message, whereas the real
     * library raises subclasses such as FirebaseAuthInvalidCredentialsException or
     * FirebaseAuthUserCollisionException, which carry error codes.
     */
    private static <T> Task<T> fail(String message) {
        return Tasks.forException(new FirebaseAuthException(message));
    }
}
