// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: keeps the set of subscribed topics for the process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = new TreeSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        // A name with the /topics/ prefix fails here; Firebase strips that prefix and subscribes.
        if (!valid(topic)) return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        if (!valid(topic)) return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /** Not in the real API: the topics subscribed now, for tests. */
    public synchronized Set<String> getTopics() {
        return new TreeSet<>(topics);
    }

    private static boolean valid(String topic) {
        return topic != null && topic.matches("[a-zA-Z0-9-_.~%]{1,900}");
    }
}
