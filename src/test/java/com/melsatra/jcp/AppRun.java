/*
 * Abstract base for Robolectric tests that drive the app through AppStart. Before each test,
 * freshInstall signs out, clears the whole database tree, sets payment acceptance off and drops
 * the cached interstitial ad; after each test, closeApp tears down every open activity. The
 * helpers act on whatever activity is on top of AppStart's stack, then run the looper for a fixed
 * time so that work posted by a tap can finish before the test checks views, toasts or database
 * values.
 */
package com.melsatra.jcp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Helpers.BasicUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // removeValue on the root reference clears every path, so data written by one test cannot
        // carry over into the next.
        FirebaseDatabase.getInstance().getReference().removeValue();
        BillingBackend.acceptPayments(false);
        // The ad is held in a static field, so it outlives each activity and has to be reset here.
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
        // commit, unlike apply, writes synchronously, so the activity launched next already sees
        // these values.
        prefs().edit().putBoolean("chooselanguage", false).putBoolean("login_skip", false).commit();
        AppStart.launch();
        // Returns whatever is on top after 3000 ms of looper time; nothing checks that this is
        // MainActivity.
        return AppStart.run(3000);
    }

    /** Taps a view of the top screen and lets the app run for a second. */
    protected static Activity click(int id) {
        // A view id missing from the top screen makes this throw NullPointerException.
        AppStart.top().findViewById(id).performClick();
        return AppStart.run(1000);
    }

    protected static <T extends View> T view(int id) {
        return AppStart.top().findViewById(id);
    }

    /** Taps a view (or, with 0, the whole row) of a list's row on the top screen and runs a second. */
    protected static Activity clickRow(int listId, int position, int viewId) {
        RecyclerView list = view(listId);
        // Scrolling first and then running 100 ms lets the list bind the row;
        // findViewHolderForAdapterPosition returns null for an unbound row, and that would throw
        // on the next line.
        list.scrollToPosition(position);
        AppStart.run(100);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        return AppStart.run(1000);
    }

    /** Taps a view of the dialog shown last and lets the app run for a second. */
    protected static Activity clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return AppStart.run(1000);
    }

    /** Reads a value of the database stand-in as the app would, through a listener. */
    protected static Object read(String path) {
        // A one-element array lets the anonymous listener pass its value out. If the listener has
        // not fired within the 100 ms run, or the read is cancelled, null is returned.
        final Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        AppStart.run(100);
        return value[0];
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Resolves the id against the top activity's resources, so it reflects that activity's current
     * locale.
     */
    protected static String string(int id) {
        return AppStart.top().getString(id);
    }
}
