/*
 * Drives sign-in from LoginActivity: Google sign-in through its account form, a new email address
 * being signed up and verified, and the refusals of the email form. loginScreen() stores
 * "chooselanguage" as false before launching and returns whichever activity is on top after 1.5 s;
 * the first test asserts this is LoginActivity. signInWithEmail() fills both fields and presses
 * the button. The tests read the outcome from the current user, the dialogs and the toasts.
 */
package com.melsatra.jcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.melsatra.jcp.Activities.EmailSignInActivity;
import com.melsatra.jcp.Activities.LoginActivity;
import com.melsatra.jcp.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppRun {

    private static Activity loginScreen() {
        // commit() writes synchronously, so the value is stored before the launch reads it.
        prefs().edit().putBoolean("chooselanguage", false).commit();
        AppStart.launch();
        return AppStart.run(1500);
    }

    private static Activity signInWithEmail(String email, String password) {
        ((EditText) view(R.id.email_et)).setText(email);
        ((EditText) view(R.id.password_et)).setText(password);
        return click(R.id.email_sign_in_button);
    }

    @Test
    public void googleSignInGoesThroughItsScreenAndTheSuccessDialogHome() {
        assertTrue(loginScreen() instanceof LoginActivity);
        // The Google form's views are taken by position in its content view: child 1 is the email,
        // child 2 the name, and child 3 submits.
        ViewGroup form = (ViewGroup) ((ViewGroup) click(R.id.google_sign_in)
                .findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(AppStart.top() instanceof SignInStandInActivity);
        ((EditText) form.getChildAt(1)).setText("ann@example.com");
        ((EditText) form.getChildAt(2)).setText("Ann Lee");
        form.getChildAt(3).performClick();
        assertTrue(AppStart.run(2000) instanceof LoginActivity);
        assertEquals("ann@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The success dialog's first button leads to MainActivity, after which login_skip is
        // stored as false.
        assertTrue(clickInDialog(R.id.alert_dialog_first_button) instanceof MainActivity);
        assertEquals(false, prefs().getBoolean("login_skip", true));
    }

    @Test
    public void aNewAddressSignsUpAndIsVerifiedThenSignsInAgainWithItsPassword() {
        loginScreen();
        assertTrue(click(R.id.email_sign_in) instanceof EmailSignInActivity);
        // An address with no account is signed up through the same form, leaving a users/<uid>
        // record and a verification dialog.
        signInWithEmail("bo@example.com", "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertNotNull(read("users/" + uid));
        assertEquals(string(R.string.email_verification_sent),
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.one_button_dialog_title)).getText().toString());
        // Two confirmations follow: the first returns to LoginActivity and the second reaches
        // MainActivity.
        assertTrue(clickInDialog(R.id.alert_dialog_first_button) instanceof LoginActivity);
        assertTrue(clickInDialog(R.id.alert_dialog_first_button) instanceof MainActivity);

        FirebaseAuth.getInstance().signOut();
        AppStart.open(new android.content.Intent(AppStart.top(), EmailSignInActivity.class));
        signInWithEmail("bo@example.com", "secret1");
        // Signing in again with the same password gives the same uid, which shows the first pass
        // created a lasting account.
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void theEmailFormRefusesEmptyFieldsWrongPasswordsAndGoogleAddresses() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("cy@example.com", "secret1");
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("google|dee%40example.com|Dee", null));
        FirebaseAuth.getInstance().signOut();
        loginScreen();
        click(R.id.email_sign_in);

        signInWithEmail("", "");
        assertEquals(string(R.string.error_email_password_field_required), ((EditText) view(R.id.email_et)).getError().toString());
        signInWithEmail("cy@example.com", "wrong-password");
        assertEquals(string(R.string.error_email_invalid), toast());
        // An address already tied to Google sign-in is refused with error_email_exist even with a
        // password, and no user is left signed in.
        signInWithEmail("dee@example.com", "secret1");
        assertEquals(string(R.string.error_email_exist), toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(AppStart.top() instanceof EmailSignInActivity);

        click(R.id.reset_password_tv);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.email_et)).setText("cy@example.com");
        // The reset dialog takes its own email field, and confirming it shows the success toast.
        clickInDialog(R.id.reset_password_button);
        assertEquals(string(R.string.email_sign_in_reset_password_success), toast());
    }
}
