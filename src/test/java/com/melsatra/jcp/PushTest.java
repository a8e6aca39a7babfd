/*
 * Drives push messages into the messaging service and checks the results: which ones become system
 * notifications, how the notification and badge counters in shared preferences and the bottom-bar
 * badges change, and where tapping a notification leads. push builds the message data, hands it to
 * the service that AppStart creates, then advances AppStart so the service's work settles.
 * notifications reads every posted notification from Robolectric's NotificationManager shadow.
 * badge picks a tab's indicator view out of the bottom bar, so the tests depend on that item
 * layout.
 */
package com.melsatra.jcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.melsatra.jcp.Activities.LaunchActivityFromNotification;
import com.melsatra.jcp.Services.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushTest extends AppRun {

    /**
     * title and body go in as localization keys only when title is non-null, and date only when
     * given. Passing null for all three with a RemoteMessage.Notification sends a notification
     * payload with no data keys at all.
     */
    private static void push(String title, String body, String date, RemoteMessage.Notification notification) {
        Map<String, String> data = new HashMap<>();
        if (title != null) {
            data.put("title_loc_key", title);
            data.put("body_loc_key", body);
        }
        if (date != null) {
            data.put("date", date);
        }
        ((MyFirebaseMessagingService) AppStart.startService(new Intent("com.google.firebase.MESSAGING_EVENT")
                .setClass(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class)))
                .onMessageReceived(new RemoteMessage(data, notification));
        // Advancing AppStart here lets the service's work run before the caller reads
        // notifications or preferences.
        AppStart.run(200);
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static View badge(int tab) {
        // Walks from bottom_navigation to its child 0, then to the item at index tab, and takes
        // that item's child 2 as the badge.
        ViewGroup item = (ViewGroup) ((ViewGroup) ((ViewGroup) view(R.id.bottom_navigation)).getChildAt(0)).getChildAt(tab);
        return item.getChildAt(2);
    }

    @Test
    public void pushesCountByTheirKindAndATapOpensTheMenuPage() {
        startMain();
        // Four pushes: a title and body with a date, the subscription keys, keys the app does not
        // know, and a notification-only payload.
        push("Market update", "Gold breaks out", "2026-12-16", null);
        push("push_subscription_title", "notification_paid", null, null);
        push("no_such_title", "no_such_body", null, null);
        push(null, null, null, new RemoteMessage.Notification("Traders Lab", "New post"));

        List<Notification> shown = notifications();
        // Only the first two are posted, in push order; the unknown keys and the notification-only
        // message post nothing.
        assertEquals(2, shown.size());
        assertEquals("Market update", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The second push's body key is resolved to the app string notification_paid rather than
        // shown as the raw key.
        assertEquals(string(R.string.notification_paid), shown.get(1).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shown.get(0).contentIntent != null);
        // Each counter ends at 1 although two notifications were posted, and both the tab 3 and
        // tab 4 badges show.
        assertEquals(1, prefs().getInt("NOTIFICATION_COUNT", 0));
        assertEquals(1, prefs().getInt("BADGE_COUNT", 0));
        assertEquals(View.VISIBLE, badge(3).getVisibility());
        assertEquals(View.VISIBLE, badge(4).getVisibility());

        // Opening the tab at index 3 clears BADGE_COUNT and hides that tab's badge. The index 4
        // badge stays, so it does not follow BADGE_COUNT.
        click(R.id.action_traders_lab);
        assertEquals(0, prefs().getInt("BADGE_COUNT", -1));
        assertEquals(View.INVISIBLE, badge(3).getVisibility());
        assertEquals(View.VISIBLE, badge(4).getVisibility());
    }

    @Test
    public void tappingANotificationWithTheAppClosedGoesThroughTheSplashToTheMenuPage() throws Exception {
        // Storing false for both keys marks the language choice and the login skip as done, so the
        // launch path from the notification passes those screens.
        prefs().edit().putBoolean("chooselanguage", false).putBoolean("login_skip", false).commit();
        push("Market update", "Gold breaks out", "2026-12-16", null);
        AppStart.close();
        // Sending the PendingIntent with the app closed must first show
        // LaunchActivityFromNotification; after the splash time it lands on pager page 4.
        notifications().get(0).contentIntent.send();
        assertTrue(AppStart.run(300) instanceof LaunchActivityFromNotification);
        AppStart.run(3000);
        assertEquals(4, ((ViewPager) view(R.id.main_view_pager)).getCurrentItem());
    }
}
