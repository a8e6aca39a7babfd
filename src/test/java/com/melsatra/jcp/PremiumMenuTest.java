/*
 * Drives the slide menu and the premium features end to end. openMenu writes four features, marks
 * the first run done and opens the menu; openFeatures goes on to the features list; user, account
 * and premium create users and subscriptions. The job tests walk whole journeys, and the later
 * tests pin the rules those journeys rest on: each product follows only its own status, plus the
 * coupon, restore and payment answers. child reads the fragment inside the menu's container, which
 * is how most steps check where a tap led.
 */
package com.melsatra.jcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.melsatra.jcp.Activities.EmailSignInActivity;
import com.melsatra.jcp.Fragments.BookListFragment;
import com.melsatra.jcp.Fragments.ChatFragment;
import com.melsatra.jcp.Fragments.FeaturesListFragment;
import com.melsatra.jcp.Fragments.FollowChriisFragment;
import com.melsatra.jcp.Fragments.LanguageSettingsFragment;
import com.melsatra.jcp.Fragments.LoginFragment;
import com.melsatra.jcp.Fragments.LoginFragmentWithAction;
import com.melsatra.jcp.Fragments.LoginFragmentWithActionRestore;
import com.melsatra.jcp.Fragments.ManageProductsFragment;
import com.melsatra.jcp.Fragments.MenuFragment;
import com.melsatra.jcp.Fragments.NotificationsFragment;
import com.melsatra.jcp.Fragments.StripePaymentFragment;
import com.melsatra.jcp.Fragments.UpdatePaymentFragment;
import com.melsatra.jcp.Fragments.UserProfileFragment;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.LocaleHelper;
import com.trandll.finestwebview.FinestWebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import billing.BillingBackend;

/** Jobs 15-19: the menu rows, the features list, sign-in, upgrade and pay, restore. */
@Config(shadows = PremiumMenuTest.Recreate.class)
public class PremiumMenuTest extends MemberRun {

    /** The system's recreate without Robolectric's idling (the simulator never idles): the activity restarts. */
    @Implements(Activity.class)
    public static class Recreate extends ShadowActivity {
        /**
         * The activity whose recreate call is replaced here; its intent is reused for the new
         * activity.
         */
        @RealObject
        Activity real;

        @Implementation
        protected void recreate() {
            // Posting lets the caller of recreate return before the old activity finishes; the new
            // one opens with the same intent, so its extras carry over.
            new Handler(Looper.getMainLooper()).post(() -> {
                real.finish();
                AppStart.open(real.getIntent());
            });
        }
    }

    // ---- the jobs ----

    @Test
    public void job15MenuRowsOpenFeaturesAboutPagesLanguageAndPrivacy() throws Exception {
        openMenu();
        tap(s(R.string.menu_about));
        Dialog about = dialog();
        TextView links = about.findViewById(R.id.custom_dialog_tnc_pp);
        // The first link opens the terms page and the second the privacy page, as the two URLs
        // checked next show.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        spans[0].onClick(links);
        assertEquals("file:///android_asset/html/tnc.html", page());
        spans[1].onClick(links);
        assertEquals("file:///android_asset/html/pp.html", page());
        // open throws an IOException if either page is missing from the assets, so the loaded URLs
        // point at real files.
        RuntimeEnvironment.getApplication().getAssets().open("html/tnc.html").close();
        RuntimeEnvironment.getApplication().getAssets().open("html/pp.html").close();
        // OK must close the about dialog, or the next tap would search it first.
        about.findViewById(R.id.custom_dialog_ButtonOK).performClick();
        assertFalse(about.isShowing());
        tap(s(R.string.menu_pp));
        assertEquals("file:///android_asset/html/pp.html", page());

        tap(s(R.string.traders_lab_btn_premiums));
        assertTrue(child() instanceof FeaturesListFragment);
        assertEquals(s(R.string.ultimate_jcp_title), AppStart.top().getTitle());
        // Back leaves the features list for the menu, so the language row can be reached.
        AppStart.top().onBackPressed();
        AppStart.run(1000);
        tap(s(R.string.menu_language));
        assertTrue(child() instanceof LanguageSettingsFragment);
        // Choosing a language only asks for confirmation; it takes effect after the yes button.
        tap("中文");
        tap(s(R.string.lang_change_yes));
        // Both the stored language and the top activity's title must change, so the new language
        // reaches the screen shown after the switch.
        assertEquals("zh", LocaleHelper.getLanguage(AppStart.top()));
        assertEquals("首页", AppStart.top().getTitle());
        // The menu has to be opened again after the switch before its language row can be tapped.
        click(R.id.action_slide_menu);
        tap(s(R.string.menu_language));
        tap("English");
        tap(s(R.string.lang_change_yes));
        assertEquals("en", LocaleHelper.getLanguage(AppStart.top()));
        assertEquals("Home", AppStart.top().getTitle());
    }

