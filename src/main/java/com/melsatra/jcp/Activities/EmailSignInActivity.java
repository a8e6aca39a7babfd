/*
 * Lets a user sign in or register with an email and password, choosing which by first checking the
 * entered email. A tap on the sign-in button validates both fields, checks connectivity, then runs
 * BasicUtil.checkGoogleSignIn. The status it returns sends control to signInWithEmailAndPassword
 * for a known email account, to createEmailAccount for a new email, or to a toast for an email
 * tied to a Google sign-in. Registration chains four asynchronous steps: create the account,
 * update its display name and photo, write a UserProfile to the database, then send a verification
 * whose dialog callback ends the activity. One loadingDialog is shown before each network step and
 * dismissed before each result is shown, and both success paths end through finishWithResult with
 * RESULT_OK.
 */
package com.melsatra.jcp.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DatabaseReference;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Interfaces.dialogButtonListener;
import com.melsatra.jcp.Interfaces.emailCheckListener;
import com.melsatra.jcp.Models.UserProfile;
import com.melsatra.jcp.R;

public class EmailSignInActivity extends AppCompatActivity {
    private final String TAG = "EmailSignInActivity";
    /**
     * These message strings are compared by exact equality with the task exception's getMessage()
     * to pick a toast, so a message that differs in any character falls through to the generic
     * error.
     */
    private final String noPasswordError = "The password is invalid or the user does not have a password.";
    private final String emailExistError = "The email address is already in use by another account.";
    private final String emailBadFormat = "The email address is badly formatted.";
    /**
     * Shared by every flow in this activity; each dismissal checks isShowing first, so a dismiss
     * on a path where the dialog is already hidden is skipped.
     */
    private Dialog loadingDialog;

    private EditText emailField;
    private EditText passwordField;
    private TextInputLayout emailInput;
    private TextInputLayout passwordInput;
    private TextView resetPassword;
    private Button signIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window, including the typed password, out of screenshots and the
        // recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_email_sign_in);

        //Create loading dialog
        loadingDialog = DialogUtil.loadingDialog(this);

        //Find views
        emailField = findViewById(R.id.email_et);
        passwordField = findViewById(R.id.password_et);
        emailInput = findViewById(R.id.email_text_input);
        passwordInput = findViewById(R.id.password_text_input);
        resetPassword = findViewById(R.id.reset_password_tv);
        signIn = findViewById(R.id.email_sign_in_button);

