/*
 * Same sign-in screen as LoginFragment, but its setTag override makes results arrive with request
 * codes 3, 12 and 22.
 */
package com.melsatra.jcp.Fragments;

public class LoginFragmentWithActionRestore extends LoginFragment {

    public static LoginFragmentWithActionRestore newInstance() {
        return new LoginFragmentWithActionRestore();
    }

    @Override
    public void setTag() {
        RC_SIGN_IN = 3;
        GOOGLE_SIGN_IN = 12;
        EMAIL_SIGN_IN = 22;
    }


}
