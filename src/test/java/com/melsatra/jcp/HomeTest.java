/*
 * Drives MainActivity's home screen against the database. news() writes numbered items under
 * "news" with an ad type and a timestamp growing with the number. opened() clicks a view, reports
 * the url extra if a FinestWebViewActivity came up, and goes back. The test covers the empty
 * state, a five-card carousel that advances on its own, and the interstitial replaced after a
 * tradersLab card's page. It also covers the view-all list with its coloured sticky header and the
 * social buttons with and without a network. Native graphics mode makes drawing real, which
 * sticky() needs in order to read pixels.
 */
package com.melsatra.jcp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.FirebaseDatabase;
import com.melsatra.jcp.Activities.MainActivity;
import com.trandll.finestwebview.FinestWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppRun {

    private static void news(int i, String type) {
        Map<String, Object> m = new HashMap<>();
        m.put("title", "n" + i);
        m.put("url", "https://n" + i + ".example/");
        m.put("adsType", type);
        m.put("photoUrl", "");
        m.put("timestamp", 1000L * i);
        FirebaseDatabase.getInstance().getReference("news").child("k" + i).setValue(m);
    }

    private static String opened(android.view.View v) {
        v.performClick();
        AppStart.run(1000);
        // Yields null when the click led to any other screen; back is pressed either way so the
        // next call starts from home.
        String url = AppStart.top() instanceof FinestWebViewActivity ? AppStart.top().getIntent().getStringExtra("url") : null;
        AppStart.top().onBackPressed();
        AppStart.run(1000);
        return url;
    }

    /** The colour of the sticky section header drawn over the top of the list. */
    private static int sticky(RecyclerView list) {
        Bitmap bitmap = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(bitmap));
        // Pixel (1,1) falls inside the header drawn over the list's top, so its colour tells which
        // section is currently on top.
        return bitmap.getPixel(1, 1);
    }

    @Test
    public void newsCarouselCardsViewAllAndSocialButtons() {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseDatabase.getInstance().getReference("social/facebook").setValue("https://fb.example/x");
        startMain();
        // 0 is View.VISIBLE: with no news written yet, the empty view shows.
        assertEquals(0, view(R.id.home_no_news).getVisibility());
        AppStart.run(30000);
        for (int i = 1; i <= 7; i++) {
            // Item 7 gets tradersLab, even numbers instagram, and the rest facebook; with
            // timestamps of 1000·i, item 7 is the newest and comes first.
            news(i, i == 7 ? "tradersLab" : i % 2 == 0 ? "instagram" : "facebook");
        }
        AppStart.run(500);
        RecyclerView rv = view(R.id.learning_menu_recycler_view);
        // 8 is View.GONE; seven items are written but the carousel holds only five.
        assertEquals(8, view(R.id.home_no_news).getVisibility());
        assertEquals(5, rv.getAdapter().getItemCount());
        List<Integer> shown = new ArrayList<>();
        // Samples the first visible card every 5 s, six times, and requires the last card (4) to
        // be reached and position 0 to show again after it.
        for (int i = 0; i < 6; i++) {
            AppStart.run(5000);
            shown.add(((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
        }
        assertTrue(shown.toString(), shown.contains(4) && shown.lastIndexOf(0) > shown.indexOf(4));

        // the newest card is the Traders Lab one: the interstitial comes first, then the page
        InterstitialAd ad = MainActivity.interstitialAd;
        RecyclerView.ViewHolder card = rv.findViewHolderForAdapterPosition(0);
        assertEquals("n7", ((TextView) card.itemView.findViewById(R.id.ads_title)).getText().toString());
        assertEquals("https://n7.example/", opened(card.itemView.findViewById(R.id.ads_view_more)));
        // The interstitial object is replaced after the tradersLab card but stays the same after
        // card n6, which carries a different ad type.
        assertNotSame(ad, MainActivity.interstitialAd);
        ad = MainActivity.interstitialAd;
        rv.scrollToPosition(1);
        AppStart.run(100);
        assertEquals("https://n6.example/", opened(rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ads_view_more)));
        assertSame(ad, MainActivity.interstitialAd);

        click(R.id.main_menu_view_all);
        RecyclerView all = view(R.id.view_all_rv);
        assertEquals(10, all.getAdapter().getItemCount());
        assertEquals(app.getColor(R.color.darkBlue), sticky(all));
        ((LinearLayoutManager) all.getLayoutManager()).scrollToPositionWithOffset(5, 0);
        // Scrolling row 5 to the top brings another section under the header, whose colour changes
        // from darkBlue to darkRed.
        AppStart.run(500);
        assertEquals(app.getColor(R.color.darkRed), sticky(all));
        AppStart.top().onBackPressed();
        AppStart.run(1000);
        assertNull(view(R.id.view_all_rv));
        assertEquals("Home", AppStart.top().getTitle().toString());

        assertEquals("https://fb.example/x", opened(view(R.id.social_button_fb)));
        // The Instagram address is not written to the database, unlike the Facebook one set at the
        // start.
        assertEquals("https://instagram.example/jcp.profile/", opened(view(R.id.social_button_insta)));
        view(R.id.social_button_whatsapp).performClick();
        // WhatsApp leaves through a plain ACTION_VIEW intent to wa.me rather than through the web
        // view activity.
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().startsWith("https://wa.me/"));

        // With no active network, each social button keeps MainActivity on top and shows the
        // no-internet toast; the toast log is reset each round so the check reads that button's
        // toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.social_button_fb, R.id.social_button_insta, R.id.social_button_whatsapp}) {
            ShadowToast.reset();
            assertTrue(click(id) instanceof MainActivity);
            assertEquals(app.getString(R.string.login_no_internet_connection), ShadowToast.getTextOfLatestToast());
        }
    }
}