        //Set onclick listeners
        resetPassword.setClickable(true);
        resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show password reset dialog
                DialogUtil.resetPasswordDialog(EmailSignInActivity.this);
            }
        });

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Check if the field is valid
                if (!validateForm()) {
                    // Empty fields stop here, with the errors validateForm set on them, before any
                    // connectivity check or dialog.
                    return;
                }

                //Check the internet
                if (!BasicUtil.getOnlineStatus(EmailSignInActivity.this)) {
                    // When offline only a toast is shown; the loading dialog is never shown in
                    // this branch.
                    BasicUtil.customToast(EmailSignInActivity.this, BasicUtil.getStringXML(EmailSignInActivity.this, R.string.login_no_internet_connection));
                } else {
                    //Show dialog
                    loadingDialog.show();

                    //Email check
                    BasicUtil.checkGoogleSignIn(EmailSignInActivity.this, emailField.getText().toString(), new emailCheckListener() {
                        // The callback dismisses the dialog first because each branch below either
                        // shows it again through its own network call or ends with a toast.
                        @Override
                        public void emailCheckCallBack(StatusUtil.EMAIL_CHECK status) {
                            //Dismiss Dialog
                            if(loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            // Make decision when the email has exist
                            switch (status) {
                                // The email has no account yet, so a new one is created from the
                                // field text as it reads when the callback runs, not when the
                                // button was tapped.
                                case VALID:
                                    // Create a new email account
                                    createEmailAccount(emailField.getText().toString(), passwordField.getText().toString());
                                    break;
                                // An email tied to a Google sign-in is not signed in here; it gets
                                // the same "email exists" text that registration shows for a taken
                                // address.
                                case GOOGLE_EXIST:
                                    // Show google email exist
                                    BasicUtil.customToast(EmailSignInActivity.this, BasicUtil.getStringXML(EmailSignInActivity.this, R.string.error_email_exist));
                                    break;
                                // An existing email account goes straight to sign-in with the
                                // entered password.
                                case EMAIL_EXIST:
                                    // Sign in with email and password
                                    signInWithEmailAndPassword(emailField.getText().toString(), passwordField.getText().toString());
                                    break;
                                // Any other status only logs; the user sees no message and the
                                // dialog is already dismissed.
                                default:
                                    Log.e(TAG, "Invalid email check status");
                                    break;
                            }
                        }
                    });
                }
            }
        });

        setTitle(getString(R.string.email_sign_in_title));
    }

    /**
     * Signs in an existing email account; the listener is bound to this activity, so it is removed
     * when the activity stops and cannot run on a stopped screen.
     */
    private void signInWithEmailAndPassword(String email, String password) {
        //Show the loading Dialogs
        loadingDialog.show();

        //Sign in
        FirebaseUtil.getAuth().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        //Dismiss Dialog
                        if(loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }

                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithEmail:success");
                            finishWithResult(RESULT_OK);
                        } else {
                            Log.e(TAG, "signInWithEmail:failure", task.getException());

                            // Both the wrong-password and the bad-format messages map to the same
                            // error_email_invalid toast; the null check runs first so getMessage
                            // is only called on an exception that exists.
                            if (task.getException() != null && task.getException().getMessage().equals(noPasswordError)) {
                                //Incorrect password or invalid password
                                BasicUtil.customToast(EmailSignInActivity.this, BasicUtil.getStringXML(EmailSignInActivity.this, R.string.error_email_invalid));
                            } else if (task.getException() != null && task.getException().getMessage().equals(emailBadFormat)) {
                                //Email format is bad
                                BasicUtil.customToast(EmailSignInActivity.this, BasicUtil.getStringXML(EmailSignInActivity.this, R.string.error_email_invalid));
                            } else {
                                //Unknown error
                                BasicUtil.customToast(EmailSignInActivity.this, BasicUtil.getStringXML(EmailSignInActivity.this, R.string.error_others));
                            }
                        }
                    }
                });
    }

    /**
     * Registers a new account and then builds its profile and database entry; email is final
     * because the nested callback splits it for the display name. The fields are validated again
     * because this method reads nothing from them itself and relies on the values it is passed.
     */
    private void createEmailAccount(final String email, String password) {
        if (!validateForm()) {
            return;
        }

        //Show loading dialog
        loadingDialog.show();

        FirebaseUtil.getAuth().createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull final Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            //Use the part of the email address before "@" as display name
                            String[] parts = email.split("@");
                            //Assign profile picture after user creation, update profile information
                            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                    .setDisplayName(parts[0])
                                    .setPhotoUri(Uri.parse("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/JCP%20placeholder%2Fprofile_picture.png?alt=media&token=YOUR_STORAGE_TOKEN"))
                                    .build();

                            //Update user profile
                            FirebaseUtil.getCurrentUser().updateProfile(profileUpdates)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        // This runs whether or not the profile update succeeded,
                                        // so the database write below is attempted in both cases.
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            //After update user profile
                                            DatabaseReference userRef = FirebaseUtil.getUserPathRef();
                                            // Without the photo URI from profileUpdates (a
                                            // failed update) the profile gets an empty photo.
                                            FirebaseUser currentUser = FirebaseUtil.getCurrentUser();

                                            //Reload user info once more after the new update information
                                            currentUser.reload();

                                            //Construct user profile model
                                            UserProfile userProfile = new UserProfile(
                                                    currentUser.getMetadata().getCreationTimestamp(),
                                                    currentUser.isEmailVerified(),
                                                    currentUser.getMetadata().getLastSignInTimestamp(),
                                                    BasicUtil.photoUrl(currentUser),
                                                    currentUser.getEmail(),
                                                    currentUser.getDisplayName());
                                            //Insert entry into database
                                            if (userRef != null) {
                                                // The built UserProfile replaces whatever is stored
                                                // at the user's path. Verification is sent only
                                                // after this write succeeds.
                                                userRef.setValue(userProfile)
                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {
                                                                //Send verification
                                                                BasicUtil.sendVerification(EmailSignInActivity.this, new dialogButtonListener() {
                                                                    // The loading dialog stays up until the user taps
                                                                    // the verification dialog's button; only then is the
                                                                    // activity finished with RESULT_OK.
                                                                    @Override
                                                                    public void dialogButtonCallback() {
                                                                        //Dismiss Dialog
                                                                        if(loadingDialog.isShowing()) {
                                                                            loadingDialog.dismiss();
                                                                        }

                                                                        //Finish activity and return result
                                                                        finishWithResult(RESULT_OK);
                                                                    }
                                                                });
                                                            }
                                                        })
                                                        .addOnFailureListener(new OnFailureListener() {
                                                            // When the database write fails, the account created
                                                            // above still exists. The user sees the generic
                                                            // error and stays on this screen.
                                                            @Override
                                                            public void onFailure(@NonNull Exception e) {
                                                                //Dismiss Dialog
                                                                if(loadingDialog.isShowing()) {
                                                                    loadingDialog.dismiss();
                                                                }

                                                                //Database manipulation error
                                                                //OTHERS ERROR
                                                                BasicUtil.customToast(EmailSignInActivity.this, BasicUtil.getStringXML(EmailSignInActivity.this, R.string.error_others));
                                                            }
                                                        });
                                            } else {
                                                //Dismiss Dialog
                                                if(loadingDialog.isShowing()) {
                                                    // A null user path gets the same generic error
                                                    // without any write being attempted.
                                                    loadingDialog.dismiss();
                                                }

                                                //Database manipulation error
                                                //OTHERS ERROR
                                                BasicUtil.customToast(EmailSignInActivity.this, BasicUtil.getStringXML(EmailSignInActivity.this, R.string.error_others));
                                            }
                                        }
                                    });
                        } else {
                            //Dismiss Dialog, cancel sign in progress
                            if(loadingDialog.isShowing()) {
                                // Account creation failed, so nothing after it runs; the dialog is
                                // dismissed before the toast.
                                loadingDialog.dismiss();
                            }

                            // Only the exact "already in use" message maps to error_email_exist;
                            // any other failure message gets error_others.
                            if (task.getException() != null && task.getException().getMessage().equals(emailExistError)) {
                                //Show email error
                                BasicUtil.customToast(EmailSignInActivity.this, BasicUtil.getStringXML(EmailSignInActivity.this, R.string.error_email_exist));
                            } else {
                                //OTHERS ERROR
                                BasicUtil.customToast(EmailSignInActivity.this, BasicUtil.getStringXML(EmailSignInActivity.this, R.string.error_others));
                            }

                        }
                    }
                });
    }

    /**
     * Checks both fields instead of stopping at the first, so both errors can show at once. For
     * example, an empty email with a filled password sets the email error, clears the password
     * error and returns false. Only emptiness is checked here.
     */
    private boolean validateForm() {
        boolean valid = true;

        String email = emailField.getText().toString();
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_email_password_field_required));
            valid = false;
        } else {
            emailField.setError(null);
        }

        String password = passwordField.getText().toString();
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_email_password_field_required));
            valid = false;
        } else {
            passwordField.setError(null);
        }

        return valid;
    }

    /**
     * Every result from here carries isCancel set to false alongside the given code; both callers
     * in this file pass RESULT_OK.
     */
    private void finishWithResult(int resultCode) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("isCancel", false);
        setResult(resultCode, resultIntent);
        finish();
    }
}
