/*
 * Gathers stateless helpers that the screens call directly. All persistent local state sits in one
 * preferences file, and all remote state goes through references from FirebaseUtil. Database and
 * auth calls here return at once and report later through a listener or a dialog. Online presence
 * works as a set: initialiseOnlinePresence writes this device's id and listens, the listener from
 * setUserOnlineCheckEventListener compares each new value with that id, and takeOverOnline
 * rewrites the id.
 */
package com.melsatra.jcp.Helpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.trandll.finestwebview.FinestWebView;
import com.melsatra.jcp.Interfaces.checkUserOnlineListener;
import com.melsatra.jcp.Interfaces.dialogButtonListener;
import com.melsatra.jcp.Interfaces.emailCheckListener;
import com.melsatra.jcp.Interfaces.homeAdsListener;
import com.melsatra.jcp.Interfaces.sendMessageListener;
import com.melsatra.jcp.Models.ChatUser;
import com.melsatra.jcp.Models.Message;
import com.melsatra.jcp.Models.OnlineAds;
import com.melsatra.jcp.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: preferences, network, toasts, strings, navigation, ads,
 * account checks, notification topics, online presence and database reads.
 */
public class BasicUtil {

    private static final String INTERSTITIAL_AD_UNIT = "ca-app-pub-0000000000000000/0000000000";
    private static final String ASK_A_PRO_URL = "https://wa.me/0000000000";

    /**
     * The one preferences file; LanguageChooseActivity opens it by the same name.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // Holds NOTIF_ID, FCM_TZ, skip_version, the social links and the chosen language. Renaming
        // the file would lose them all.
        return context.getSharedPreferences("com.melsatra.jcp", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    public static boolean getOnlineStatus(Context context) {
        // A missing connectivity service and a missing active network both count as offline. A
        // network that is still connecting also reads false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static void customToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The string in the language chosen in the app.
     */
    public static String getStringXML(Context context, int resId) {
        // Each call builds a fresh configuration context and, through LocaleHelper, also resets
        // the default locale to the chosen language.
        return LocaleHelper.onAttach(context).getString(resId);
    }

