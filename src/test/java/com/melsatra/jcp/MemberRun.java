/*
 * Gives the member-screen tests shared setup and text-driven helpers. It creates users with
 * distinct e-mails and writes subscription and feature nodes straight into the database. It then
 * starts the app and reaches the features list through the slide menu. Screens are driven by
 * visible text rather than ids: find searches the showing dialog first and then the top activity,
 * press climbs to a clickable ancestor, and tap also lets the app run on.
 */
package com.melsatra.jcp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Base of the members' screens tests: accounts, subscriptions written as the payment backend would, taps by text. */
public abstract class MemberRun extends AppRun {

    private static int users;

    /** Signs a new e-mail user up, who stays signed in; returns the uid. */
    protected static String signUp() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("member" + ++users + "@mail.test", "secret1");
        // The uid is read right after the create call, so this relies on the new user already
        // being the current one.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** A test's own subscription: premium (the bundle) or premium_other, with a backend status. */
    protected static void plan(String node, String uid, String status) {
        Map<String, Object> sub = new HashMap<>();
        sub.put("status", status);
        // For node "premium" and uid "u1" the id is "sub_premiumu1", distinct per product and
        // user.
        sub.put("sub_id", "sub_" + node + uid);
        sub.put("current_period_end", 2000000000L);
        sub.put("cancel_at_period_end", false);
        // setValue replaces whatever sat at node/uid, so a later call with another status
        // overwrites the earlier entry.
        db(node + "/" + uid).setValue(sub);
    }

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference(path);
    }

    /** Starts the app, opens the menu tab and its Premiums row: the features Books, Posts and Ask. */
    protected static Activity features() {
        Map<String, Object> list = new HashMap<>();
        list.put("a", feature("Books", "ebook"));
        list.put("b", feature("Posts", "followChriis"));
        list.put("c", feature("Ask", "askChriis"));
        // The whole features node is replaced, so only these three rows exist, keyed a, b and c.
        db("features").setValue(list);
        startMain();
        click(R.id.action_slide_menu);
        return tap(str(R.string.traders_lab_btn_premiums));
    }

    private static Map<String, Object> feature(String title, String action) {
        Map<String, Object> f = new HashMap<>();
        f.put("title", title);
        f.put("clickAction", action);
        f.put("icon", "file:///none.svg");
        return f;
    }

    protected static String str(int id, Object... args) {
        // Read from the top activity, so the text follows the app's current locale.
        return AppStart.top().getString(id, args);
    }

    protected static String title() {
        return AppStart.top().getTitle().toString();
    }

    protected static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so find falls through to the screen.
        return d != null && d.isShowing() ? d : null;
    }

    /** Taps the view showing this text, as a person would (the showing dialog first). */
    protected static Activity tap(String text) {
        press(text);
        return AppStart.run(1000);
    }

    /** Taps the view showing this text without letting the app run on. */
    protected static void press(String text) {
        View v = find(text);
        // Text usually sits in a non-clickable TextView inside a clickable row or button; climbing
        // the parents makes the click land where a finger would.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The visible view showing this text, in the showing dialog or else on the top screen; or null. */
    protected static View find(String text) {
        View v = dialog() != null ? find(dialog().getWindow().getDecorView(), text) : null;
        // A match in the dialog wins; the screen is searched only when the dialog lacks the text.
        return v != null ? v : find(AppStart.top().getWindow().getDecorView(), text);
    }

    /** The list row that shows this text. */
    protected static View row(String text) {
        View v = find(text);
        // Stops at the direct child of the RecyclerView, whose getTop gives the row's place for
        // order checks.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View find(View v, String text) {
        // Hidden or gone views and everything under them are skipped, so only text a person could
        // see matches.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the whole text, so "Post" does not match "Posts"; the first match
        // in depth-first child order is returned.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
