package com.melsatra.jcp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Helpers.BasicUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billing.BillingBackend;

/**
 * Base of the app's tests: each starts from a fresh install with the stand-ins emptied, and runs
 * the app through AppStart, the host.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    @Before
    public void freshInstall() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().getReference().removeValue();
        BillingBackend.acceptPayments(false);
        MainActivity.interstitialAd = null;
    }

    @After
    public void closeApp() {
        AppStart.close();
    }

    protected static SharedPreferences prefs() {
        return BasicUtil.getSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Launches the app with the language chosen and the login skipped, and runs it to the main screen. */
    protected static Activity startMain() {
        prefs().edit().putBoolean("chooselanguage", false).putBoolean("login_skip", false).commit();
        AppStart.launch();
        return AppStart.run(3000);
    }

    /** Taps a view of the top screen and lets the app run for a second. */
    protected static Activity click(int id) {
        AppStart.top().findViewById(id).performClick();
        return AppStart.run(1000);
    }

    protected static <T extends View> T view(int id) {
        return AppStart.top().findViewById(id);
    }
}
