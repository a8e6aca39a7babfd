/*
 * Covers signing out from the profile page. After sign-in the profile shows the e-mail, a
 * connected entry under the uid and a messaging topic named after the uid, and the profile button
 * ends all three before it reads as the login title. The second test signs in through the Google
 * form, checks that sign-out is refused while offline, and checks that an entry written by another
 * device survives sign-out while the Google account ends.
 */
package com.melsatra.jcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends MemberRun {

    private static String buttonText() {
        return ((TextView) view(R.id.user_profile_button)).getText().toString();
    }

    @Test
    public void aMemberSeesTheProfileAndSignsOutOfSessionTopicAndAccount() {
        String uid = signUp();
        features();
        click(R.id.userProfileLayout);
        assertEquals(str(R.string.user_profile_title), title());
        // The shown e-mail must be the signed-up user's.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getEmail(), ((TextView) view(R.id.user_profile_email)).getText().toString());
        assertNotNull(read("connected/" + uid));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains(uid));

        click(R.id.user_profile_button);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(read("connected/" + uid));
        // The uid topic must be left along with the session and the connected entry.
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains(uid));
        assertEquals(str(R.string.login_title), buttonText());
    }

    @Test
    public void signOutNeedsTheNetworkLeavesAnotherDevicesSessionAndEndsTheGoogleAccount() {
        features();
        click(R.id.userProfileLayout);
        assertEquals(str(R.string.login_title), title());
        click(R.id.google_sign_in);
        ViewGroup form = (ViewGroup) ((ViewGroup) AppStart.top().findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(1)).setText("signout.trader@mail.test");
        ((TextView) form.getChildAt(2)).setText("Trader");
        form.getChildAt(3).performClick();
        AppStart.run(2000);
        // Proceed closes the success dialog and returns to the features, so the profile shortcut
        // can be clicked again.
        tap(str(R.string.alert_dialog_proceed));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        click(R.id.userProfileLayout);
        assertEquals("signout.trader@mail.test", ((TextView) view(R.id.user_profile_email)).getText().toString());

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the app sees no connection; the old value is kept for the restore
        // below.
        shadowOf(network).setActiveNetworkInfo(null);
        click(R.id.user_profile_button);
        assertEquals(str(R.string.logout_no_internet_connection), ShadowToast.getTextOfLatestToast());
        // A refused sign-out keeps the user signed in.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        shadowOf(network).setActiveNetworkInfo(online);
        // connected/uid now holds another device's value, which sign-out must leave in place.
        db("connected/" + uid).setValue("another-device");
        // Lets the write reach the app before the tap.
        AppStart.run(500);
        click(R.id.user_profile_button);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("another-device", read("connected/" + uid));
        // The Google account is ended too, not only the Firebase session.
        assertNull(GoogleSignIn.getLastSignedInAccount(AppStart.top()));
        assertEquals(str(R.string.login_title), buttonText());
    }
}
