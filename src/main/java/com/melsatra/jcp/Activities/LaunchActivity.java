package com.melsatra.jcp.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kobakei.ratethisapp.RateThisApp;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.LocaleHelper;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Helpers.SubscriptionUtil;
import com.melsatra.jcp.Interfaces.getPremiumStatusListener;
import com.melsatra.jcp.Models.PremiumStatus;
import com.melsatra.jcp.R;

/**
 * Splash screen. One second after onCreate it routes to language choice, LoginActivity, the
 * interstitial ad, or MainActivity, based on stored preferences, connectivity and premium status.
 */
public class LaunchActivity extends AppCompatActivity {
    private final String TAG = LaunchActivity.class.getSimpleName();
    private InterstitialAd interstitialAd;
    /**
     * Set by checkNavigation when the ad should be shown but has not loaded yet. onAdLoaded then
     * shows it as soon as it arrives.
     */
    private boolean showAds = false;
    /** Set by onAdFailedToLoad, so a later checkNavigation goes home instead of waiting for the ad. */
    private boolean adFailed = false;
    private final Handler handler = new Handler();

    // Subscription
    private DatabaseReference premiumRef;
    private ValueEventListener eventListener;
    private StatusUtil.SUB_STATUS sub_status;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        /*
          Remove the title bar and the status bar, block screenshots
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come after requestWindowFeature, because requesting a window feature once content
        // has been added throws.
        setContentView(R.layout.activity_launch);


        /*
          Subscribe To jcppost
          jcppost is the topic in which the posts are broadcasted
         */
        FirebaseMessaging.getInstance().subscribeToTopic("jcppost");


        /*
          Rate This App Package
         */
        RateThisApp.Config rConfig = new RateThisApp.Config(3, 5);
        rConfig.setTitle(R.string.rate_title);
        rConfig.setMessage(R.string.rate_detail);
        rConfig.setYesButtonText(R.string.rate_go);
        rConfig.setNoButtonText(R.string.rate_skip);
        rConfig.setCancelButtonText(R.string.rate_later);
        RateThisApp.init(rConfig);

        // Must run before the delayed initialStartup, because checkNavigation uses interstitialAd
        // directly.
        loadAds();


        if (FirebaseUtil.getCurrentUser() != null)
            FirebaseMessaging.getInstance().subscribeToTopic(FirebaseUtil.getCurrentUserID());

        // Routing runs 1000 ms after onCreate, and by then loadAds has already started loading the
        // interstitial.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initialStartup();
            }
        }, 1000);

    }


    private void initialStartup() {
        // A missing value counts as true, so a first launch always goes to language choice.
        boolean chooseLang = BasicUtil.getSharedPreferences(this).getBoolean("chooselanguage", true);
        if (chooseLang) {
            BasicUtil.navigateVertical(this, LanguageChooseActivity.class);
        } else {
            // Offline launches skip the premium check and go straight to MainActivity.
            if (BasicUtil.getOnlineStatus(this)) {
                premiumRef = FirebaseUtil.getPremiumRef();

                // ACTIVE, ACTIVE_END and ERROR go home directly. Every other status goes through
                // checkNavigation, which leads to login or the ad.
                eventListener = SubscriptionUtil.setEventListener(this, false, new getPremiumStatusListener() {
                    @Override
                    public void getPremiumCallback(StatusUtil.SUB_STATUS status, PremiumStatus premiumStatus) {
                        sub_status = status;
                        if (sub_status == StatusUtil.SUB_STATUS.ACTIVE) {
                            navigateHome();
                        } else if (sub_status == StatusUtil.SUB_STATUS.ACTIVE_END) {
                            navigateHome();
                        } else if (sub_status == StatusUtil.SUB_STATUS.ERROR) {
                            navigateHome();
                        } else {
                            checkNavigation();
                        }
                    }
                });

                // This listener stays attached until onPause removes it, so every later change
                // under premiumRef runs the callback again.
                if (premiumRef != null && eventListener != null)
                    premiumRef.addValueEventListener(eventListener);
            } else {
                navigateHome();
            }
        }
    }

    /*
  We check the shared Prefs to check if the user has signed in or skipped the login
    if not then we navigate to Login Activity
    if yes then we show the InterstitialAd, which then navigates to Home Activity
   */
    private void checkNavigation() {
        // A missing value counts as skipped, so the user is sent to LoginActivity. LoginActivity
        // stores false after sign-in or skip.
        boolean loginSkip = BasicUtil.getSharedPreferences(this).getBoolean("login_skip", true);
        if (loginSkip) {
            navigateLogin();
        } else {
            // If the ad is not ready, showing is deferred to onAdLoaded. onAdFailedToLoad goes
            // home instead.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else if (adFailed) {
                navigateHome();
            } else {
                showAds = true;
            }
        }
    }

    private void navigateLogin() {
        BasicUtil.navigateVertical(this, LoginActivity.class);
    }

    /**
     * Public so LaunchActivityFromNotification can override it. finish() keeps the splash screen
     * out of the back stack.
     */
    public void navigateHome() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        finish();
    }


    /*
            Load The InterstitialAd
             */
    private void loadAds() {

        interstitialAd = BasicUtil.loadInterstitialAd(this);
        // Closing the ad ends in navigateHome, and so does a failed load once checkNavigation waits
        // for the ad.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showAds)
                    interstitialAd.show();
            }

            @Override
            public void onAdClosed() {
                // navigate to the Home Screen when the ad is closed
                navigateHome();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // navigate to the Home Screen when the ad has failed to load while the routing
                // waits for it
                adFailed = true;
                if (showAds)
                    navigateHome();
            }
        });


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this activity resolve through the context returned by
        // LocaleHelper.onAttach.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // These stay null unless initialStartup reached the online branch, hence the check.
        if (premiumRef != null && eventListener != null)
            premiumRef.removeEventListener(eventListener);
    }

    @Override
    protected void onDestroy() {
        // A splash closed within the first second does not route.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
