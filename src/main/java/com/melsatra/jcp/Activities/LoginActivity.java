/*
 * Runs the sign-in screen, where a user picks Google sign-in, email sign-in or skipping sign-in,
 * and every successful path ends by starting MainActivity and finishing. Google sign-in shows the
 * loading dialog and starts the Google intent with GOOGLE_SIGN_IN. onActivityResult then turns the
 * account into a Firebase credential, subscribes the messaging topic named by the user's uid,
 * writes a UserProfile to the user path and shows a success dialog whose button goes home. Any
 * other request code is read as a FirebaseUI IdpResponse by handleSignInResponse. Success and skip
 * both store login_skip as false, which LaunchActivity reads so that later launches no longer send
 * the user here.
 */
package com.melsatra.jcp.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.LocaleHelper;
import com.melsatra.jcp.Interfaces.dialogButtonListener;
import com.melsatra.jcp.Models.UserProfile;
import com.melsatra.jcp.R;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = LoginActivity.class.getSimpleName();

    /**
     * onActivityResult compares only against this code, so every other code, including
     * EMAIL_SIGN_IN (20), takes the email branch.
     */
    public int GOOGLE_SIGN_IN = 10;
    public int EMAIL_SIGN_IN = 20;

    // Views
    public AppCompatTextView googleButton, emailButton;
    /**
     * This is the skip button's layout, and setSkipButtonVisibility always makes it visible.
     */
    public RelativeLayout dialogSkip;

    // Loading Dialog
    private Dialog loading;

    private RelativeLayout rootView;

    private TextView tncPPTV;

    private final String clientApiKey = "YOUR_CLIENT_ID.apps.googleusercontent.com";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
          remove Title Bar
          remove Status Bar
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_SECURE keeps this screen out of screenshots, and requestWindowFeature must come
        // before setContentView, or Android throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        rootView = findViewById(R.id.login_root_view);

        googleButton = findViewById(R.id.google_sign_in);
        emailButton = findViewById(R.id.email_sign_in);
        dialogSkip = findViewById(R.id.skip_button_layout);
        tncPPTV = rootView.findViewById(R.id.tnc_pp);

        // The one loading dialog is reused for the whole screen: only googleSignIn shows it, and
        // each end path dismisses it only if it is showing.
        loading = DialogUtil.loadingDialog(this);

        // LinkMovementMethod makes the links in the HTML from tnc_pp tappable, and fromHtml turns
        // that markup into link spans.
        tncPPTV.setMovementMethod(LinkMovementMethod.getInstance());
        tncPPTV.setText(BasicUtil.fromHtml(getResources().getString(R.string.tnc_pp)));


        googleButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        dialogSkip.setOnClickListener(this);

        setSkipButtonVisibility();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onClick(View v) {
        // Each of the three clickable views routes to its own flow, and any other id is only
        // logged.
        int vId = v.getId();
        switch (vId) {
            case R.id.google_sign_in:
                googleSignIn();
                break;
            case R.id.email_sign_in:
                emailSignIn();
                break;
            case R.id.skip_button_layout:
                skipLogin();
                break;
            default:
                Log.e(TAG, "Invalid view id");
        }
    }

    /*
    This method is used to set the visiblity of the skip button
     */
    public void setSkipButtonVisibility() {
        dialogSkip.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A Google result needs RESULT_OK, and only RESULT_CANCELED gets its own cancel message.
        if (requestCode == GOOGLE_SIGN_IN) {
            if (resultCode == RESULT_OK) {

                // Since the user has signed in set the login_skip to false
                BasicUtil.getSharedPreferences(this).edit().putBoolean("login_skip", false).commit();

                // The account is parsed from the result intent, and getResult throws ApiException
                // when Google sign-in failed, which the catch turns into the generic error toast.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                try {
                    // Google Sign In was successful, authenticate with Firebase
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (null != account)
                        firebaseAuthWithGoogle(account, requestCode);
                    else {
                        if (loading.isShowing())
                            loading.dismiss();
                        BasicUtil.customToast(this, BasicUtil.getStringXML(this, R.string.error_others));
                    }
                } catch (ApiException e) {
                    // Google Sign In failed, update UI appropriately
                    if (loading.isShowing())
                        loading.dismiss();
                    BasicUtil.customToast(this, BasicUtil.getStringXML(this, R.string.error_others));
                }
            } else if (resultCode == RESULT_CANCELED) {
                // the request for google sign in was cancelled
                if (loading.isShowing())
                    loading.dismiss();
                BasicUtil.customToast(this, BasicUtil.getStringXML(this, R.string.login_sign_in_cancelled));
            }
        } else {
            // EMAIL SIGN IN
            IdpResponse response = IdpResponse.fromResultIntent(data);

            handleSignInResponse(requestCode, resultCode, response);

        }
    }

    //Firebase Google Sign In
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct, final int requestCode) {

        // The ID token exists because googleSignIn asked for it with requestIdToken, and no access
        // token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // Because the listener is bound to this activity, it is dropped if the activity stops
        // before the task completes.
        FirebaseUtil.getAuth().signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {

                            // Add the subscription with the user uid
                            FirebaseMessaging.getInstance().subscribeToTopic(FirebaseUtil.getCurrentUserID()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // Add the user to the database
                                    final DatabaseReference dbUserPathRef = FirebaseUtil.getUserPathRef();

                                    FirebaseUser mUser = FirebaseUtil.getCurrentUser();
                                    // reload() is asynchronous and is not awaited, so the profile
                                    // below is built from the user data already cached.
                                    mUser.reload();

                                    // The creation and last sign-in times come from Firebase user
                                    // metadata as epoch milliseconds.
                                    UserProfile userProfileObj = new UserProfile(
                                            mUser.getMetadata().getCreationTimestamp(),
                                            mUser.isEmailVerified(),
                                            mUser.getMetadata().getLastSignInTimestamp(),
                                            BasicUtil.photoUrl(mUser),
                                            mUser.getEmail(),
                                            mUser.getDisplayName()
                                    );

                                    // Without a user path reference only the error toast is shown,
                                    // and the user stays on this screen.
                                    if (dbUserPathRef != null) {

                                        // setValue replaces the whole node at the user path on
                                        // every Google sign-in, not just the changed fields.
                                        dbUserPathRef.setValue(userProfileObj).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                if (loading.isShowing())
                                                    loading.dismiss();

                                                // Dialog to show to the used that sign in was successful
                                                DialogUtil.signInSuccessDialogLoginActivity(LoginActivity.this, new dialogButtonListener() {
                                                    @Override
                                                    public void dialogButtonCallback() {
                                                        navigateHome();
                                                    }
                                                });


                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {

                                                if (loading.isShowing())
                                                    loading.dismiss();

                                                BasicUtil.customToast(LoginActivity.this, BasicUtil.getStringXML(LoginActivity.this, R.string.error_others));
                                            }
                                        });
                                    } else {
                                        BasicUtil.customToast(LoginActivity.this, BasicUtil.getStringXML(LoginActivity.this, R.string.error_others));
                                    }

                                }
                            });

                        } else {

                            if (loading.isShowing())
                                loading.dismiss();

                            // The Firebase exception message is shown as it is, for example a
                            // credential or network error from signInWithCredential.
                            BasicUtil.customToast(LoginActivity.this, task.getException().getMessage());

                        }
                    }
                });
    }

    //Firebase Email Sign In
    private void handleSignInResponse(int requestCode, int resultCode, @Nullable IdpResponse response) {

        // RESULT_OK from the email sign-in activity counts as signed in, and the current uid is
        // used for the topic.
        if (resultCode == RESULT_OK) {

            // Since the user has signed in set the login_skip to false
            BasicUtil.getSharedPreferences(this).edit().putBoolean("login_skip", false).commit();

            // add the subscription to the user using the uid
            FirebaseMessaging.getInstance().subscribeToTopic(FirebaseUtil.getCurrentUserID()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    // Dialog to show to the used that sign in was successful
                    DialogUtil.signInSuccessDialogLoginActivity(LoginActivity.this, new dialogButtonListener() {
                        @Override
                        public void dialogButtonCallback() {
                            navigateHome();
                        }
                    });

                    // emailSignIn never shows the loading dialog, so on this path the guarded
                    // dismiss does nothing unless the dialog was left open earlier.
                    if (loading.isShowing())
                        loading.dismiss();
                }
            });

        } else {

            if (loading.isShowing())
                loading.dismiss();


            // A null response stands for the user cancelling, and only the cancel toast is shown.
            if (response == null) {
                // User pressed back button
                BasicUtil.customToast(this, BasicUtil.getStringXML(this, R.string.login_sign_in_cancelled));
                return;
            }
            // The error's own message always appears first. NO_NETWORK then adds the no-internet
            // toast and returns, so that error shows two toasts. Any other error adds the
            // subscription_error toast and logs the exception.
            BasicUtil.customToast(this, response.getError().getLocalizedMessage());
            if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                BasicUtil.customToast(this, BasicUtil.getStringXML(this, R.string.login_no_internet_connection));
                return;
            }

            BasicUtil.customToast(this, BasicUtil.getStringXML(this, R.string.subscription_error));

            Log.e(TAG, "Sign-in error: ", response.getError());
        }

    }

    // Skip sign In and Navigate to Home
    private void skipLogin() {
        // Skipping stores the same login_skip false as a real sign-in, so the next launch goes
        // home instead of back here.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Override pending animation is called after starting new activity
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        BasicUtil.getSharedPreferences(this).edit().putBoolean("login_skip", false).commit();
        finish();
    }

    // Navigation to Home
    private void navigateHome() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Override pending animation is called after starting new activity
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        finish();
    }

    //Google Sign In Fuction
    private void googleSignIn() {
        // Without a connection only a toast is shown and the loading dialog is never opened.
        if (BasicUtil.getOnlineStatus(this)) {
            loading.show();

            // The ID token request uses the default_web_client_id resource, and it is what
            // firebaseAuthWithGoogle needs to build the Firebase credential.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .build();

            // A new client is built on each tap from the same options.
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
        } else {
            BasicUtil.customToast(this, BasicUtil.getStringXML(this, R.string.login_no_internet_connection));
        }

    }

    //Email Sign In Function
    private void emailSignIn() {

        // EmailSignInActivity's result comes back to onActivityResult, which sends it to
        // handleSignInResponse because its code is not GOOGLE_SIGN_IN.
        Intent intent = new Intent(this, EmailSignInActivity.class);
        startActivityForResult(intent, EMAIL_SIGN_IN);
    }

    /**
     * The caller gets resultCode with an empty intent before this activity closes.
     */
    private void finishWithResult(int resultCode) {
        Intent resultIntent = new Intent();
        setResult(resultCode, resultIntent);
        finish();
    }

    /*
    Prevent Back navigation for the Login Activity
     */
    @Override
    public void onBackPressed() {

    }
}
