package com.melsatra.jcp.Fragments;

/**
 * Same sign-in interface as LoginFragment, but with different request codes
 * for the Google / Email sign-in results.
 */

public class LoginFragmentWithAction extends LoginFragment{

    public static LoginFragmentWithAction newInstance() {
        return new LoginFragmentWithAction();
    }
    /**
     * Codes 2, 11 and 21 keep these results apart from LoginFragment's 1, 10 and 20.
     */
    @Override
    public void setTag() {
        RC_SIGN_IN = 2;
        GOOGLE_SIGN_IN = 11;
        EMAIL_SIGN_IN = 21;
    }
}
