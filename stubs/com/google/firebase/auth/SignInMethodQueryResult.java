// Stand-in for Firebase Auth's SignInMethodQueryResult.
package com.google.firebase.auth;

import java.util.List;

/**
 * Firebase Auth declares SignInMethodQueryResult as an interface, but here it is a class that
 * returns the list it was given.
 */
public class SignInMethodQueryResult {
    private final List<String> methods;

    SignInMethodQueryResult(List<String> methods) {
        this.methods = methods;
    }

    public List<String> getSignInMethods() {
        return methods;
    }
}