    @Test
    public void job16FeaturesOpenForASubscriberAndTheHeaderLeadsToTheUserPages() {
        user("ann@menu.test");
        // Only the bundle is active, so Books, Posts and Chat open while Other still asks for its
        // own upgrade.
        premium("premium", "active");
        openFeatures();
        tap("Books");
        assertTrue(child() instanceof BookListFragment);
        back();
        tap("Posts");
        assertTrue(child() instanceof FollowChriisFragment);
        back();
        tap("Chat");
        assertTrue(child() instanceof ChatFragment);
        back();
        tap("Other");
        assertTrue(shown(s(R.string.upgrade_other_title)));
        dialog().dismiss();

        Class<?>[] pages = {UserProfileFragment.class, NotificationsFragment.class, ManageProductsFragment.class,
                UpdatePaymentFragment.class};
        int[] shortcuts = {R.id.userProfileLayout, R.id.notificationsLayout, R.id.manageProductsLayout,
                R.id.update_payment_details_layout};
        // pages and shortcuts are parallel: the header shortcut at index i must open exactly the
        // fragment class at index i, e.g. notificationsLayout opens NotificationsFragment, and
        // back returns to the features list in between.
        for (int i = 0; i < pages.length; i++) {
            click(shortcuts[i]);
            assertEquals(pages[i], child().getClass());
            back();
        }
    }

    @Test
    public void job17SignInFromTheMenuWithGoogleLeadsToTheFeatures() {
        openFeatures();
        click(R.id.userProfileLayout);
        // Signed out, the profile shortcut opens the login page instead of the profile.
        assertEquals(LoginFragment.class, child().getClass());
        click(R.id.google_sign_in);
        assertTrue(AppStart.top() instanceof SignInStandInActivity);
        // google fills and submits the sign-in form, after which the app shows its success dialog.
        google("bo@menu.test");
        assertTrue(shown(s(R.string.alert_dialog_sign_in_success)));
        tap(s(R.string.alert_dialog_proceed));
        assertTrue(child() instanceof FeaturesListFragment);
        // Proceed returns to the features list, with the form's e-mail as the current user.
        assertEquals("bo@menu.test", FirebaseUtil.getCurrentUser().getEmail());
    }

