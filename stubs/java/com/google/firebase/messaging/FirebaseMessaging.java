package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the Firebase SDK's FirebaseMessaging: getInstance() and subscribeToTopic(topic).
 * Subscriptions are kept in memory; subscriptions() returns a copy of them.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns nothing and only records the topic, whereas the SDK returns a Task.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public synchronized Set<String> subscriptions() {
        return new LinkedHashSet<>(topics);
    }
}
