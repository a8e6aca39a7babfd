/*
 * Shows a sign-in screen with Google and email buttons and a terms text whose links can be tapped,
 * and starts the chosen flow from the host activity. onCreateView calls setTag before wiring
 * views, so a subclass that overrides setTag gives its results its own request codes. Results go
 * to the host activity's onActivityResult, not to this fragment, because startActivityForResult is
 * called on mActivity.
 */
package com.melsatra.jcp.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.melsatra.jcp.Activities.EmailSignInActivity;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private final String TAG = "LoginActivity";
    private final String FROM_MAIN = "FROM_MAIN";

    private Context mContext;
    private Activity mActivity;

    /**
     * Public and non-final so that setTag overrides can change them. The values here match the
     * base setTag, so the base class behaves the same whether or not setTag runs.
     */
    public int RC_SIGN_IN = 1;
    public int GOOGLE_SIGN_IN = 10;
    public int EMAIL_SIGN_IN = 20;

    private AppCompatTextView googleButton;
    private AppCompatTextView emailButton;
    private TextView tncPPTV;

    private final String clientApiKey = "YOUR_CLIENT_ID.apps.googleusercontent.com";

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        setTag();
        setupViews(view);
        return view;
    }

    public void setTag() {
        RC_SIGN_IN = 1;
        GOOGLE_SIGN_IN = 10;
        EMAIL_SIGN_IN = 20;
    }

    private void setupViews(View view) {
        googleButton = view.findViewById(R.id.google_sign_in);
        emailButton = view.findViewById(R.id.email_sign_in);
        tncPPTV = view.findViewById(R.id.tnc_pp);

        googleButton.setOnClickListener(this);
        emailButton.setOnClickListener(this);

        // LinkMovementMethod is what makes the links in the HTML text from fromHtml respond to
        // taps.
        tncPPTV.setMovementMethod(LinkMovementMethod.getInstance());
        tncPPTV.setText(BasicUtil.fromHtml(getResources().getString(R.string.tnc_pp)));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.google_sign_in:
                googleSignIn();
                break;
            case R.id.email_sign_in:
                emailSignIn();
                break;
            default:
                Log.e(TAG, "Invalid view id");
        }
    }

    /**
     * Launches the AuthUI sign-in flow with only the provider passed in and Smart Lock turned off,
     * under RC_SIGN_IN. When offline it only shows a toast, and ViewpagerPos(24) is posted only
     * when the flow actually starts.
     */
    public void signIn(AuthUI.IdpConfig authUI) {
        if (BasicUtil.getOnlineStatus(mContext)) {
            EventBus.getDefault().post(new ViewpagerPos(24));

            // Choose authentication providers
            List<AuthUI.IdpConfig> providers = Arrays.asList(authUI);

            // Create and launch sign-in intent
            mActivity.startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setIsSmartLockEnabled(false)
                            .setLogo(R.drawable.ic_trandll_jcp_logo)
                            .setAvailableProviders(providers)
                            .setTheme(R.style.AppTheme)
                            .build(),
                    RC_SIGN_IN);
        } else {
            BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.login_no_internet_connection));
        }
    }


    private void googleSignIn() {
        if (BasicUtil.getOnlineStatus(mContext)) {
            EventBus.getDefault().post(new ViewpagerPos(24));
            // requestIdToken with the default_web_client_id string makes the returned account
            // carry an ID token issued for that client, along with the email.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .build();
            Intent signInIntent = GoogleSignIn.getClient(mActivity, gso).getSignInIntent();
            // The result reaches the activity under GOOGLE_SIGN_IN, so a subclass's value from
            // setTag decides which code it sees.
            mActivity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
        } else {
            BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.login_no_internet_connection));
        }
    }

    private void emailSignIn() {
        // Unlike the Google path, this one has no connectivity check and posts no event before
        // starting EmailSignInActivity.
        Intent intent = new Intent(mActivity, EmailSignInActivity.class);
        mActivity.startActivityForResult(intent, EMAIL_SIGN_IN);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }
}