    @Test
    public void job18UpgradeSignedOutSignsInThenTheCardFormPaysThroughTheBackend() {
        openFeatures();
        tap("Books");
        assertTrue(shown(s(R.string.upgrade_title)));
        // Signed out, upgrading first leads to the sign-in page that continues to payment.
        dialog().findViewById(R.id.upgrade_button).performClick();
        AppStart.run(1000);
        assertEquals(LoginFragmentWithAction.class, child().getClass());
        click(R.id.google_sign_in);
        google("cy@menu.test");
        // the backend answers once the user has gone on to another screen
        press(s(R.string.alert_dialog_proceed));
        AppStart.open(new Intent(AppStart.top(), FinestWebViewActivity.class));
        AppStart.run(1000);
        back();
        assertTrue(child() instanceof StripePaymentFragment);

        // A four-digit number is rejected by the form: exactly one invalid-card toast.
        type(R.id.credit_card_num, "4242");
        click(R.id.credit_card_proceed);
        assertEquals(s(R.string.stripe_payment_invalid_card_data), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        type(R.id.credit_card_num, "4242424242424242");
        type(R.id.credit_card_expiry, "12/30");
        type(R.id.credit_card_cvc, "123");
        // A well-formed card reaches the backend, which declines it here; the decline shows the
        // same invalid-card toast, now the second, and the form stays open.
        click(R.id.credit_card_proceed);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(s(R.string.stripe_payment_invalid_card_data), ShadowToast.getTextOfLatestToast());
        // lastAnswer reads the answer the backend wrote on its request.
        assertEquals("declined", lastAnswer());
        assertTrue(child() instanceof StripePaymentFragment);

        click(R.id.security_code_tooltip);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        TextView privacy = view(R.id.stripe_payment_disclaimer);
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);
        AppStart.run(500);
        // The disclaimer's first link opens the privacy page in FinestWebViewActivity, passing the
        // address as the url extra.
        assertEquals("https://stripe.com/us/privacy", AppStart.top().getIntent().getStringExtra("url"));
        assertTrue(AppStart.top() instanceof FinestWebViewActivity);
    }

    @Test
    public void job19RestoreSignedOutSignsInByEmailThenFollowsThePastDueStatus() {
        // account leaves this user signed out with a past_due bundle, so the restore must sign in
        // first.
        account("dee@menu.test", "premium", "past_due");
        openFeatures();
        tap("Books");
        dialog().findViewById(R.id.upgrade_restore_purchase).performClick();
        AppStart.run(1000);
        assertEquals(LoginFragmentWithActionRestore.class, child().getClass());
        email("dee@menu.test");
        tap(s(R.string.alert_dialog_proceed));
        // After sign-in the restore reads the past_due status, and proceeding opens
        // UpdatePaymentFragment.
        assertTrue(shown(s(R.string.alert_dialog_past_due)));
        tap(s(R.string.alert_dialog_proceed));
        assertTrue(child() instanceof UpdatePaymentFragment);
    }

    // ---- the rules they rest on ----

    @Test
    public void featureTapsFollowEachProductsOwnStatus() {
        user("eve@menu.test");
        premium("premium", "active");
        // A book under a pushed key keeps the list non-empty, so books_list_no_post stays hidden
        // while access lasts.
        FirebaseDatabase.getInstance().getReference("books").push().child("mainTitle").setValue("Guide");
        openFeatures();
        tap("Books");
        assertFalse(view(R.id.books_list_no_post).isShown());
        // The other product changes while Books is open; what Books shows must not change.
        premium("premium_other", "canceled");
        AppStart.run(1000);
        assertFalse("the other product's status must not close the bundle's books",
                view(R.id.books_list_no_post).isShown());
        back();
        // With both products past due, each feature answers with its own past-due dialog.
        premium("premium", "past_due");
        premium("premium_other", "past_due");
        AppStart.run(1000);
        tap("Books");
        assertTrue(shown(s(R.string.alert_dialog_past_due)));
        dialog().dismiss();
        tap("Other");
        assertTrue(shown(s(R.string.alert_dialog_past_due_other)));
        tap(s(R.string.alert_dialog_proceed));
        assertTrue(child() instanceof UpdatePaymentFragment);
    }

    @Test
    public void signedInUpgradeAnswersCouponNoCardAndPayment() {
        user("fay@menu.test");
        openFeatures();
        tap("Books");
        // The type argument pins inDialog's result to TextView so setText can be called.
        this.<TextView>inDialog(R.id.upgrade_discount_code).setText("SAVE10");
        inDialog(R.id.upgrade_button).performClick();
        AppStart.run(1000);
        // SAVE10 comes back as expired for a signed-in user, and proceeding still opens the
        // payment form.
        assertTrue(shown(s(R.string.alert_dialog_expired_coupon)));
        tap(s(R.string.alert_dialog_proceed));
        assertTrue(child() instanceof StripePaymentFragment);
        back();
        tap("Other");
        assertTrue(shown(s(R.string.upgrade_other_title)));
        inDialog(R.id.upgrade_button).performClick();
        AppStart.run(1000);
        assertTrue(child() instanceof StripePaymentFragment);
        // Other's upgrade passes planType 1 to the payment form.
        assertEquals(1, child().getArguments().getInt("planType"));
        back();
        tap("Books");
        inDialog(R.id.upgrade_restore_purchase).performClick();
        AppStart.run(1000);
        // Restoring with no subscription while signed in gets the sign-in no-subscription answer.
        assertTrue(shown(s(R.string.alert_dialog_restore_no_sub_sign_in)));
        dialog().dismiss();

        // From here the billing backend accepts payments, so the same upgrade succeeds and Books
        // then opens the list.
        BillingBackend.acceptPayments(true);
        tap("Books");
        inDialog(R.id.upgrade_button).performClick();
        AppStart.run(1000);
        assertTrue(shown(s(R.string.stripe_payment_success)));
        dialog().dismiss();
        tap("Books");
        assertTrue(child() instanceof BookListFragment);
    }

