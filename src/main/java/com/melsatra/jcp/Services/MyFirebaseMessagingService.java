/*
 * Receives Firebase Cloud Messaging pushes, turns data payloads into local notifications and keeps
 * two counters in shared preferences. Each incoming message first makes sure the notification
 * channel exists, then reads the title, body and date keys from the data map. A message with a
 * date shows the raw texts; a message without one treats the texts as string resource names and
 * shows a notification only if both names resolve. Tapping any notification starts
 * NotificationIntentService, and some paths post a ViewpagerPos(21) event on EventBus.
 */
package com.melsatra.jcp.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Shared-preferences key that counts messages carrying a notification payload.
     */
    private final String badgeCountKey = "BADGE_COUNT";
    /**
     * Shared-preferences key that counts data messages shown from string resources.
     */
    private final String notificationCountKey = "NOTIFICATION_COUNT";
    private final String TAG = "MyFMService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);
        // Channels exist only on API 26 and later; re-creating a channel with the same id does not
        // duplicate it, so doing this on every message is harmless.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Data-map handling; an empty map skips straight to the notification-payload check below.
        if (remoteMessage.getData().size() > 0) {

            // A missing key leaves the text empty; each toString call is wrapped so that a failure
            // also leaves it empty.
            Object msgTitleObj = remoteMessage.getData().get("title_loc_key");
            String msgTitle = "";
            if (msgTitleObj != null) {
                try {
                    msgTitle = msgTitleObj.toString();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            Object msgDetailObj = remoteMessage.getData().get("body_loc_key");
            String msgDetail = "";
            if (msgDetailObj != null) {
                try {
                    msgDetail = msgDetailObj.toString();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            Object dateOBJ = remoteMessage.getData().get("date");
            String date = "";
            if (dateOBJ != null) {
                try {
                    date = dateOBJ.toString();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Every notification gets an equivalent PendingIntent (same target, request code 0),
            // which Android matches to one shared token that starts NotificationIntentService.
            Intent notificationIntent = new Intent(this, NotificationIntentService.class);

            PendingIntent contentIntent = PendingIntent
                    .getService(this, 0, notificationIntent, 0);

            // A non-empty date means the title and body are shown exactly as sent, for example
            // title "Hi" displays as "Hi"; this path changes neither counter and posts no event.
            if (date.length() > 0) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_notification_icon_white)
                        .setContentTitle(msgTitle)
                        .setContentText(msgDetail)
                        .setChannelId(channelId)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msgDetail))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);
                // The id comes from BasicUtil.getNextNotifId; posting with an id already in use
                // would replace that earlier notification.
                notificationManager.notify(BasicUtil.getNextNotifId(this), notificationBuilder.build());
            } else {
                // Without a date, the texts are looked up as string resource names; a result of 0
                // counts as not found, and the message is then dropped unless a notification
                // payload follows.
                int msgTitleInt = BasicUtil.getStringId(this, msgTitle);
                int msgDetailInt = BasicUtil.getStringId(this, msgDetail);

                if (msgTitleInt != 0 && msgDetailInt != 0) {
                    // The counter rises only when both names resolve, and it rises before the
                    // notification is shown.
                    increaseNotificationBadgeCount();
                    String msgTitleStr = getString(msgTitleInt);
                    String msgDetailStr = getString(msgDetailInt);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_stat_notification_icon_white)
                            .setContentTitle(msgTitleStr)
                            .setContentText(msgDetailStr)
                            .setChannelId(channelId)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(msgDetailStr))
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(contentIntent)
                            .setAutoCancel(true);
                    notificationManager.notify(BasicUtil.getNextNotifId(this), notificationBuilder.build());
                    // Only this resolved-resource path and the notification-payload branch below
                    // post the event; the dated path does not.
                    EventBus.getDefault().post(new ViewpagerPos(21));
                }
            }
        }

        // This check is independent of the data branch: a message with both a resolving data map
        // and a notification payload passes through both branches, raising both counters and
        // posting the event twice.
        if (remoteMessage.getNotification() != null) {
            // Only the badge counter changes here; this method builds no local notification for
            // the notification payload.
            increaseBadgeCount();
            EventBus.getDefault().post(new ViewpagerPos(21));
        }
    }

    /**
     * Has an empty body, so notices from FCM about deleted messages are ignored.
     */
    @Override
    public void onDeletedMessages() {

    }

    /**
     * The new token itself is not used here; instead, the device's time-zone offset is registered
     * again through BasicUtil.
     */
    @Override
    public void onNewToken(String token) {
        BasicUtil.registerNewTz(this, BasicUtil.getOffset());
    }

    /**
     * Writes the given token as the value at the FCM reference obtained from FirebaseUtil.
     */
    private void sendRegistrationToServer(String token) {
        FirebaseUtil.getFCMRef().setValue(token);
    }

    /**
     * Reads the counter, adds one and writes it back, starting from 0 when the key is absent;
     * commit() writes synchronously, so a stored 4 is already 5 when the method returns.
     */
    private void increaseBadgeCount(){
        int count = BasicUtil.getSharedPreferences(this).getInt(badgeCountKey, 0);
        count++;
        BasicUtil.getSharedPreferences(this).edit().putInt(badgeCountKey, count).commit();
    }

    /**
     * Uses the same read, add-one and commit steps as the badge counter, but under the
     * notification counter key.
     */
    private void increaseNotificationBadgeCount(){
        int count = BasicUtil.getSharedPreferences(this).getInt(notificationCountKey, 0);
        count++;
        BasicUtil.getSharedPreferences(this).edit().putInt(notificationCountKey, count).commit();
    }

}
