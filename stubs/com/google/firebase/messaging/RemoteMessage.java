/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message, carrying its data
 * payload. A test delivers one by calling the service's onMessageReceived with a RemoteMessage
 * made from the payload.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    /**
     * The real class is built from a Bundle or its Builder.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
