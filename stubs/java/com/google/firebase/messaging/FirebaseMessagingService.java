/*
 * Stand-in for Firebase Cloud Messaging's service base class (not served here): there is no push
 * server, so messages reach a subclass only when onMessageReceived is called on it directly.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