    /**
     * Id of the string resource with this name, or 0.
     */
    public static int getStringId(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        // getIdentifier also gives 0 when no string has that name, so 0 covers null, empty and
        // unknown names alike.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // The form with flags exists from API 24. Legacy mode there matches the old one-argument
        // parsing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * Sets the span over the first occurrence of keyword.
     */
    public static void applySpan(SpannableString text, String keyword, ClickableSpan span) {
        // Example: for the keyword Terms in Read Terms, start is 5 and the span covers 5 to 10. A
        // missing keyword gives -1 and sets nothing. Later occurrences never get a span.
        int start = text.toString().indexOf(keyword);
        if (start >= 0) {
            text.setSpan(span, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Date of an epoch-seconds time (Stripe's current_period_end) in the device time zone.
     */
    public static String convertTimeWithTimeZone(long epochSeconds) {
        // Multiplying a long keeps large second values from overflowing: 1000 seconds become
        // 1000000 milliseconds. The format uses the device locale and the default time zone.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(epochSeconds * 1000));
    }

    /**
     * Opens the next screen with the slide animation and closes this one.
     */
    public static void navigateVertical(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
        // The transition must follow startActivity directly to apply to this change. finish then
        // removes this screen, so Back does not return to it.
        activity.overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        activity.finish();
    }

    public static void openFinestWebView(Context context, String url) {
        new FinestWebView.Builder(context).show(url);
    }

    /**
     * Opens a WhatsApp chat with a pro, or the same link in the web view without WhatsApp.
     */
    public static void askAPro(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ASK_A_PRO_URL));
        // Needed because the context may not be an activity; starting an activity from another
        // kind of context without a new task throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openFinestWebView(context, ASK_A_PRO_URL);
        }
    }

    public static InterstitialAd loadInterstitialAd(Context context) {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(INTERSTITIAL_AD_UNIT);
        // Loading is asynchronous, so the returned ad may not be ready to show yet.
        ad.loadAd(new AdRequest.Builder().build());
        return ad;
    }

    /**
     * Reports how the address signs in; VALID when it has no account or the lookup fails.
     */
    public static void checkGoogleSignIn(Context context, String email, final emailCheckListener listener) {
        FirebaseUtil.getAuth().fetchSignInMethodsForEmail(email).addOnCompleteListener(task -> {
            List<String> methods = null;
            if (task.isSuccessful() && task.getResult() != null) {
                methods = task.getResult().getSignInMethods();
            }
            // google.com is tested first, so an address with both methods reports GOOGLE_EXIST. A
            // failed lookup leaves methods null and falls through to VALID.
            if (methods != null && methods.contains("google.com")) {
                listener.emailCheckCallBack(StatusUtil.EMAIL_CHECK.GOOGLE_EXIST);
            } else if (methods != null && methods.contains("password")) {
                listener.emailCheckCallBack(StatusUtil.EMAIL_CHECK.EMAIL_EXIST);
            } else {
                listener.emailCheckCallBack(StatusUtil.EMAIL_CHECK.VALID);
            }
        });
    }

    /**
     * Sends the verification e-mail, then a one-button dialog tells how it went; its button calls
     * the listener either way.
     */
    public static void sendVerification(final Context context, final dialogButtonListener listener) {
        FirebaseUser user = FirebaseUtil.getCurrentUser();
        if (user == null) {
            // Signed out, nothing is sent and the failure dialog shows at once.
            verificationDialog(context, false, listener);
            return;
        }
        user.sendEmailVerification().addOnCompleteListener(task -> verificationDialog(context, task.isSuccessful(), listener));
    }

    /**
     * Reports the outcome of sendVerification. The dialog is dismissed before the listener runs.
     */
    private static void verificationDialog(Context context, boolean sent, final dialogButtonListener listener) {
        final Dialog dialog = new Dialog(context, R.style.AboutDialogTheme);
        dialog.setContentView(R.layout.alert_dialog_one_button);
        // Not cancelable, so the button is the only way out, and the listener is always called
        // once the dialog has shown.
        dialog.setCancelable(false);
        ImageView imageView = dialog.findViewById(R.id.alert_dialog_image);
        TextView description = dialog.findViewById(R.id.one_button_dialog_title);
        Button button = dialog.findViewById(R.id.alert_dialog_first_button);
        if (sent) {
            imageView.setImageResource(R.drawable.ic_success);
        } else {
            // Only success gets an image.
            imageView.setVisibility(View.GONE);
        }
        description.setText(getStringXML(context, sent ? R.string.email_verification_sent : R.string.error_others));
        button.setText(getStringXML(context, R.string.alert_dialog_proceed));
        button.setOnClickListener(v -> {
            dialog.dismiss();
            listener.dialogButtonCallback();
        });
        dialog.show();
    }

    /**
     * Offers the update when the database holds a newer versionCode than the installed one and
     * the user has not skipped that version.
     */
    @SuppressWarnings("deprecation")
    public static void versionCheck(final Context context) {
        FirebaseUtil.getVersionRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing version node reads as null and offers nothing.
                Long latest = snapshot.getValue(Long.class);
                if (latest == null) {
                    return;
                }
                int installed;
                try {
                    // The int versionCode is deprecated on newer APIs, hence the suppression. The
                    // catch just ends the check quietly.
                    installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    return;
                }
                String latestVersion = String.valueOf(latest);
                // skip_version is kept as text, so latest is compared by its decimal string.
                // Example: with latest 42 and installed 40, skip_version 41 or unset shows the
                // dialog and skip_version 42 does not. Installed 42 never shows it.
                if (latest > installed && !latestVersion.equals(getSharedPreferences(context).getString("skip_version", ""))) {
                    DialogUtil.showUpdateDialog(context, latestVersion);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Stores the social links for the home buttons; a missing link leaves the button's default.
     */
    public static void getSocialLink(final Context context) {
        FirebaseUtil.getSocialRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // One editor holds both links, and they are committed together and synchronously
                // so readers see them at once.
                SharedPreferences.Editor editor = getSharedPreferences(context).edit();
                String facebook = snapshot.child("facebook").getValue(String.class);
                String instagram = snapshot.child("instagram").getValue(String.class);
                // Removing a link the database no longer has lets the home button fall back to its
                // default instead of an old address.
                if (facebook != null) editor.putString("SOCIAL_FACEBOOK", facebook);
                else editor.remove("SOCIAL_FACEBOOK");
                if (instagram != null) editor.putString("SOCIAL_INSTA", instagram);
                else editor.remove("SOCIAL_INSTA");
                editor.commit();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * A listener for the news query: the items in delivered order, or NO_DATA / ERROR.
     */
    public static ValueEventListener loadHomeAds(final homeAdsListener listener) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                ArrayList<OnlineAds> ads = new ArrayList<>();
                // Children come in the query's order. For an orderByChild query that order is
                // ascending by that child.
                for (DataSnapshot child : snapshot.getChildren()) {
                    ads.add(child.getValue(OnlineAds.class));
                }
                // Both empty and failed reads hand over an empty list, never null.
                listener.onHomeAdsActionCallback(ads.isEmpty() ? StatusUtil.ADS_ACTION.NO_DATA : StatusUtil.ADS_ACTION.DONE, ads);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                listener.onHomeAdsActionCallback(StatusUtil.ADS_ACTION.ERROR, new ArrayList<>());
            }
        };
    }

    /**
     * Writes the message under its own key, then calls back whether or not the write succeeded.
     */
    public static void sendMessage(String text, final Context context, final sendMessageListener listener) {
        DatabaseReference messagesRef = FirebaseUtil.getMessagesRef();
        FirebaseUser user = FirebaseUtil.getCurrentUser();
        // On this path the listener is never called; only the toast shows.
        if (messagesRef == null || user == null) {
            customToast(context, getStringXML(context, R.string.error_login_required));
            return;
        }
        // push makes a unique, time-ordered key on the device before anything is written, so the
        // key can also go inside the message.
        DatabaseReference messageRef = messagesRef.push();
        String avatar = photoUrl(user);
        ChatUser sender = new ChatUser(user.getUid(), user.getDisplayName(), avatar);
        Message message = new Message(messageRef.getKey(), text, System.currentTimeMillis(), "", sender);
        messageRef.setValue(message).addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                customToast(context, getStringXML(context, R.string.error_others));
            }
            // Called on success and failure alike, once the write completes.
            listener.sendMessageCallback();
        });
    }

    /**
     * The user's photo address, or an empty one for an account without a photo.
     */
    public static String photoUrl(FirebaseUser user) {
        return user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "";
    }

    // Time-zone topics ===========================================================================

    /**
     * The device's current UTC offset in minutes (never -1, the "none stored" mark).
     */
    public static int getOffset() {
        // The offset includes any daylight saving in force now, and milliseconds divided by 60000
        // give minutes. Example: +05:30 is 19800000 ms, which is 330 minutes.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /**
     * Example: 330 gives tz330 and -300 gives tz-300; the sign stays in the name.
     */
    private static String tzTopic(int offset) {
        return "tz" + offset;
    }

    /**
     * Subscribes to the topic of this offset and stores it as FCM_TZ once subscribed.
     */
    public static void registerNewTz(final Context context, final int offset) {
        // FCM_TZ changes only on success, so a failed subscription leaves the previous offset
        // stored.
        FirebaseMessaging.getInstance().subscribeToTopic(tzTopic(offset)).addOnSuccessListener(
                aVoid -> getSharedPreferences(context).edit().putInt("FCM_TZ", offset).commit());
    }

    public static void reRegisterNewTz(Context context, int newOffset, int prevOffset) {
        // The unsubscribe is not awaited and runs alongside the new subscription, and its outcome
        // is ignored.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(tzTopic(prevOffset));
        registerNewTz(context, newOffset);
    }

    /**
     * A new id on every call, so notifications do not replace each other.
     */
    public static int getNextNotifId(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // Starts at 1 on the first call. commit is synchronous, so two calls in a row still get
        // different ids.
        int id = prefs.getInt("NOTIF_ID", 0) + 1;
        prefs.edit().putInt("NOTIF_ID", id).commit();
        return id;
    }

    // Online presence: the user's connected node holds the id of the device that has the session.
    // The id is this installation's instance-ID token, the value sign-out compares with.

    private static void getDeviceId(OnSuccessListener<String> listener) {
        // The listener runs only on success; a failed token fetch calls nothing.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> listener.onSuccess(result.getToken()));
    }

    /**
     * A listener that reports true while the node holds this device's id.
     */
    public static ValueEventListener setUserOnlineCheckEventListener(DatabaseReference ref, final checkUserOnlineListener listener) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The value is captured before the asynchronous id fetch, so the comparison uses
                // the node as it was at this change. Another device's id, or a null node, makes
                // equals false.
                final Object holder = snapshot.getValue();
                getDeviceId(id -> listener.onUserOnlineCallBack(id.equals(holder)));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                listener.onUserOnlineCallBack(false);
            }
        };
    }

    /**
     * Listens on the node and makes this device the one with the session.
     */
    public static void initialiseOnlinePresence(final DatabaseReference ref, ValueEventListener listener) {
        // The listener is attached before the write, so it also reports this device's own claim.
        ref.addValueEventListener(listener);
        getDeviceId(ref::setValue);
    }

    /**
     * Takes the session over from the device that has it.
     */
    public static void takeOverOnline(Context context) {
        final DatabaseReference ref = FirebaseUtil.getUserConnectedRef();
        // Signed out, there is no node and nothing is written.
        if (ref != null) {
            getDeviceId(ref::setValue);
        }
    }
}
