// Stand-in for Firebase Instance ID's FirebaseInstanceId: one random token per installation, kept in the app's preferences.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = ActivityThread.currentApplication()
                .getSharedPreferences("firebase_iid", Context.MODE_PRIVATE);
        if (!prefs.contains("token")) {
            // The token here is a random UUID; Firebase fetches a registration token from its
            // servers.
            prefs.edit().putString("token", UUID.randomUUID().toString()).commit();
        }
        String token = prefs.getString("token", null);
        return Tasks.forResult(() -> token);
    }
}