    @Test
    public void signedOutPathsCouponAndCancelAnswers() {
        openFeatures();
        tap("Books");
        // Signed out, the coupon is checked only after sign-in completes.
        this.<TextView>inDialog(R.id.upgrade_discount_code).setText("SAVE10");
        inDialog(R.id.upgrade_button).performClick();
        AppStart.run(1000);
        click(R.id.google_sign_in);
        // Cancelling the Google form leaves the user signed out, with a toast.
        tap("Cancel");
        assertEquals(s(R.string.login_sign_in_cancelled), ShadowToast.getTextOfLatestToast());
        assertEquals(null, FirebaseUtil.getCurrentUser());
        click(R.id.email_sign_in);
        assertTrue(AppStart.top() instanceof EmailSignInActivity);
        type(R.id.email_et, "gus@menu.test");
        type(R.id.password_et, "pw123456");
        click(R.id.email_sign_in_button);
        // Taps the first button of the dialog shown after e-mail sign-in, whatever its text.
        tap(dialogButtonText());
        AppStart.run(1000);
        tap(s(R.string.alert_dialog_proceed));
        // For the signed-out path SAVE10 comes back as invalid, with the features list behind the
        // dialog.
        assertTrue(shown(s(R.string.alert_dialog_invalid_coupon)));
        assertTrue(child() instanceof FeaturesListFragment);
    }

    @Test
    public void restoreAfterSignInRoutesNoneAndActive() {
        user("hal@menu.test");
        // The user has no subscription yet, so restoring Other answers no-subscription and offers
        // to unlock now, which opens the upgrade.
        restoreSignedOut("Other");
        assertTrue(shown(s(R.string.alert_dialog_restore_no_sub_other)));
        tap(s(R.string.alert_dialog_sign_in_success_unlock_now));
        assertTrue(shown(s(R.string.upgrade_other_title)));
        dialog().dismiss();

        // restoreSignedOut left the user signed in, so this writes an active bundle under that
        // uid.
        premium("premium", "active");
        AppStart.run(1000);
        restoreSignedOut("Books");
        // An active bundle restores quietly: back on the features list with no dialog.
        assertTrue(child() instanceof FeaturesListFragment);
        assertNull(dialog());

        restoreSignedOut("Other");
        assertTrue("the bundle's status must not restore the other product",
                shown(s(R.string.alert_dialog_restore_no_sub_other)));
    }

    // ---- helpers ----

    private static String s(int id) {
        // Unlike str, takes no format arguments.
        return AppStart.top().getString(id);
    }

    private static void openMenu() {
        // Stored before startMain, so the app starts with firstrun already false.
        prefs().edit().putBoolean("firstrun", false).commit();
        for (String[] f : new String[][]{{"Books", "ebook"}, {"Posts", "followChriis"}, {"Chat", "askChriis"},
                {"Other", "other"}}) {
            Map<String, Object> feature = new HashMap<>();
            feature.put("title", f[0]);
            feature.put("icon", "x");
            feature.put("clickAction", f[1]);
            // Each feature is keyed by its clickAction, giving four rows: Books, Posts, Chat and
            // Other.
            FirebaseDatabase.getInstance().getReference("features").child(f[1]).setValue(feature);
        }
        startMain();
        click(R.id.action_slide_menu);
    }

