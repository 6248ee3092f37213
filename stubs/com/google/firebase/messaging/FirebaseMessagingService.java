/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service that subclasses
 * override to receive push messages and new registration tokens. No server sends any here; a test
 * calls onMessageReceived or onNewToken itself.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The real service also has onDeletedMessages, onMessageSent and onSendError.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
