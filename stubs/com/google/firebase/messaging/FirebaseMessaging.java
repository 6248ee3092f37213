/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging: keeps the set of topics the app is
 * subscribed to (the package-visible field topics) instead of telling a server. Topic names are
 * checked as the real client checks them.
 */
package com.google.firebase.messaging;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Pattern;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    final Set<String> topics = new CopyOnWriteArraySet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * The real call returns a Task that completes after the server replies, while this stub
     * returns nothing and changes topics at once.
     */
    public void subscribeToTopic(String topic) {
        topics.add(check(topic));
    }

    public void unsubscribeFromTopic(String topic) {
        topics.remove(check(topic));
    }

    private static String check(String topic) {
        if (topic != null && topic.startsWith("/topics/")) {
            topic = topic.substring("/topics/".length());
        }
        if (topic == null || !TOPIC.matcher(topic).matches()) {
            throw new IllegalArgumentException("Invalid topic name: " + topic
                    + " does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}.");
        }
        return topic;
    }
}