    private static void openFeatures() {
        openMenu();
        tap(s(R.string.traders_lab_btn_premiums));
    }

    private static void user(String email) {
        // The new user becomes the current one, which premium relies on.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "pw123456");
    }

    private static void account(String email, String node, String status) {
        user(email);
        premium(node, status);
        // Signing out after the write leaves a stored subscription that the app can reach only
        // after signing in again.
        FirebaseAuth.getInstance().signOut();
    }

    private static void premium(String node, String status) {
        Map<String, Object> sub = new HashMap<>();
        sub.put("status", status);
        sub.put("sub_id", "sub_" + node);
        sub.put("current_period_end", 2000000000L);
        // Written under the signed-in user's id, so a user must be signed in; sub_id holds only
        // the node name.
        FirebaseDatabase.getInstance().getReference(node).child(FirebaseUtil.getCurrentUserID()).setValue(sub);
    }

    private static void google(String email) {
        // The form's fields are found by position: child 1 takes the e-mail, 2 the name and 3
        // submits.
        ViewGroup form = (ViewGroup) ((ViewGroup) view(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(1)).setText(email);
        ((TextView) form.getChildAt(2)).setText("Name");
        form.getChildAt(3).performClick();
        AppStart.run(2000);
    }

    private static void email(String email) {
        click(R.id.email_sign_in);
        type(R.id.email_et, email);
        type(R.id.password_et, "pw123456");
        click(R.id.email_sign_in_button);
        // Runs the app twice as long as a tap does, so the sign-in and its answer can finish.
        AppStart.run(2000);
    }

    /** Signs out, reopens the features and restores the feature's product, signing in by e-mail. */
    private void restoreSignedOut(String feature) {
        FirebaseAuth.getInstance().signOut();
        // Closes the app so openFeatures starts it anew from the main screen.
        AppStart.close();
        openFeatures();
        tap(feature);
        inDialog(R.id.upgrade_restore_purchase).performClick();
        AppStart.run(1000);
        email("hal@menu.test");
        tap(s(R.string.alert_dialog_proceed));
    }

    private static void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private static void back() {
        AppStart.top().onBackPressed();
        AppStart.run(1000);
    }

    private static Fragment child() {
        // Returns the fragment in MenuFragment's child container, or null when no MenuFragment is
        // attached.
        for (Fragment f : ((FragmentActivity) AppStart.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof MenuFragment) {
                return f.getChildFragmentManager().findFragmentById(R.id.menu_child_fragment);
            }
        }
        return null;
    }

    private <T extends View> T inDialog(int id) {
        // Needs a showing dialog, since dialog() is null otherwise.
        return dialog().findViewById(id);
    }

    private static String dialogButtonText() {
        return String.valueOf(((TextView) dialog().findViewById(R.id.alert_dialog_first_button)).getText());
    }

    /** The page a terms / privacy dialog shows; its OK button closes it. */
    private static String page() {
        Dialog page = dialog();
        // The URL is read before OK closes the dialog; the assert ensures the next step cannot
        // find this page dialog.
        String url = shadowOf((WebView) page.findViewById(R.id.disclaimer_dialog_webView)).getLastLoadedUrl();
        page.findViewById(R.id.disclaimer_dialog_ButtonOK).performClick();
        assertFalse(page.isShowing());
        return url;
    }

    private static String lastAnswer() {
        String[] answer = new String[1];
        FirebaseDatabase.getInstance().getReference("billing_requests").addListenerForSingleValueEvent(
                new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        // The last request in snapshot order wins; with no request, or no reply in
                        // time, the result stays null.
                        for (com.google.firebase.database.DataSnapshot request : snapshot.getChildren()) {
                            answer[0] = request.child("answer").getValue(String.class);
                        }
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        // Lets the read's callback run before the array is returned.
        AppStart.run(100);
        return answer[0];
    }

    private static boolean shown(String text) {
        // Only visible text, in the showing dialog or else the top screen, counts.
        return find(text) != null;
    }
}
