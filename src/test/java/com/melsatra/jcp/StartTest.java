/*
 * Checks where each launch lands. A fresh install goes to the language screen, then login, then
 * the five-tab main screen. The splash routes by network, subscription and the stored language
 * choice. launchesInto starts the app again and tests the activity that AppStart.run(1500)
 * returns.
 */
package com.melsatra.jcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.melsatra.jcp.Activities.LanguageChooseActivity;
import com.melsatra.jcp.Activities.LaunchActivity;
import com.melsatra.jcp.Activities.LoginActivity;
import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Helpers.LocaleHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class StartTest extends AppRun {

    private static boolean launchesInto(Class<?> screen) {
        AppStart.launch();
        return screen.isInstance(AppStart.run(1500));
    }

    @Test
    public void aFreshInstallAsksForTheLanguageThenLogsInThenSkipsToTheFiveTabs() {
        assertTrue(launchesInto(LanguageChooseActivity.class));
        // Choosing English stores chooselanguage as false and, with nobody signed in, leads to
        // login. Skipping login opens main with five tabs and leaves login_skip false.
        assertTrue(click(R.id.englishCV) instanceof LoginActivity);
        assertFalse(prefs().getBoolean("chooselanguage", true));
        assertTrue(click(R.id.skip_button_layout) instanceof MainActivity);
        assertEquals(5, ((BottomNavigationView) view(R.id.bottom_navigation)).getMenu().size());
        assertFalse(prefs().getBoolean("login_skip", true));
    }

    @Test
    public void choosingChineseShowsTheAppInChineseAndASignedInUserGoesHome() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("han@example.com", "secret1");
        launchesInto(LanguageChooseActivity.class);
        // With a user signed in, choosing Chinese skips login and goes to main, where the stored
        // language and the first tab's title are Chinese.
        assertTrue(click(R.id.chineseCV) instanceof MainActivity);
        assertEquals("zh", LocaleHelper.getLanguage(AppStart.top()));
        assertEquals("首页", AppStart.top().getTitle().toString());
    }

    @Test
    public void theSplashRoutesByConnectionSubscriptionAndLoginChoice() {
        prefs().edit().putBoolean("chooselanguage", false).commit();
        // With the language already chosen and nobody signed in, the splash goes to login.
        assertTrue(launchesInto(LoginActivity.class));

        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ida@example.com", "secret1");
        Map<String, Object> premium = new HashMap<>();
        premium.put("status", "active");
        FirebaseDatabase.getInstance().getReference("premium")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(premium);
        // A signed-in user with an active subscription goes straight to main.
        assertTrue(launchesInto(MainActivity.class));

        FirebaseAuth.getInstance().signOut();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Signed out and with no active network, the splash still ends at main.
        assertTrue(launchesInto(MainActivity.class));

        // the ad fails to load offline, and a fresh install still waits for the language choice
        prefs().edit().putBoolean("chooselanguage", true).commit();
        AppStart.launch();
        // At 500 the splash is still on top; 1000 later it has moved on to the language screen.
        assertTrue(AppStart.run(500) instanceof LaunchActivity);
        assertTrue(AppStart.run(1000) instanceof LanguageChooseActivity);
    }
}
