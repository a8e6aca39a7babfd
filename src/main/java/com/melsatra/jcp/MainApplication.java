package com.melsatra.jcp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.squareup.leakcanary.LeakCanary;
import com.melsatra.jcp.Helpers.LocaleHelper;

/**
 * Application entry point. Everything after the LeakCanary check runs only in the app's own
 * process, never in the heap-analysis process.
 */
public class MainApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        LeakCanary.install(this);

        MultiDex.install(this);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Set up the default notification channel
        createNotificationChannel();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context here means every component created later gets the context
        // returned by LocaleHelper, with "en" passed along.
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }

    private void createNotificationChannel(){
        //check if it needs notification channel for android O devices
        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // String id of the channel
        String channelId = getString(R.string.default_notification_channel_id);
        //User visible channel name
        String channelName = getString(R.string.default_notification_channel_name);
        //Create notification channel
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // NotificationChannel exists only from API 26, so older devices skip this block. High
            // importance lets notifications pop up as heads-up alerts.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // This runs on every app start. Re-registering an existing id keeps the user's own
            // changes to that channel.
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.enableVibration(true);
            mChannel.enableLights(true);
            // Register channel with system. Can't change importance or other notification behaviors after this
            notificationManager.createNotificationChannel(mChannel);
        }
    }
}
