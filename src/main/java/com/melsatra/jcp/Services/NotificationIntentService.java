/*
 * Started when a notification is tapped, this service launches MainActivity with extras that mark
 * the launch as coming from a notification.
 */
package com.melsatra.jcp.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.melsatra.jcp.Activities.MainActivity;

public class NotificationIntentService extends IntentService {

    public NotificationIntentService() {
        super("NotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = this;
        Intent appIntent = new Intent(context, MainActivity.class);
        appIntent.putExtra("FROM_NOTIFICATION", true);
        appIntent.putExtra("LAUNCH_NOTIFICATION", false);
        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a service
        // context rather than from an activity.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(appIntent);
    }
}
