/*
 * Checks how MainActivity follows a signed-in user's records in the Firebase database.
 * Subscription records under premium and premium_other become the two statuses MainActivity
 * exposes statically. A foreign value under connected/<uid> covers the features with black_view
 * until the user takes the session back, and with no network offline_black_view covers them
 * instead. Each test writes values straight into the database, then advances AppStart so the app's
 * listeners react before the asserts.
 */
package com.melsatra.jcp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Helpers.StatusUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class SessionTest extends AppRun {

    /**
     * Builds a record with a status, the cancel flag and a period end of now plus 86400 epoch
     * seconds, one day ahead, so the period has not lapsed.
     */
    private static Map<String, Object> subscription(String status, boolean cancelAtPeriodEnd) {
        Map<String, Object> premium = new HashMap<>();
        premium.put("status", status);
        premium.put("cancel_at_period_end", cancelAtPeriodEnd);
        premium.put("current_period_end", System.currentTimeMillis() / 1000 + 86400);
        return premium;
    }

    @Test
    public void mainPublishesBothSubscriptionStatusesAsTheyChange() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("gil@example.com", "secret1");
        startMain();
        // A signed-in user with no premium record starts at NONE.
        assertEquals(StatusUtil.SUB_STATUS.NONE, MainActivity.getSubscriptionStatus());
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // active with cancel_at_period_end true maps to ACTIVE_END. past_due on the other node
        // maps to PAST_DUE and is published through getSubscriptionStatusOther, separately from
        // the main status.
        root.child("premium").child(uid).setValue(subscription("active", true));
        root.child("premium_other").child(uid).setValue(subscription("past_due", false));
        AppStart.run(500);
        assertEquals(StatusUtil.SUB_STATUS.ACTIVE_END, MainActivity.getSubscriptionStatus());
        assertEquals(StatusUtil.SUB_STATUS.PAST_DUE, MainActivity.getSubscriptionStatusOther());
        // Clearing the cancel flag on the same record turns ACTIVE_END into plain ACTIVE.
        root.child("premium").child(uid).setValue(subscription("active", false));
        AppStart.run(500);
        assertEquals(StatusUtil.SUB_STATUS.ACTIVE, MainActivity.getSubscriptionStatus());

        // After sign-out and a fresh launch the status becomes LOGIN_REQUIRE, not NONE as for a
        // signed-in user without a record.
        FirebaseAuth.getInstance().signOut();
        AppStart.launch();
        AppStart.run(3000);
        assertEquals(StatusUtil.SUB_STATUS.LOGIN_REQUIRE, MainActivity.getSubscriptionStatus());
    }

    @Test
    public void anotherDeviceTakingTheSessionCoversTheFeaturesUntilTakenOverAndOfflineCoversThem() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("fay@example.com", "secret1");
        startMain();
        click(R.id.action_slide_menu);
        // Opens the feature in the first row of the slide menu; while this device holds the
        // session, black_view stays gone.
        clickRow(R.id.main_menu_rv, 0, R.id.candle_button);
        assertEquals(View.GONE, view(R.id.black_view).getVisibility());

        DatabaseReference connected = FirebaseDatabase.getInstance().getReference("connected")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Any value other than this device's under connected/<uid> is taken as another device
        // holding the session.
        connected.setValue("another-device");
        AppStart.run(500);
        assertEquals(View.VISIBLE, view(R.id.black_view).getVisibility());
        assertEquals(string(R.string.other_online_title), ((TextView) view(R.id.errorTV)).getText().toString());
        // errorButton takes the session back and removes the cover.
        click(R.id.errorButton);
        assertEquals(View.GONE, view(R.id.black_view).getVisibility());

        // With no active network, the next session change shows offline_black_view.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        connected.setValue("a-third-device");
        AppStart.run(500);
        assertEquals(View.VISIBLE, view(R.id.offline_black_view).getVisibility());
    }
}
