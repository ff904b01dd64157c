/*
 * Receives Firebase Cloud Messaging callbacks: a new token is only logged, and each incoming
 * message's data is logged and passed with this service to MessagingHandler.
 */
package com.zenvozo.kadastr.ui;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class KadastrFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.e(MessagingHandler.TAG, "onNewToken");
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.e(MessagingHandler.TAG, "onMessageReceived: s = " + remoteMessage.getData());
        MessagingHandler.Companion.onMessageReceived(remoteMessage, this);
    }
}
