package com.melvarix.golosario

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import unnamed.L

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        L.d("From: ${remoteMessage.from}")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            L.d("Message data payload: " + remoteMessage.data)
            scheduleJob()
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            L.d("Message Notification Body: ${it.body}")
        }
    }

    /**
     * Nothing in the app consumes a data payload beyond logging it, so there is no work to run.
     */
    private fun handleNow() {
        L.d("handleNow: no work for the data payload")
    }

    private fun scheduleJob() {
        L.d("scheduleJob: no work for the data payload")
    }

}
