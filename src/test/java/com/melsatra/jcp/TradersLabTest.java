/*
 * Checks that the traders-lab tab's two links open FinestWebViewActivity with the expected url
 * extra, and whether MainActivity.interstitialAd changes on the way. open stores the instance
 * before clicking, so the tests can compare it with the instance afterwards.
 */
package com.melsatra.jcp;

import static org.junit.Assert.*;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melsatra.jcp.Activities.MainActivity;
import com.trandll.finestwebview.FinestWebViewActivity;

import org.junit.Test;

public class TradersLabTest extends AppRun {

    private static InterstitialAd ad;

    /**
     * Returns the url extra of the opened web activity, then backs out to the tab.
     */
    private static String open(int id) {
        ad = MainActivity.interstitialAd;
        click(id);
        assertTrue(AppStart.top() instanceof FinestWebViewActivity);
        String url = AppStart.top().getIntent().getStringExtra("url");
        AppStart.top().onBackPressed();
        AppStart.run(1000);
        return url;
    }

    private static void openTab() {
        startMain();
        ((BottomNavigationView) view(R.id.bottom_navigation)).findViewById(R.id.action_traders_lab).performClick();
        AppStart.run(1000);
        assertEquals(AppStart.top().getString(R.string.title_traders_lab), AppStart.top().getTitle().toString());
    }

    @Test
    public void portalAfterAnInterstitialAndAskThePro() {
        openTab();
        assertEquals("https://portal.example/", open(R.id.tlLayout));
        // The portal link leaves a different interstitial instance behind, while the second link
        // leaves it unchanged.
        assertNotSame(ad, MainActivity.interstitialAd);
        assertEquals("https://help-blog.example", open(R.id.askChriisLayout));
        assertSame(ad, MainActivity.interstitialAd);
    }

    @Test
    public void subscribersReachThePortalWithoutAnAd() {
        SimulatorTest.subscribe();
        openTab();
        assertEquals("https://portal.example/", open(R.id.tlLayout));
        // For a subscriber, the portal link leaves the interstitial instance unchanged.
        assertSame(ad, MainActivity.interstitialAd);
    }
}
